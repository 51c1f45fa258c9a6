package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandChat.xmlData;

import java.util.List;

/**
 * One page of the emoticon grid: each cell shows the drawable named by the emoticon's str; the
 * item is the xmlData itself, whose id the click handlers insert into the text.
 */
public class MagicWandChatGridViewAdapter extends BaseAdapter {

	private List<xmlData> list;
	private LayoutInflater inflater;
	private Context context;

	public MagicWandChatGridViewAdapter(Context context, List<xmlData> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.magicwand_expression_gridview_item, null);
		}
		((ImageView) convertView).setImageResource(context.getResources().getIdentifier(
				list.get(position).getStr(), "drawable", context.getPackageName()));
		return convertView;
	}
}
