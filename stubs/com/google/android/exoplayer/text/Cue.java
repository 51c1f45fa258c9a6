// Stand-in for ExoPlayer's Cue: one subtitle line; the stand-in player decodes nothing, so none is ever made.
package com.google.android.exoplayer.text;

public class Cue {
}
