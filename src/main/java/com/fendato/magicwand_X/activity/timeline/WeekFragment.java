/*
 * Lets the user roll training back to an earlier week, following the day tab but using type 2. It
 * shows a grid from TimeLineAdapter, asks for confirmation on weeks before the stored one, and
 * sends a timeline request that stores the chosen week on success. The current week is kept in
 * shared preferences under "us_week", the same key the weekly-test tab reads and writes. initUI
 * re-reads it into the field, the title and the adapter.
 */
package com.fendato.magicwand_X.activity.timeline;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.Timeline;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.widget.GridViewNoScroll;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.TimeLineAdapter;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;

import org.json.JSONObject;

public class WeekFragment extends Fragment {
	private View view;

	private GridViewNoScroll gv_list;
	private Dialog dialog;

	private TimeLineAdapter tladapter;

	private String us_week;
	private TextView tv_title_sort_des;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.magicwand_timeline_item_fragment, null);
		dialog = Tools.showLoadingDialog(getActivity());
		// _init needs initUI to have set gv_list and us_week first. Because onCreateView runs on
		// the UI thread, runOnUiThread executes the Runnable immediately.
		_init();
		return view;
	}

	public void initUI() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				us_week = MagicWandApplication.sp.getString("us_week", "0");
				gv_list = (GridViewNoScroll) view.findViewById(R.id.gv_list);
				tv_title_sort_des = (TextView) view.findViewById(R.id.tv_title_sort_des);
				tv_title_sort_des.setText(Html.fromHtml("当前训练周数为第<font color=\"#ff3c4e\">" + us_week
						+ "</font>周"));

				((TextView) view.findViewById(R.id.tv_title_sort_des_back)).setText("请选择你想返回的周数：");
				// The adapter is null on the first call from _init. Later calls move it only if
				// its current value, as a string, differs from the stored one: adapter at 2 with
				// "4" stored gives setCurr(4). A non-numeric stored value makes parseInt throw.
				if (tladapter != null) {
					if (!new StringBuilder(String.valueOf(tladapter.getCurr())).toString().equals(
							us_week)) {
						tladapter.setCurr(Integer.parseInt(us_week));
					}
				}
			}
		});

	}

	private void _init() {
		initUI();

		tladapter = new TimeLineAdapter(getActivity(), 2, Integer.parseInt(us_week));
		gv_list.setAdapter(tladapter);
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Timeline tl = (Timeline) view.getTag();
				if (tl != null) {
					// With week 4 stored, tapping week 2 asks for confirmation, while weeks 4 and
					// 6 only show a toast.
					if (Integer.parseInt(us_week) > tl.index) {
						final YMDialog ym = new YMDialog(getActivity(), 3);
						ym.setTitle("温馨提醒")
								.setHintMsg("确定回到第" + (tl.index) + "周?")
								.setConfigButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ym.dismiss();
										setTimeline(tl.index);
									}
								})
								.setCloseButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ym.dismiss();
									}
								});
					} else if (Integer.parseInt(us_week) == tl.index) {
						new ToastMakeText(getActivity()).toast("不能回到当前在的周数！");
					} else {
						new ToastMakeText(getActivity()).toast("您还没有训练到这一周,不能进行回滚喔!");
					}
				}
			}
		});
	}

	private void setTimeline(final int num) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// Type 2 matches the adapter. Preferences, adapter and title change only on success, and
		// both callbacks dismiss the loading dialog.
		MagicWandHttpCorner.getInstance().timeline(
				new DrabenoManager_I.OnAsynGetJsonObjectListener() {
					@Override
					public void OnAsynRequestFail(String errorcode, String errormsg) {
						new ToastMakeText(getActivity()).toast(errormsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void OnGetJSONObjectDone(JSONObject jo) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						us_week = num + "";
						// commit writes the preference synchronously, so a later page selection
						// reads the new week.
						MagicWandApplication.sp.edit().putString("us_week", us_week).commit();
						tladapter.setCurr(num);
						tv_title_sort_des.setText(Html.fromHtml("当前训练周数为第<font color=\"#ff3c4e\">"
								+ us_week + "</font>周"));
					}
				}, 2, num);
	}
}
