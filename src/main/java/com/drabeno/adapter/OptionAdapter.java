/*
 * Backs a list of options, drawing each entity as a text row and highlighting the row whose id
 * matches the selected entity given at construction. The constructor and addList copy entities
 * into the adapter's own list, and addList and clear refresh the view through
 * notifyDataSetChanged. getView reuses recycled rows through a Viewholder stored as the view tag.
 * A tap on a row's text passes that row's entity to the registered OnClickDataPress.
 */
package com.drabeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.RadioEntity;
import com.fendato.magicwand_X.R;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {

	private ArrayList<DrabenoEntity_I> mlist = new ArrayList<DrabenoEntity_I>();
	private DrabenoEntity_I selectItem;
	private Context mcontext;
	private LayoutInflater mInflater;
	private OptionAdapter _this=this;
	private OnClickDataPress onClickDataPress;
	public OptionAdapter(Context context,ArrayList<DrabenoEntity_I> list,DrabenoEntity_I selectItem){
		this.mcontext=context;
		this.mInflater=LayoutInflater.from(mcontext);
		this._this.mlist.clear();
		// Only the list is copied, so later changes to the caller's list do not reach the adapter;
		// the entities themselves are shared.
		this._this.mlist.addAll(list);
		this.selectItem=selectItem;
	}
	
	public void addList(ArrayList<DrabenoEntity_I> list)
	{
		this.mlist.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear()
	{
		mlist.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public DrabenoEntity_I getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever items are added or cleared.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every item must be a RadioEntity; any other DrabenoEntity_I type throws
		// ClassCastException here.
		final  RadioEntity  items=(RadioEntity) getItem(position);
		Viewholder viewholder ;
		// Inflating and looking up views happens only for new rows; a recycled row already carries
		// its Viewholder as its tag.
		if(convertView ==null)
		{
			convertView=mInflater.inflate(R.layout.list_option, null);
			viewholder=new Viewholder();
			viewholder.tv_hobby_radio=(TextView) convertView.findViewById(R.id.tv_hobby_radio);
			viewholder.v_line=convertView.findViewById(R.id.v_line);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder =(Viewholder) convertView.getTag();
		}
		// Selection is matched by the id field rather than by identity, so selectItem must also be
		// a RadioEntity; with a selected id of 3, only the row whose id is 3 gets the pushed
		// background.
		if(selectItem!=null&&items.id==((RadioEntity)selectItem).id)
		{
			viewholder.tv_hobby_radio.setBackgroundResource(R.drawable.item_select_push2);
		}else{
			viewholder.tv_hobby_radio.setBackgroundResource(R.drawable.item_select_click2);
		}
		viewholder.tv_hobby_radio.setText(items.name);
		// The listener is set again on every bind so that a recycled row reports its current
		// entity, not the one it showed before.
		viewholder.tv_hobby_radio.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onClickDataPress!=null) onClickDataPress.onDataPress(items);
			}
		});
		
		// The last row hides its divider; both branches are needed because a recycled row may come
		// from either position, e.g. with 5 items only position 4 hides it.
		if(position ==(mlist.size()-1))
		{
			viewholder.v_line.setVisibility(View.GONE);
		}else{
			viewholder.v_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	public static class Viewholder{
		public TextView tv_hobby_radio;
		public View v_line;
	}
	public interface OnClickDataPress{
		public void onDataPress(DrabenoEntity_I item);
	}
	/**
	 * Until a listener is set, or if it is set to null, taps are ignored.
	 */
	public void setOnClickDataPress(OnClickDataPress onClickDataPress) {
		this.onClickDataPress = onClickDataPress;
	}

}
