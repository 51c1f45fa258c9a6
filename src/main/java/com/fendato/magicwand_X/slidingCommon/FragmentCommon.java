/*
 * Plain holder pairing a menu fragment with its label and drawable-name base.
 */
package com.fendato.magicwand_X.slidingCommon;

import android.support.v4.app.Fragment;

public class FragmentCommon {
	public Fragment fragment;
	public String name;
	public String resource;
}
