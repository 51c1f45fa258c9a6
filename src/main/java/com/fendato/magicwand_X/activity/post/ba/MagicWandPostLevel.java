/*
 * Displays the user's level in a bar and a table of levels with their experience values, all read
 * from a JSON string passed in the "level" extra. onCreate parses that string through Response
 * into the level field before the layout is set, and uses an empty JSONObject if parsing fails.
 * initView then fills the header views and builds one table row per level_list entry. Each block
 * sits in its own try, so a missing key stops only that block and leaves its remaining views as
 * laid out. With the empty fallback object, neither the header nor the table gets filled.
 */
package com.fendato.magicwand_X.activity.post.ba;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DimensionUtility;
import com.drabeno.widget.Resource;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostTransactionAdaper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吧内等级概况
 * 
*/
public class MagicWandPostLevel extends BasicActivity {
	/**
	 * Set before initView runs. A parse failure leaves an empty object, so later lookups throw
	 * JSONException rather than NullPointerException.
	 */
	private JSONObject level;
	private PullToRefreshListView lv_view;
	private MagicWandPostTransactionAdaper adapter;
	private LinearLayout ll_level_table;
	/**
	 * Density turns dp sizes into pixels. At density 2.0 a row is 45 * 2.0 = 90 px and the divider
	 * is (int) 1.0 = 1 px; at 3.0 the divider's 1.5 truncates to 1 px.
	 */
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取等级信息
		String levelStr = this.getIntent().getExtras().getString("level");
		try {
			Response res = new Response(new String(levelStr));
			this.level = res.asJSONObject();
		} catch (DrabenoException e) {
			e.printStackTrace();
			this.level = new JSONObject();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_level);
				initView();
			}
		});
	}

	private void initView() {
		dm = DimensionUtility.getDm(_this);
		setTitle("吧内等级概况");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});

		ImageView iv_level = (ImageView) findViewById(R.id.iv_level);
		TextView tv_curr_experience = (TextView) findViewById(R.id.tv_curr_experience);
		TextView tv_next_level_experience = (TextView) findViewById(R.id.tv_next_level_experience);
		try {
			// The drawable name is "leval_" plus the level string, so mp_level "3" looks up
			// leval_3. If this throws, the two experience texts below are skipped as well.
			iv_level.setImageResource(Resource.getResourceId("leval_" + level.getString("mp_level"), "drawable"));
			tv_curr_experience.setText("我当前经验值：" + level.getString("mp_experience"));
			tv_next_level_experience.setText("距离下一等级还需经验值：" + level.getString("experience_difference"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ll_level_table = (LinearLayout) findViewById(R.id.ll_level_table);
		try {
			JSONArray level_list = level.getJSONArray("level_list");
			// An empty list adds no rows. A missing key has already jumped to the catch, so only
			// an existing array gets here.
			if (level_list != null && level_list.length() > 0) {
				for (int i = 0; i < level_list.length(); i++) {
					LinearLayout ll = new LinearLayout(_this);
					// A bad entry midway ends the loop, and rows added before it stay in the
					// table.
					JSONObject item = level_list.getJSONObject(i);
					LinearLayout.LayoutParams params_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (45 * dm.density));
					ll.setOrientation(LinearLayout.HORIZONTAL);
					// Rows alternate shading: index 0, 2, 4 get cF7F8FA and index 1, 3 get white.
					if (i % 2 == 0) {
						ll.setBackgroundColor(getResources().getColor(R.color.cF7F8FA));
					} else {
						ll.setBackgroundColor(getResources().getColor(R.color.white));
					}
					ImageView iv = new ImageView(_this);
					// The icon and the text both have weight 1.0, so they split the row width
					// equally.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					params.gravity = Gravity.CENTER;
					iv.setImageResource(Resource.getResourceId("leval_" + item.getString("pl_level"), "drawable"));
					ll.addView(iv, params);

					TextView tv = new TextView(_this);
					tv.setText(item.getString("pl_experience"));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					tv.setTextColor(MagicWandApplication.getContext().getResources().getColor(R.color.c000000));
					tv.setGravity(Gravity.CENTER);
					// The text fills the row height, so its centered gravity places it in the
					// vertical middle of the 45dp row.
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
					params1.gravity = Gravity.CENTER;
					ll.addView(tv, params1);

					ll_level_table.addView(ll, params_ll);

					// A divider follows every row, including the last one.
					View view = new View(_this);
					view.setBackgroundColor(MagicWandApplication.getContext().getResources().getColor(R.color.cDEDFE0));
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (0.5 * dm.density));
					ll_level_table.addView(view, params2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
