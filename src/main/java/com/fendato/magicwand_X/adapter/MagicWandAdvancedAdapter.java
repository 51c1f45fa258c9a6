/*
 * Backs a grid of advanced-feature tiles, where each cell shows an image button and a label taken
 * from a FunctionList entry. Each button stores its position as its tag, so one shared onClick can
 * tell which tile was pressed. A click first checks the "isvip" preference: non-VIP users get a
 * dialog whose confirm button opens the payment activity. VIP clicks are routed by position to an
 * activity or to the coach tab, and the context must be a MagicWandHomeMain because it is cast
 * there.
 */
package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.timeline.TimelineActivity;
import com.fendato.magicwand_X.activity.vip.MagicWandZhifu;
import com.fendato.magicwand_X.fragment.MagicWandAdvancedFragment.FunctionList;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;

import java.util.List;

/**
 * 
 * className: MagicWandAdvancedAdapter 高级功能的适配器
 */
public class MagicWandAdvancedAdapter extends BaseAdapter implements
		OnClickListener {

	private Context context;
	private List<FunctionList> list;
	private LayoutInflater inflater;

	public MagicWandAdvancedAdapter(Context context, List<FunctionList> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of throwing here.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Inflates and looks up child views only for a new cell; recycled cells reuse the Holder
		// stored in their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.magicwand_advanced_gridview_item, null);
			holder.image = (ImageButton) convertView
					.findViewById(R.id.advanced_gridview_item_image);
			holder.text = (TextView) convertView
					.findViewById(R.id.advanced_gridview_item_text);
			
			holder.v_border_right = convertView.findViewById(R.id.v_border_right);
			holder.v_border_buttom = convertView.findViewById(R.id.v_border_buttom);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Tools.setImageViewResource(context, list.get(position).getImageID(),
				holder.image);
		holder.text.setText(list.get(position).getText());
		// The position stored here is read back in onClick to choose the target, so it must be
		// reset on every bind, including for recycled cells.
		holder.image.setTag(position);
		holder.image.setOnClickListener(this);
		
		// Odd positions (1, 3, 5...) hide the right border and even ones show it; both branches
		// are needed because a recycled cell keeps whatever visibility it had before.
		if(position%2==1){
			holder.v_border_right.setVisibility(View.GONE);
		}else{
			holder.v_border_right.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A missing "isvip" key defaults to false, so the user is treated as non-VIP.
		if (!MagicWandApplication.sp.getBoolean("isvip", false)) {

			final YMDialog ym = new YMDialog(context, 1);
			ym.setTitle("提示")
					.setHintMsg("您的VIP高级功能使用时间已截止，请续费后再使用本功能。")
					.setConfigButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closes the dialog before leaving for the payment screen.
							ym.dismiss();
							Intent intent = new Intent(context,
									MagicWandZhifu.class);
							context.startActivity(intent);

						}
					});
		} else {
			int index = (Integer) v.getTag();
			Intent intent = null;
			// The cast happens before the switch, so every VIP click needs a MagicWandHomeMain
			// context, even for positions that only build an intent.
			MagicWandHomeMain activity = (MagicWandHomeMain) context;
			switch (index) {
			// Positions 0 and 3 open the same activity with "sort" 1 and differ only in "select"
			// (1 versus 0).
			case 0:
				intent = new Intent(context, SlidingMenuCommonActivity.class);
				intent.putExtra("select", 1);
				intent.putExtra("sort", 1);
				break;
			case 1:
				intent = new Intent(context, TimelineActivity.class);
					break;
			case 2:
				// Switches tabs in the host activity instead of starting a new one, so intent
				// stays null.
				RadioButton radiobutton_coach = (RadioButton) activity.getWindow().getDecorView().findViewById(R.id.radiobutton_coach);
				radiobutton_coach.setChecked(true);
				break;
			case 3:
					intent = new Intent(context, SlidingMenuCommonActivity.class);
					intent.putExtra("select", 0);
					intent.putExtra("sort", 1);
					break;
			}
			// For position 2, or any position outside 0..3, intent is null and nothing is started.
			if(intent!=null){
				context.startActivity(intent);
			}
		}
	}

	class Holder {
		ImageButton image;
		TextView text;
		View v_border_right,v_border_buttom;
	}

}
