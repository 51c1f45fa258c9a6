/*
 * Grid adapter for channels that keeps each cell's image and radio button in a ViewHolder stored
 * as the view's tag, so recycled cells skip findViewById. The saved channel id is read fresh on
 * every bind.
 */
package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.WebImageView;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandChannelData;

import java.util.List;

/**
 * Channel grid: each cell shows the channel's logo and title; the user's current channel
 * (ub_to_channel) is checked. The item is the MagicWandChannelData itself.
 */
public class MagicWandXiugaiAdapter extends BaseAdapter {

	private List<MagicWandChannelData> list;
	private LayoutInflater inflater;

	public MagicWandXiugaiAdapter(Context context, List<MagicWandChannelData> list) {
		this.list = list;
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
	 * Created once per inflated cell and fetched back through getTag when the cell is recycled.
	 */
	class ViewHolder {
		WebImageView image;
		RadioButton title;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hv;
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = inflater.inflate(R.layout.magicwand_vip_xiugai_item, null);
			hv.image = (WebImageView) convertView.findViewById(R.id.vip_xiugai_item_image);
			hv.title = (RadioButton) convertView.findViewById(R.id.vip_xiugai_item_radiobutton);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound, including the checked state, so a recycled cell keeps nothing
		// from its previous channel.
		MagicWandChannelData data = list.get(position);
		hv.image.setImageUrl(data.getCb_logo());
		hv.title.setText(data.getCb_title());
		// A channel without an id is never checked. The preference is read on each bind, so after
		// it changes, notifyDataSetChanged moves the check to the new channel.
		hv.title.setChecked(data.getCb_id() != null
				&& data.getCb_id().equals(MagicWandApplication.sp.getString("ub_to_channel", "")));
		return convertView;
	}
}
