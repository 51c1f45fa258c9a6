/*
 * Adapter that shows one topic title per row. The row layout's root is itself the TextView.
 */
package com.fendato.magicwand_X.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandTopicListData;

import java.util.List;

/**
 * Rows of the self-help search: one topic title each. The item is the MagicWandTopicListData
 * itself, whose tb_id the click opens.
 */
public class MagicWandSelfMotionAdapter extends BaseAdapter {

	private List<MagicWandTopicListData> list;
	private LayoutInflater inflater;

	public MagicWandSelfMotionAdapter(Activity activity, List<MagicWandTopicListData> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		// A null list shows no rows, so getItem and getView are never asked for one.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the topic object itself, which the click handler reads to find the topic's id.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only its text is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.magicwand_self_motion_item, null);
		}
		((TextView) convertView).setText(list.get(position).getTb_title());
		return convertView;
	}
}
