package com.fendato.magicwand_X.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.fendato.magicwand_X.R;

import java.util.HashMap;
import java.util.List;

/**
 * Price grid: one cell per price map (keys "id", "name", "content", "gb_money", "gb_days"),
 * showing its name. Each cell's tag is its box, which the click handler selects and whose radio
 * button it checks.
 */
public class MagicWandZhifuAdapter extends BaseAdapter {

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public MagicWandZhifuAdapter(Activity activity, List<HashMap<String, String>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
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
			convertView = inflater.inflate(R.layout.magicwand_vip_zhifu_item, null);
			convertView.setTag(convertView.findViewById(R.id.vip_xiugai_item_layout));
		}
		RadioButton name = (RadioButton) convertView.findViewById(R.id.vip_xiugai_item_radiobutton);
		name.setText(list.get(position).get("name"));
		return convertView;
	}
}
