// Stand-in for ExoPlayer's AudioCapabilities: the value handed to AudioCapabilitiesReceiver.Listener; it carries nothing.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
