/*
 * Lets the user roll training back to an earlier weekly test, following the week tab but using
 * type 3 for both the TimeLineAdapter and the timeline request. Its progress is read from and
 * written to the "us_week" preference, which WeekFragment also uses. A rollback here therefore
 * changes the value that tab shows once it is selected again and its initUI runs. onCreateView has
 * to run before initUI, which looks up its views in the inflated layout.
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

public class WeekTestFragment extends Fragment {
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
		// initUI runs its Runnable right away on the UI thread, so gv_list and us_week are set
		// before _init uses them.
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
				// The adapter exists only after _init. From then on it is reset only when its
				// value differs from the stored one: 1 against "3" gives setCurr(3).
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

		tladapter = new TimeLineAdapter(getActivity(), 3, Integer.parseInt(us_week));
		gv_list.setAdapter(tladapter);
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Timeline tl = (Timeline) view.getTag();
				if (tl != null) {
					// Only earlier tests can be chosen. With 3 stored, test 1 asks for
					// confirmation, while 3 and 5 only show a toast.
					if (Integer.parseInt(us_week) > tl.index) {
						final YMDialog ym = new YMDialog(getActivity(), 3);
						ym.setTitle("温馨提醒")
								.setHintMsg("确定回到第" + (tl.index) + "周周测?")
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
						new ToastMakeText(getActivity()).toast("不能回到当前在的周测数！");
					} else {
						new ToastMakeText(getActivity()).toast("您还没有训练到这一周测,不能进行回滚喔!");
					}
				}
			}
		});
	}

	private void setTimeline(final int num) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// Type 3 matches the adapter. On failure the server message is shown as a toast and
		// nothing stored changes. On success the chosen number is committed to "us_week" and
		// pushed to the adapter and the title.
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
						MagicWandApplication.sp.edit().putString("us_week", us_week).commit();
						tladapter.setCurr(num);
						tv_title_sort_des.setText(Html.fromHtml("当前训练周测数为第<font color=\"#ff3c4e\">"
								+ us_week + "</font>周"));
					}
				}, 3, num);
	}
}
