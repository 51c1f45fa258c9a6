package com.fendato.magicwand_X.adapter;

import android.content.Context;

import com.fendato.magicwand_X.data.MagicWandChannelData;

import java.util.List;

/**
 * The channel grid of the first choice of a channel: the same cells as MagicWandXiugaiAdapter.
 */
public class MagicWandXiugaiAdapter1 extends MagicWandXiugaiAdapter {

	public MagicWandXiugaiAdapter1(Context context, List<MagicWandChannelData> list) {
		super(context, list);
	}
}
