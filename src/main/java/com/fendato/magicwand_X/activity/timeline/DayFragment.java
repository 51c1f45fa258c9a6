/*
 * Lets the user roll training back to an earlier day. A grid of days is shown through a
 * TimeLineAdapter of type 1. Tapping a day before the stored current day asks for confirmation,
 * then sends a timeline request of the same type. The current day is kept in shared preferences
 * under "user_week_day". initUI re-reads it into the field, the title and the adapter, and a
 * successful request writes the new day back to all of them.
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

public class DayFragment extends Fragment {
	private View view;

	private GridViewNoScroll gv_list;
	private Dialog dialog;

	private TimeLineAdapter tladapter;

	private String user_week_day;
	private TextView tv_title_sort_des;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.magicwand_timeline_item_fragment, null);
		dialog = Tools.showLoadingDialog(getActivity());
		// _init needs initUI to have set gv_list and user_week_day first. That holds because
		// onCreateView runs on the UI thread, where runOnUiThread executes its Runnable at once
		// instead of queueing it.
		_init();
		return view;
	}

	public void initUI() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				user_week_day = MagicWandApplication.sp.getString("user_week_day",
						"0");
				gv_list = (GridViewNoScroll) view.findViewById(R.id.gv_list);
				tv_title_sort_des = (TextView) view.findViewById(R.id.tv_title_sort_des);
				tv_title_sort_des.setText(Html.fromHtml("当前训练天数为第<font color=\"#ff3c4e\">" + user_week_day
						+ "</font>天"));

				((TextView) view.findViewById(R.id.tv_title_sort_des_back)).setText("请选择你想返回的天数：");
				// The adapter is still null on the first call from _init. On later calls, such as
				// when the activity selects this tab, the adapter is moved only if it differs from
				// the stored day: adapter at 3 with "5" stored gives setCurr(5).
				if (tladapter != null) {
					if (!new StringBuilder(String.valueOf(tladapter.getCurr())).toString().equals(
							user_week_day)) {
						tladapter.setCurr(Integer.parseInt(user_week_day));
					}
				}
			}
		});

	}

	private void _init() {
		initUI();

		tladapter = new TimeLineAdapter(getActivity(), 1, Integer.parseInt(user_week_day));
		gv_list.setAdapter(tladapter);
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Timeline tl = (Timeline) view.getTag();
				if (tl != null) {
					// Only earlier days can be chosen. With day 5 stored, tapping day 3 asks for
					// confirmation, while days 5 and 7 only show a toast.
					if (Integer.parseInt(user_week_day) > tl.index) {
						final YMDialog ym = new YMDialog(getActivity(), 3);
						ym.setTitle("温馨提醒")
								.setHintMsg("确定回到第" + (tl.index) + "天？")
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
					} else if (Integer.parseInt(user_week_day) == tl.index) {
						new ToastMakeText(getActivity()).toast("不能回到当前在的天数！");
					} else {
						new ToastMakeText(getActivity()).toast("您还没有训练到这一天,不能进行回滚喔!");
					}
				}
			}
		});
	}

	private void setTimeline(final int num) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// Type 1 matches the adapter type used in _init. The stored day, adapter and title change
		// only in the success callback, so a failed request leaves them as they were. Both
		// callbacks dismiss the loading dialog.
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
						user_week_day = num + "";
						MagicWandApplication.sp.edit().putString("user_week_day", user_week_day)
								.commit();
						tladapter.setCurr(num);
						tv_title_sort_des.setText(Html.fromHtml("当前训练天数为第<font color=\"#ff3c4e\">"
								+ user_week_day + "</font>天"));
					}
				}, 1, num);
	}
}
