package com.fendato.magicwand_X.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages of a ViewPager, one view each, from the list given. Each page is the view itself, so it
 * doubles as the key object and isViewFromObject compares identity. The list is read live, so
 * views added to it later become pages after notifyDataSetChanged or a new setAdapter.
 */
public class Main_PaperAdapter extends PagerAdapter
{
	private List<? extends View> image;

	public Main_PaperAdapter(List<? extends View> image)
	{
		this.image = image;
	}
	@Override
	public int getCount() {
		return image.size();
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		((ViewPager)container).removeView(image.get(position));
	}
	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager)container).addView(image.get(position), 0);
		return image.get(position);
	}
	
}
