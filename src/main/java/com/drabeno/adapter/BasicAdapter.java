package com.drabeno.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.util.ClickSpanUtil;
import com.drabeno.widget.swipe.BaseSwipListAdapter;
import com.fendato.magicwand_X.MagicWandApplication;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The app's list adapter over a list of entities. A subclass writes getView; context and inflater
 * start as the application's, and a subclass may set its own.
 */
public abstract class BasicAdapter extends BaseSwipListAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	public ArrayList<DrabenoEntity_I> list = new ArrayList<DrabenoEntity_I>();
	protected BasicAdapter instance = this;
	protected OnClickDataPress onClickDataPress;
	protected OnProcess onProcess;

	public BasicAdapter() {
		context = MagicWandApplication.getContext();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DrabenoEntity_I getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Adds the items at the end, or before the others when atHead. */
	public void addList(ArrayList<DrabenoEntity_I> items, boolean atHead) {
		list.addAll(atHead ? 0 : list.size(), items);
		notifyDataSetChanged();
	}

	public void addItem(DrabenoEntity_I item, boolean atHead) {
		list.add(atHead ? 0 : list.size(), item);
		notifyDataSetChanged();
	}

	public void addListIndex(ArrayList<DrabenoEntity_I> items, int index) {
		list.addAll(index, items);
		notifyDataSetChanged();
	}

	public void setItem(DrabenoEntity_I item, int position) {
		list.set(position, item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public void removeAll() {
		list.clear();
		notifyDataSetChanged();
	}

	/** Empties the list without redrawing; the caller adds the new items next. */
	public void removeAllNoRefresh() {
		list.clear();
	}

	public ArrayList<DrabenoEntity_I> getList() {
		return list;
	}

	public DrabenoEntity_I getItemList(int position) {
		return list.get(position);
	}

	public void setOnClickDataPress(OnClickDataPress onClickDataPress) {
		this.onClickDataPress = onClickDataPress;
	}

	public void setOnProcess(OnProcess onProcess) {
		this.onProcess = onProcess;
	}

	public SpannableString setKeywordClickable(TextView textView, SpannableString text, Pattern pattern, int colorRes,
			ClickSpanUtil.OnSpanClickListener listener) {
		return ClickSpanUtil.setKeywordClickable(textView, text, pattern, colorRes, listener);
	}

	/** A tap on a row's item. */
	public interface OnClickDataPress {
		void onDataPress(DrabenoEntity_I item, int position);
	}

	/** A row's action changed the list, and the screen should follow. */
	public interface OnProcess {
		void process();
	}
}
