/*
 * Builds a fixed strip of numbered time steps and highlights progress up to a current value. In
 * state 1 there are seven entries labeled in days, otherwise twenty-four labeled in weeks, each
 * with index i+1. getView fills every step whose index is at or below curr and marks the one equal
 * to curr with an indicator image. setCurr updates that value and redraws.
 */
package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.PageList;
import com.drabeno.entity.Timeline;
import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;

public class TimeLineAdapter extends BaseAdapter {
	
	PageList pageList = new PageList() ;
	private LayoutInflater inflater;
	private Context context;
	private int curr ;
	private int itemWith;
	public TimeLineAdapter(Context context,int state,int curr){
		pageList.clear();
		String des = "天" ;
		if(state == 1){
			des = "天" ;
		}else{
			des = "周" ;
		}
		for(int i=0;i<(state==1?7:24);i++){
			Timeline tl = new Timeline() ;
			tl.name = (i+1)+des ;
			tl.index = i+1 ;
			pageList.add(tl) ;
		}
		this.inflater = LayoutInflater.from(context);
		this.curr = curr ;
		this.context = context ;
		int widthPixels = DimensionUtility.getDm(context).widthPixels-DimensionUtility.dip2px(context, 24);
		// Six cells fit across the screen width less 24dp; for example, 1080px at density 3 gives
		// (1080-72)/6 = 168px per square side.
		itemWith = widthPixels / 6 ;
	}
	
	public void setCurr(int curr){
		this.curr = curr ;
		notifyDataSetChanged() ;
	}
	
	public int getCurr(){
		return curr ;
	}
	
	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public DrabenoEntity_I getItem(int position) {
		return pageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns the base entity type, so this cast relies on the constructor having
		// filled the list only with Timeline objects.
		Timeline time_line = (Timeline) getItem(position);
		View view = inflater.inflate(R.layout.item_timeline_list, null);
		TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
		tv_des.setText(time_line.name);
		if(curr>=time_line.index){
			// A stored "area" preference equal to "1" chooses an alternate highlight drawable; a
			// missing value defaults to empty and uses the standard one.
			if(MagicWandApplication.sp.getString("area", "").equals("1")){
				tv_des.setBackgroundResource(R.drawable.item_timeline_bg_select_yuqu);
			}else{
				tv_des.setBackgroundResource(R.drawable.item_timeline_bg_select);
			}
			tv_des.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			tv_des.setBackgroundResource(R.drawable.item_timeline_bg_no_select);
			tv_des.setTextColor(context.getResources().getColor(R.color.cbcbcbc));
		}
		ImageView iv_curr = (ImageView) view.findViewById(R.id.iv_curr);
		if (curr == time_line.index) {
			iv_curr.setVisibility(View.VISIBLE);
		} else {
			iv_curr.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams para1 = tv_des.getLayoutParams();
		para1.width = itemWith;
		para1.height = itemWith;
		tv_des.setLayoutParams(para1);
		
		view.setTag(time_line);
		return view;
	}

}
