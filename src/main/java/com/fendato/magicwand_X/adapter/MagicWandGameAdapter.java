/*
 * Binds a list of string maps to game rows, each showing an image loaded from the map's "image"
 * URL, the "text" value as a name, and a start button. Tapping any start button only shows a short
 * toast saying downloads are not available yet. Rows are recycled through a ViewHolder stored as
 * the view's tag.
 */
package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WebImageView;

import com.fendato.magicwand_X.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagicWandGameAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private Context context ;

	public MagicWandGameAdapter(Context context,
			List<HashMap<String, String>> list) {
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

	/**
	 * Appends to the current list rather than replacing it. A null argument is swapped for an
	 * empty list, so addAll adds nothing but the view still refreshes.
	 */
	public void addList(List<HashMap<String, String>> gameList) {
		if (gameList == null) {
			gameList = new ArrayList<HashMap<String, String>>();
		}
		this.list.addAll(gameList);
		notifyDataSetChanged();
	}

	class ViewHolder {
		WebImageView image;
		TextView text;
		Button but;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hv;
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = inflater.inflate(R.layout.magicwand_game_list_item,
					null);
			hv.image = (WebImageView) convertView
					.findViewById(R.id.magicwand_game_image);
			hv.text = (TextView) convertView
					.findViewById(R.id.magicwand_game_name);
			hv.but = (Button) convertView.findViewById(R.id.magicwand_game_start);
			// The adapter itself is the listener, and it is attached only when a row is first
			// inflated because onClick does not depend on which row was tapped.
			hv.but.setOnClickListener(this);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> hashMap = list.get(position);
		hv.image.setImageUrl(hashMap.get("image"));
		hv.text.setText(hashMap.get("text"));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(context, "暂时不能下载", Toast.LENGTH_SHORT).show();
	}
}
