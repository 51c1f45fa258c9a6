/*
 * Renders rows of Entity items whose data string is parsed as JSON describing a request: the
 * applicant, its content, its creation time and its state. A row whose pw_state is 0 (or where
 * pw_state is absent) shows up to two action buttons built from operationBtns. Any other state
 * shows a hint naming dowork_user instead. A button tap sends pw_id and that button's key through
 * doPostbarWork. When the request succeeds, doPostbarWork makes the hosting
 * MagicWandPostTransaction reload its data and then either opens a post detail or toasts success.
 * Each getView call re-parses the row's JSON; nothing parsed is cached between binds.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostTransaction;
import com.fendato.magicwand_X.http.data.BarManage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostTransactionAdaper extends BasicAdapter {

	private Activity activity;
	/**
	 * Display metrics are fetched once in the constructor.
	 */
	private DisplayMetrics dm;

	public MagicWandPostTransactionAdaper(Activity a) {
		activity = a;
		dm = DimensionUtility.getDm(activity);
	}

	/**
	 * View holder that looks up its own child views when constructed, and is stored in the row's
	 * tag.
	 */
	class Init {
		TextView tv_time;
		TextView tv_content;
		Button bt_request_action2;
		Button bt_request_action;
		TextView tv_process_hint;

		Init(View v) {
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			bt_request_action2 = (Button) v
					.findViewById(R.id.bt_request_action2);
			bt_request_action = (Button) v
					.findViewById(R.id.bt_request_action);
			tv_process_hint = (TextView) v.findViewById(R.id.tv_process_hint);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Init init = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_post_transaction, null);
			init = new Init(convertView);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}

		// A parse failure, or a missing apply_user, pw_content or pw_ctime key, ends binding for
		// this row. Whatever was set before the failure stays on the view.
		try {
			final Entity entity = (Entity) getItem(position);
			final JSONObject data = new Response(entity.data).asJSONObject();
			Friend apply_user = new Friend(data.getJSONObject("apply_user"));
			String pw_content = data.getString("pw_content");
			long pw_ctime = data.getLong("pw_ctime");
			SimpleDateFormat simple = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm");
			// pw_ctime is in seconds. For example, 1,600,000,000 becomes 1,600,000,000,000 ms once
			// the long is multiplied by 1000. It is then formatted with the year/month/day
			// hour:minute pattern in the default time zone.
			Date date = new Date(pw_ctime * 1000);
			String time_str = simple.format(date);
			init.tv_time.setText(time_str);
			// The applicant's getUser() value is wrapped in a colored font tag after a fixed
			// prefix. pw_content is appended unescaped, so any markup it contains is rendered as
			// HTML.
			init.tv_content.setText(Html.fromHtml("用户" + "<font color=\"#3768B2\">"
					+ apply_user.getUser() + "</font>" + pw_content));
            // A missing pw_state counts as 0, so the row is treated as still actionable.
            int pw_state = 0;
            if (data.has("pw_state")) {
                pw_state = data.getInt("pw_state");
            }
			// Both buttons are hidden and the hint is cleared before either branch runs. This
			// matters because a recycled row may still carry the buttons or text of another row.
			init.bt_request_action2.setVisibility(View.GONE);
			init.bt_request_action.setVisibility(View.GONE);
			init.tv_process_hint.setText("");
			if (pw_state == 0) {

                final JSONArray array;
                // An absent or JSON-null operationBtns becomes an empty array, so no button is
                // shown.
                if (data.has("operationBtns") && !data.isNull("operationBtns")) {
                    array = data.getJSONArray("operationBtns");
                }
                else {
                    array = new JSONArray();
                }
                // Only entries 0 and 1 are used: the first fills bt_request_action and the second
                // fills bt_request_action2. Any further entries are ignored. Each entry needs a
                // "value" for its label and a "key" for its id.
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject jo = array.getJSONObject(i);
                    if (i == 0) {
                        init.bt_request_action.setVisibility(View.VISIBLE);
                        init.bt_request_action.setText(jo.getString("value"));
                        init.bt_request_action
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // pw_id and key are read when the button is tapped,
                                            // not when the row is bound. A read failure there is
                                            // only logged and sends no request.
                                            doPostbarWork(data.getInt("pw_id"), jo.getInt("key"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }else if(i == 1){
                        init.bt_request_action2
                                .setVisibility(View.VISIBLE);
                        init.bt_request_action2
                                .setText(jo.getString("value"));
                        init.bt_request_action2
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            doPostbarWork(data.getInt("pw_id"), jo.getInt("key"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
			} else {

                // A missing or null dowork_user is replaced with an empty object so that the
                // Friend can still be built and the hint still filled.
                JSONObject user;
                if (data.has("dowork_user")
                        && !data.isNull("dowork_user")) {
                    user = data.getJSONObject("dowork_user");
                }
                else {
                    user = new JSONObject();
                }
                Friend dowork_user = new Friend(user);

				// The transaction_process_hint resource is a format string that receives the
				// getUser() value of the user who handled the request.
				init.tv_process_hint.setText(String.format(activity.getResources().getString(R.string.transaction_process_hint),dowork_user.getUser()));
			}
		} catch (DrabenoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
		}
		return convertView;
	}

	/**
	 * Sends the chosen button id for a request. A loading dialog is shown until the response
	 * arrives, and is closed on both failure and success.
	 */
	private void doPostbarWork(int pw_id, int btn_id) {
		DrabenoAlertDialog.loadDialog(activity);
		RequestParams params = new RequestParams();
		params.put("pw_id", pw_id);
		params.put("btn_id", btn_id);
		BarManage.getInstance().doPostbarWork(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {
			@Override
			public void OnAsynRequestFail(String code, String msg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(context).toast(msg);
			}

			@Override
			public void OnGetJSONObjectDone(JSONObject obj) {
				DrabenoAlertDialog.closeDialog();
				((MagicWandPostTransaction) activity).refreshData();
                // pw_type and pt_id both default to 0 when obj is null or a key is missing. If a
                // JSONException occurs, whichever values were read before it are kept.
                int pw_type = 0;
                int pt_id = 0;
                if (obj != null) {
                    try {
                        if (obj.has("pw_type")) {
                            pw_type = obj.getInt("pw_type");
                        }
                        if (obj.has("pt_id")) {
                            pt_id = obj.getInt("pt_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

				// pw_type 7 opens the detail of the returned pt_id. Every other value, including
				// the default 0, only shows a success toast.
				if (pw_type == 7) {
					ActivityCommonDataProcess.startPostDetail(pt_id, activity);
				}
                else {
					new ToastMakeText(context).toast("处理成功");
				}

			}
		});
	}
}
