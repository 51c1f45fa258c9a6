package com.drabeno.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeno.entity.Share;
import com.fendato.magicwand_X.R;

/**
 * The share targets of the share sheet: each cell shows the target's icon above its name.
 */
public class ShareAdapter extends BasicAdapter {

	public ShareAdapter(Activity activity) {
		this.context = activity;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_share, null);
		}
		Share share = (Share) getItem(position);
		TextView name = (TextView) convertView;
		name.setText(share.name);
		name.setCompoundDrawablesWithIntrinsicBounds(0, share.drawable, 0, 0);
		return convertView;
	}
}
