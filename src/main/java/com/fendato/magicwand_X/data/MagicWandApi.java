package com.fendato.magicwand_X.data;

import android.os.Environment;

/**
 * The app's local folders: pictures, downloaded videos and voice clips.
 */
public class MagicWandApi {

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/MagicWand";
	public static String PICTURE = ROOT + "/picture";
	public static String VIDEO = ROOT + "/video";
	public static String TAPE = ROOT + "/tape";
}
