/*
 * Provides the side menu of four sections; tapping a row swaps the matching fragment into
 * magicwand_menu_context and slides the menu back to the content. Rows are built from two parallel
 * arrays, one of icons and one of labels. When the "area" preference is "1", isReplace switches to
 * alternate icons, a divider, a different text colour and a different highlight colour. showindex
 * is shared state: it starts from the host's getSelect, changes on each click, and getView
 * highlights the row at that position. The host must be a MagicWandMenuFragmentActivity that is
 * also a SlidingFragmentActivity, since both casts assume it.
 */
package com.fendato.magicwand_X.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandMenuFragmentActivity;
import com.fendato.magicwand_X.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagicWandMenuFragment extends Fragment {
	/**
	 * Each row is a map with a "str" label and an "imageID" drawable resource.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Position of the highlighted row, compared against every row in getView.
	 */
	private int showindex = 0;
	private ListAdapter listAdapter = null;
	/**
	 * Gives the inner runnables direct access to this fragment's resources.
	 */
	private MagicWandMenuFragment _this = this;
	private View view;
	private MagicWandMenuFragmentActivity parentActivity;
	/**
	 * Set only when area is "1" and read by getView for colours.
	 */
	private boolean isReplace = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.magicwand_menu_list, null);
		parentActivity = (MagicWandMenuFragmentActivity) getActivity();
		showindex = parentActivity.getSelect();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView listview = (ListView) view.findViewById(R.id.mamgicwand_menu_list);
				// The icon order must match the label order below, because the loop runs over
				// imageID.length and indexes str with the same i.
				int[] imageID = { R.drawable.movement_list,
						R.drawable.guanmo_list, R.drawable.fuzhu_list, R.drawable.zhinan_list };
				if (MagicWandApplication.sp.getString("area", "").equals("1")) {
					listview.setDivider(new ColorDrawable(getResources().getColor(R.color.cd5d5d5)));
					// Converts a 0.5 dp divider to pixels for this screen.
					listview.setDividerHeight(DimensionUtility.dip2px(getActivity(), 0.5f));
					imageID = new int[] { R.drawable.movement_list_yuqu,
							R.drawable.guanmo_list_yuqu, R.drawable.fuzhu_list_yuqu, R.drawable.zhinan_list_yuqu };
					isReplace = true;
				}
				Resources get = getResources();
				String[] str = { get.getString(R.string.movement),
						get.getString(R.string.neuro), get.getString(R.string.assist), get.getString(R.string.notify) };
				// Cleared so that recreating the view does not add the four rows a second time.
				list.clear();
				for (int i = 0; i < imageID.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("str", str[i]);
					map.put("imageID", imageID[i]);
					list.add(map);
				}
				listAdapter = new ListAdapter();
				listview.setAdapter(listAdapter);
				listview.setOnItemClickListener(listener);
			}
		});
		return view;
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Activity activity = ((MagicWandMenuFragmentActivity) getActivity());
			Fragment fragament = null;
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Positions follow the label order: 0 movement, 1 neuro, 2 assist, 3 notify.
			switch (position) {
			case 0: {
				fragament = new MagicWandMenuMovementFragment();
				showindex = 0;

			}
				break;
			case 1: {
				fragament = new MagicWandMenuNeuroFragment();
				showindex = 1;
			}
				break;
			case 2: {

				fragament = new MagicWandMenuAssistFragment();
				showindex = 2;
			}
				break;
			case 3: {
				fragament = new MagicWandMenuNotifyFragment();
				showindex = 3;
			}
				break;
			default:
				break;
			}
			if (fragament != null) {
				// After the commit, showContent closes the sliding menu, and notifyDataSetChanged
				// redraws the rows so the new showindex is highlighted.
				ft.replace(R.id.magicwand_menu_context, fragament).commit();
				((SlidingFragmentActivity)activity).getSlidingMenu().showContent();
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		/**
		 * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
		 */
		class init {
			ImageView image;
			TextView text;
			LinearLayout ll_menu_list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final init holder;
			if (convertView == null) {
				holder = new init();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.magicwand_menu_list_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.menu_list_item_image);
				holder.text = (TextView) convertView.findViewById(R.id.menu_list_item_text);
				holder.ll_menu_list = (LinearLayout) convertView.findViewById(R.id.ll_menu_list);
				convertView.setTag(holder);
			} else {
				holder = (init) convertView.getTag();
			}
			// Binding the row data to the cached views of a new or recycled row.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> hashMap = list.get(position);
					String str = hashMap.get("str").toString();
					int imageid = (Integer) hashMap.get("imageID");
					holder.image.setBackgroundResource(imageid);
					holder.text.setText(str);
					if (isReplace) {
						ViewUtils.setLayoutColor(holder.text, "c505050", "size");
					}
					// highlight the currently selected menu entry
					if (position == showindex) {
						// The selected colour depends on isReplace; every other row is reset to
						// transparent, so a recycled row does not keep an old highlight.
						if(isReplace){
							holder.ll_menu_list.setBackgroundColor(_this.getResources().getColor(R.color.ce0e0e0));
						}else{
							holder.ll_menu_list.setBackgroundColor(_this.getResources().getColor(R.color.c008acb));
						}
					} else {
						holder.ll_menu_list.setBackgroundColor(_this.getResources().getColor(android.R.color.transparent));
					}
				}
			});
			return convertView;
		}

	}
}
