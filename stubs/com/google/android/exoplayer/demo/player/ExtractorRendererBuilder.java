// Stand-in for ExoPlayer's demo ExtractorRendererBuilder: names the source a DemoPlayer would play.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
    }
}
