package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.WebImageView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Friend;
import com.fendato.magicwand_X.R;

import net.tsz.afinal.FinalBitmap;

/**
 * Rows are Friend entries. The inflater and getItem come from BasicAdapter.
 */
public class MagicWandTouchAdapter extends BasicAdapter {

	private int from = 0;
	private FinalBitmap bitmapLoader ;
	
	public MagicWandTouchAdapter(Context context){
			bitmapLoader = FinalBitmap.create(context);
	}
	/**
	 * 设置列表类型
	 * @param from
	 */
	public void setFrom(int from) {
		// A value of 1 skips the unread badge and unread count in getView. Any other value shows
		// them.
		this.from = from;
	}

	public class Hv {
		public WebImageView image;
		public TextView zhuangtai;
		public TextView xiaoxishu;
		public TextView zhanghao;
		public TextView shifozaixian;
		public TextView tishi;

		public Hv(View v) {
			tishi = (TextView) v.findViewById(R.id.touch_list_item_image_size);
			image = (WebImageView) v.findViewById(R.id.touch_list_item_image);
			zhanghao = (TextView) v.findViewById(R.id.touch_list_item_zhanghao);
			shifozaixian = (TextView) v
					.findViewById(R.id.touch_list_item_shifozaixian);
			zhuangtai = (TextView) v
					.findViewById(R.id.touch_list_item_zhuangtai);
			xiaoxishu = (TextView) v
					.findViewById(R.id.touch_list_item_xiaoxishu);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend friend = (Friend) getItem(position);
		Hv hv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.magicwand_touch_list_item, null);
			hv = new Hv(convertView);
			convertView.setTag(hv);
		} else {
			hv = (Hv) convertView.getTag();
		}

		// This entry uses ub_id as a drawable resource id and ub_time_register as its status text,
		// and skips the avatar download.
		if ("zidongdayi".equals(friend.ub_name)) {
			hv.image.setBackgroundResource(friend.ub_id);
			hv.zhuangtai.setText(friend.ub_time_register);
			hv.xiaoxishu.setVisibility(View.GONE);
		} else {
			// When from is 1, tishi and xiaoxishu are not touched, so a recycled view keeps its
			// previous visibility and text.
			if (from != 1) {
				int unread = friend.isRead;
				if (unread > 0) {
					hv.tishi.setVisibility(View.VISIBLE);
					hv.tishi.setText(unread + "");
				}else{
					hv.tishi.setVisibility(View.GONE);
				}
				hv.xiaoxishu.setVisibility(View.VISIBLE);
				hv.xiaoxishu.setText("未读消息:" + unread + "条");
			}

			String shifozaixian = "";
			String zhuangtai = "当前状态：空闲";

			// With ub_class 1 the online text stays empty and the status stays idle. Otherwise
			// ub_online at or below 0 means offline, and ub_status above 0 means busy.
			if (friend.ub_class != 1) {
				shifozaixian = "在线";
				if (friend.ub_online <= 0) {
					shifozaixian = "离线";
				}
				if (friend.ub_status > 0)
					zhuangtai = "当前状态：忙碌";
			}
			String storeAvatar=friend.avatar;
			// Clearing the cache forces the avatar to reload on each bind.
			bitmapLoader.clearCache(storeAvatar);
			bitmapLoader.display(hv.image, storeAvatar);

			hv.shifozaixian.setText(shifozaixian);
			hv.zhuangtai.setText(zhuangtai);
		}
		hv.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		hv.zhanghao.setText(friend.getUser());
		return convertView;
	}

	/**
	 * Builds a new holder each call without tagging the view.
	 */
	public Hv getHv(View convertView) {
		return new Hv(convertView);
	}
}
