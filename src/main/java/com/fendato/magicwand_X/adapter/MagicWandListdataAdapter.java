/*
 * Shows a list of topic records as rows with a center-cropped image, a title and the post time,
 * reusing row views through a ViewHolder kept in each view's tag. The backing list can be swapped
 * wholesale or shrunk by index, and each change triggers a redraw.
 */
package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.WebImageView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandTopicListData;

import java.util.List;

public class MagicWandListdataAdapter extends BaseAdapter {

	private List<MagicWandTopicListData> list;
	private LayoutInflater inflater;

	public MagicWandListdataAdapter(Context context,
			List<MagicWandTopicListData> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference instead of appending, so from then on the adapter works on the
	 * caller's list object.
	 */
	public void addList(List<MagicWandTopicListData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Position -1 clears every row; any other value removes that single index.
	 */
	public void removeList(int position) {
		if (position == -1) {
			list.clear();
		} else {
			list.remove(position);
		}
		notifyDataSetChanged();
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

	class ViewHolder {
		WebImageView image;
		TextView title;
		TextView content;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hv;
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = inflater.inflate(R.layout.magicwand_announcement_list_item, null);
			hv.image = (WebImageView) convertView.findViewById(R.id.announcement_list_item_image);
			hv.title = (TextView) convertView.findViewById(R.id.announcement_list_item_title);
			hv.content = (TextView) convertView.findViewById(R.id.announcement_list_item_content);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}

		MagicWandTopicListData hashMap = list.get(position);
		hv.image.setImageUrl(hashMap.getTb_image());
		hv.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		hv.title.setText(hashMap.getTb_title());
		// The second text line holds the post time, not body content.
		hv.content.setText(hashMap.getTb_time_post());
		return convertView;
	}
}
