/*
 * Reuses the parent adapter's topic rows and, while the flag is on, recolours each bound row's
 * title through ViewUtils.
 */
package com.fendato.magicwand_X.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.view.ViewUtils;

import java.util.List;

/**
 * The topic rows of MagicWandListdataAdapter for the menu grids, whose titles take the channel's
 * theme colour unless setIsChangeTextColor(false).
 */
public class MagicWandMenuAdapter extends MagicWandListdataAdapter {
	/**
	 * Read on every getView, so changing it takes effect for rows bound afterwards.
	 */
	private boolean isChangeTextColor = true;

	public MagicWandMenuAdapter(Activity activity, List<MagicWandTopicListData> list) {
		super(activity, list);
	}

	public void setIsChangeTextColor(boolean isChangeTextColor) {
		this.isChangeTextColor = isChangeTextColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent must already have set a ViewHolder with a title as the row's tag, since the
		// cast below depends on it.
		View view = super.getView(position, convertView, parent);
		if (isChangeTextColor) {
			ViewUtils.setLayoutColor(((ViewHolder) view.getTag()).title, "c21a9e9", "size");
		}
		return view;
	}
}
