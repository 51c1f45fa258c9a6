/*
 * Shows the sliding menu's list of entries taken from the host SlidingMenuCommonActivity,
 * highlights the selected row, and swaps the content fragment when a row is tapped. onCreateView
 * inflates the layout and, through runOnUiThread (which runs at once on the main thread), reads
 * the selected index and entry list from the host, then installs the adapter and click listener. A
 * tap replaces the content container with that entry's fragment, shows the content, records the
 * new index and refreshes the list so getView repaints the highlight. The host must have built its
 * entry list before this fragment's view is created.
 */
package com.fendato.magicwand_X.slidingCommon;

import android.annotation.SuppressLint;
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
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.view.ViewUtils;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
	private View view;
	/**
	 * 展示哪一条。
	 */
	private int showindex = 0;
	/**
	 * 子列表适配器
	 */
	private ListAdapter listAdapter = null;
	
	/**
	 * Used from the adapter's runnable to reach this fragment's resources.
	 */
	private MenuFragment _this = this;
	
	private ArrayList<FragmentCommon> dataList;
	
	/**
	 * 在父activity中获取到选择fragment的结果。
	 */
	private SlidingMenuCommonActivity parentActivity;
	
	/**
	 * 是否需要区域
	 */
	private boolean isReplace = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.magicwand_menu_list, null);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ListView listview = (ListView) view
						.findViewById(R.id.mamgicwand_menu_list);
				// The host must be a SlidingMenuCommonActivity, otherwise this cast throws
				// ClassCastException.
				parentActivity = (SlidingMenuCommonActivity) getActivity();
				showindex = parentActivity.getSelect();
				dataList = parentActivity.getDataList();
				// A missing preference defaults to the empty string, so the divider and alternate
				// styling stay off.
				if(MagicWandApplication.sp.getString("area", "").equals("1")){
					listview.setDivider(new ColorDrawable(getResources().getColor(R.color.cd5d5d5)));
					listview.setDividerHeight(DimensionUtility.dip2px(getActivity(), 0.5f));
					isReplace = true;
				}
				listAdapter = new ListAdapter();
				listview.setAdapter(listAdapter);
				listview.setOnItemClickListener(listener);
			}
		});

		return view;
	}

	/**
	 * 添加事件，为一个条目的单击事件添加动作。
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				
						Fragment fragment = null;
						fragment = dataList.get(position).fragment;
						// An entry whose name equals this label finishes the host activity instead
						// of switching content; every other entry replaces the content fragment.
						if(dataList.get(position).name.equals("系统设置")){
							getActivity().finish();
						}else{
							ft.addToBackStack(null);
							ft.replace(R.id.magicwand_menu_context, fragment).commit();
							// Slides the menu away so the newly placed fragment is visible.
							parentActivity.getSlidingMenu().showContent();
							showindex = position;
							// Forces getView to rerun so the old row loses its highlight and the
							// new showindex row gains it.
							listAdapter.notifyDataSetChanged();
						}
				}
			});
		}
	};

	
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero while the host list has not been read yet, so an early layout pass
			// draws no rows.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder1;
			// A new row view is inflated only when the list has none to recycle; the holder caches
			// its child views in the view's tag.
			if (convertView == null) {
				holder1 = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.magicwand_menu_list_item, null);
				holder1.image = (ImageView) convertView
						.findViewById(R.id.menu_list_item_image);
				holder1.text = (TextView) convertView
						.findViewById(R.id.menu_list_item_text);
				holder1.ll_menu_list = (LinearLayout) convertView.findViewById(R.id.ll_menu_list);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
			}
							
			final ViewHolder holder = holder1;

			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FragmentCommon fc = dataList.get(position);
					// The drawable is looked up by name, for example "ch_tuijian" becomes
					// "ch_tuijian_yuqu" when isReplace is set.
					holder.image.setBackgroundResource(ViewUtils.getResourceId(getActivity(), isReplace?fc.resource+"_yuqu":fc.resource, "drawable"));
					holder.text.setText(fc.name);
					if(isReplace){
						ViewUtils.setLayoutColor(holder.text, "c505050", "size");
					}
					if(position == showindex){
						if(isReplace){
							holder.ll_menu_list.setBackgroundColor(_this.getResources().getColor(R.color.ce0e0e0));
						}else{
							holder.ll_menu_list.setBackgroundColor(_this.getResources().getColor(R.color.c008acb));
						}
					}else{
						// Recycled rows may still carry a previous highlight, so non-selected rows
						// are reset to transparent every time.
						holder.ll_menu_list.setBackgroundColor(_this.getResources().getColor(android.R.color.transparent));
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
			LinearLayout ll_menu_list;
		}
	}
}
