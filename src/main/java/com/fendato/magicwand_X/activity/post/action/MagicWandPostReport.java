/*
 * Activity for reporting a post: onCreate reads the serialized Post passed under "post", parses
 * its publisher field as JSON into a Friend, and computes a per-checkbox width before initView
 * runs. initView sizes and wires every reason checkbox so the labels of the checked boxes live in
 * the shared content set. It also fills the header from the Friend and the Post. The confirm
 * button joins those labels with commas and sends them with pb_id and pt_id through
 * PostManage.reportPost. The screen closes only on success.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandRequestedAdapter;
import com.fendato.magicwand_X.http.data.PostManage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class MagicWandPostReport extends BasicActivity  {

	private Post post;
	private Friend friend;
	private ImageView iv_head_image;
	private TextView tv_username;
	private TextView tv_post_des;
	private TextView et_validation;

	private PullToRefreshListView lv_view;
	private MagicWandRequestedAdapter adapter;
	/**
	 * Holds the label text of each checked reason; being a set, a label appears once, and its
	 * iteration order (used for the submitted string) is hash order, not screen order.
	 */
	private Set<String> content = new HashSet<String>();
	private int fid;
	private LinearLayout rg_reason;
	/**
	 * Pixel width given to each reason checkbox; set in onCreate and read in initView, so it must
	 * be computed first.
	 */
	private float radioButtonWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The publisher field is turned into a string and parsed as JSON; if parsing throws, only
		// the stack trace is printed.
		post = (Post) getIntent().getExtras().getSerializable("post");
		Response res = new Response(new String(post.publisher));
		try {
			JSONObject publisher = res.asJSONObject();
			friend = new Friend(publisher);
		} catch (DrabenoException e) {
			e.printStackTrace();
		}
		// Example: a 1080px-wide screen at density 3 gives (1080 - 60) / 3 = 340px per checkbox,
		// after 20dp of margin is taken out.
		DisplayMetrics dm = DimensionUtility.getDm(_this);
		// 每行三个选项，均分屏幕宽度
		radioButtonWidth = (dm.widthPixels - 20 * dm.density) / 3;
		// Because onCreate runs on the UI thread, this runnable executes immediately, after
		// radioButtonWidth has already been set.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_report);
				initView();
			}
		});

	}

	private void initView() {
		setTitle("举报");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		rg_reason = (LinearLayout) findViewById(R.id.rg_reason);
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox cb = (CheckBox) buttonView;
				String checkboxString = (String) cb.getText();
				if (isChecked) {
					content.add(checkboxString);
				} else {
					// Unchecking only removes a label that is present, so the set stays in step
					// with the boxes.
					if (content.contains(checkboxString)) {
						content.remove(checkboxString);
					}
				}

			}
		};

		// Only LinearLayout children of rg_reason are treated as rows, and every child inside a
		// row is cast to CheckBox.
		for (int i = 0; i < rg_reason.getChildCount(); i++) {
			if (rg_reason.getChildAt(i) instanceof LinearLayout) {

				for (int j = 0; j < ((LinearLayout) rg_reason.getChildAt(i))
						.getChildCount(); j++) {

					CheckBox cb = (CheckBox) ((LinearLayout) rg_reason
							.getChildAt(i)).getChildAt(j);

					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) cb
							.getLayoutParams();
					// The fractional width is truncated to whole pixels.
					params.width = (int) radioButtonWidth;
					cb.setLayoutParams(params);

					cb.setOnCheckedChangeListener(onCheckedChangeListener);
				}
			}

		}

		iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
		Tools.setImageViewUrl(this, friend.avatar, iv_head_image);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_username.setText(friend.getUser());
		tv_post_des = (TextView) findViewById(R.id.tv_post_des);
		tv_post_des.setText(post.pt_title);
		et_validation = (TextView) findViewById(R.id.et_validation);
		et_validation.setText(post.pt_content);

		findViewById(R.id.bt_comfir).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no reason checked, nothing is sent and the user is prompted to
						// choose one.
						if (content.size() > 0) {
							String con = "";
							String step ="";
							// Builds a comma list with no trailing comma, e.g. {"a","b"} becomes
							// "a,b" ("b,a" is also possible, since the set is unordered).
							for (String s : content) {
								con += step + s;
								step = ",";
							}
							RequestParams params = new RequestParams();
							params.put("content", con);
							params.put("pb_id", post.pb_id);
							params.put("pt_id", post.pt_id);
							// The loading dialog is closed in both callbacks below.
							DrabenoAlertDialog.loadDialog(_this);
							PostManage.getInstance().reportPost(params,
									new DrabenoManager_I.OnAsynUpdateListener() {

										@Override
										public void OnAsynRequestFail(
												String errorCode, String errorMsg) {
											toast(errorMsg);
											DrabenoAlertDialog.closeDialog();
										}

										@Override
										public void onUpdateDone(String id) {
											toast("举报成功，等待处理！");
											DrabenoAlertDialog.closeDialog();
											// The screen is closed only on success; on failure it
											// stays open so the user can submit again.
											_this.finish();
										}
									});
						} else {
							toast("选择理由");
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
