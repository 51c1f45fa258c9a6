/*
 * Lays out background template tiles in a three-column grid, sizing each tile from the screen
 * width and marking the one whose index matches the current background id as in use. The
 * constructor computes tile width and height once. getView then applies per-column margins, loads
 * a small preview image for the template, and wires the apply label to open the template detail
 * screen with that template's index and name. Items come from the BasicAdapter base class through
 * getItem.
 */
package com.fendato.magicwand_X.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Tpl;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzTplView;
import com.fendato.magicwand_X.view.ViewUtils;

public class MagicWandTplAdapter extends BasicAdapter {

	private Activity context ;
	int backgroundid = 0;
	public MagicWandTplAdapter(Activity context,int backgroundid) {
		this.context = context;
		this.backgroundid = backgroundid ;
		DisplayMetrics dm = DimensionUtility.getDm(context);
		// The 40dp subtracted equals the horizontal margins set in getView (10+5, 5+5, 5+10), so
		// three tiles fill the row. For example, a 1080px screen at density 3 gives (1080-120)/3 =
		// 320px.
		itemWidth = (dm.widthPixels - DimensionUtility.dip2px(context, 40)) / 3;
		// Height keeps a 104:161 width-to-height ratio; for the 320px example, 320*483/312 = 495px
		// after integer division.
		itemHeight = (itemWidth * DimensionUtility.dip2px(context, 161))
				/ (DimensionUtility.dip2px(context, 104));
	}

	class ViewHolder {
		ImageView image;
		TextView text,text_apply;
		LinearLayout rl_grid_item_box;
	}

	private int itemWidth;
	private int itemHeight;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hv;
		final Tpl tpl = (Tpl) getItem(position);
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.magicwand_tpl_gridview_item, null);
			hv.image = (ImageView) convertView
					.findViewById(R.id.magicwand_menu_gridview_image);
			hv.text = (TextView) convertView
					.findViewById(R.id.magicwand_menu_gridview_text);
			hv.text_apply = (TextView) convertView.findViewById(R.id.magicwand_menu_gridview_text_apply);
			hv.rl_grid_item_box = (LinearLayout) convertView.findViewById(R.id.rl_grid_item_box);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The column is derived from position modulo 3, which gives the outer columns a 10dp
		// screen-edge margin and 5dp toward their neighbour.
		if (position % 3 == 0) {
			params.leftMargin = DimensionUtility.dip2px(context, 10);
			params.rightMargin = DimensionUtility.dip2px(context, 5);
		} else if (position % 3 == 1) {
			params.leftMargin = DimensionUtility.dip2px(context, 5);
			params.rightMargin = DimensionUtility.dip2px(context, 5);
		} else {
			params.leftMargin = DimensionUtility.dip2px(context, 5);
			params.rightMargin = DimensionUtility.dip2px(context, 10);
		}
		params.topMargin = DimensionUtility.dip2px(context, 10);
		hv.rl_grid_item_box.setLayoutParams(params);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(itemWidth,itemHeight);
		hv.image.setLayoutParams(paramsImg);
		Tools.setImageViewResource(context,
				ViewUtils.getVIPheadBg("small_" + tpl.index), hv.image);
		hv.text.setText(tpl.indexName+"");
		// The matching tile gets the in-use label and the pushed style; the others get the plain
		// use label.
		if(backgroundid == tpl.index){
			hv.text_apply.setText("使用中");
			hv.text_apply.setBackgroundResource(R.drawable.button_gray_shallow_push3);
		}else{
			hv.text_apply.setText("使用");
			hv.text_apply.setBackgroundResource(R.drawable.button_gray_shallow_selector2);
		}
		
		// This is set on every bind, not only on inflation, so a recycled row launches with the
		// template it currently shows.
		hv.text_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("backgroundid", tpl.index);
				bundle.putString("backgroundName", tpl.indexName);
				ActivityTools.startActivity(context,
						MagicWandSystemzTplView.class, bundle);
			}
		});

		return convertView;
	}
}
