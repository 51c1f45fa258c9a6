/*
 * Shows a training screen: it draws a week-by-week progress bar from saved preferences, shows hint
 * counts on four menu buttons, and rotates announcement titles in a banner. Background threads
 * fetch JSON over HTTP, and myHandler applies every result to the views on the main thread.
 * onCreate registers a broadcast receiver, onCreateView binds views and starts the announcement
 * load, and that load's completion message starts a ten-second Timer. onResume redraws the
 * progress bar and reloads the hints. The banner list and its index i are shared by the loader
 * thread, the Timer thread and the handler, and onDestroy stops the receiver, the loader and the
 * timer.
 */
package com.fendato.magicwand_X.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandAnnouncement;
import com.fendato.magicwand_X.activity.MagicWandMenuFragmentActivity;
import com.fendato.magicwand_X.data.Config;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 矫正
 **/
public class MagicWandCorrectFragment extends Fragment implements View.OnClickListener{
	private TextView annoucncement,notified_text,action_text,neurons_text,aid_text;
	/**
	 * i is the banner's rotating position; the Timer thread advances it and wraps it to 0 once it
	 * reaches the list size.
	 */
	private int i= 0, j=0;
	private LinearLayout layout;
	private View view;
	/**
	 * LING, the literal 1, EVENT_INFO_SWITCH and GETUSERTRAINHINT are the what-codes myHandler
	 * switches on, so they must stay distinct.
	 */
	private static final int LING = 0;
	private Timer mTimer;
	private RadioButton notify,movement,neuro,assist;
	/**
	 * Volatile because myThread replaces the whole list on a background thread while the Timer
	 * thread and the handler read it; the Timer task copies the reference once so that its size
	 * check and get use the same list.
	 */
	private volatile List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
	private MagicWandCorrectFragment listener = this;
	private RelativeLayout magicwand_correct_layout_linear;
	private ImageView run;
	private List<String> list1;
	private static final int EVENT_INFO_SWITCH = 10;
	private static final int GETUSERTRAINHINT = 2;
	/**
	 * These four keys name the entries of the hint map built in getUserTrainHint and read in
	 * myHandler, so both sides must use the same fields.
	 */
	private String ACTION = "action";
	private String NEURONS = "neurons";
	private String AID = "aid";
	private String NOTIFIED = "notified";
	/**
	 * Both actions touch views bound in onCreateView, so they rely on that binding having
	 * happened.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// progressUI redraws the progress bar from the saved week values and refetches the
			// hint counts; progressEventInfo restarts the banner, but only when it is hidden (see
			// eventInfoSwitch).
			if("progressUI".equals(action)){
				initView(view);
				getUserTrainHint();
			}else if("progressEventInfo".equals(action)){
				eventInfoSwitch();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.magicwand_correct_fragment_cafard, null);
		// onCreateView runs on the main thread, where runOnUiThread runs the Runnable at once, so
		// the fields are bound before the view is returned.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				magicwand_correct_layout_linear = (RelativeLayout) view.findViewById(R.id.magicwand_correct_layout_linear);

				ViewUtils.setLayoutImage(view.findViewById(R.id.magicwand_correct_movement), "juzhi","top");
				ViewUtils.setLayoutImage(view.findViewById(R.id.magicwand_correct_neuro), "guanmo","top");
				ViewUtils.setLayoutImage(view.findViewById(R.id.magicwand_correct_assist), "fuzhu","top");
				ViewUtils.setLayoutImage(view.findViewById(R.id.magicwand_correct_notify), "zhinan","top");
				ViewUtils.setLayoutImage(view.findViewById(R.id.magicwand_correct_run), "magicwand_x","src");
				ViewUtils.setLayoutImage(magicwand_correct_layout_linear, "xunlian_bg","backimg");

				action_text = (TextView) view.findViewById(R.id.magicwand_correct_movement_text);
				neurons_text = (TextView) view.findViewById(R.id.magicwand_correct_neuro_text);
				notified_text = (TextView) view.findViewById(R.id.magicwand_correct_notify_text);
				aid_text = (TextView) view.findViewById(R.id.magicwand_correct_assist_text);
				
				annoucncement = (TextView) view.findViewById(R.id.magicwand_correct_information_text);
				layout = (LinearLayout) view.findViewById(R.id.magicwand_correct_layout);
				run = (ImageView) view.findViewById(R.id.magicwand_correct_run);

				notify = (RadioButton) view.findViewById(R.id.magicwand_correct_notify);
				movement = (RadioButton) view.findViewById(R.id.magicwand_correct_movement);
				neuro = (RadioButton) view.findViewById(R.id.magicwand_correct_neuro);
				assist = (RadioButton) view.findViewById(R.id.magicwand_correct_assist);

				// Every clickable view shares this fragment as its listener, and onClick tells
				// them apart by id.
				assist.setOnClickListener(listener);
				neuro.setOnClickListener(listener);
				movement.setOnClickListener(listener);
				notify.setOnClickListener(listener);
				run.setOnClickListener(listener);
				annoucncement.setOnClickListener(listener);
				// The announcement and remind lists load only when Tools reports a network;
				// otherwise the banner is never started from here.
				boolean  wang = Tools.checkNetWorkStatus(getActivity());
				if(wang){
					thread = new Thread(new myThread());
					thread.start();
				}
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("progressUI");
		intentFilter.addAction("progressEventInfo");
		// The receiver is registered on the host activity, so onDestroy unregisters it there.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		if(thread != null && !thread.isInterrupted()){
			thread.interrupt();
		}
		// Cancelling the timer stops the Timer thread from posting banner messages after the
		// fragment is gone.
		if(mTimer != null){
			mTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initView(view);
			}
		});
		// Hints are refetched on every resume, but only when a network is available.
		boolean  wang = Tools.checkNetWorkStatus(getActivity());
		if(wang){
			getUserTrainHint();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
	}
	
	/**
	 * Reads the current week and day from shared preferences and clamps each to 24. It then either
	 * replaces the header with a finished-course background (week 24 reached and day past 7) or
	 * draws a 12-slot progress bar. A missing value falls back to "0", which parses to 0, and a
	 * non-numeric value throws NumberFormatException.
	 */
	public void initView(View view){
		// 当前进度
		int us_week_int;
		int user_week_day_int;

		int max; 
		int star;

		String us_week = MagicWandApplication.sp.getString("us_week","0");
		String user_week_day = MagicWandApplication.sp.getString("user_week_day","0");
		MagicWandApplication.sp.getString("week_count","0");

		if (us_week != null && !"".equals(us_week)) {
			if(Integer.parseInt(us_week) > 24){
				us_week_int = 24;
			}else{
				us_week_int = Integer.parseInt(us_week);
			}
		}else{
			us_week_int = 1;
		}
		if (user_week_day != null && !"".equals(user_week_day)) {
			if(Integer.parseInt(user_week_day) > 24){
				user_week_day_int = 24;
			}else{
				user_week_day_int = Integer.parseInt(user_week_day);
			}		} else {
				user_week_day_int = 1;
			}

		// Example: a stored week of 30 clamps to 24 and a stored day of 8 stays 8, which is
		// greater than 7, so the header is cleared and the method returns before any progress view
		// is touched.
		if ((us_week_int >= 24) && (user_week_day_int > 7)) {
			magicwand_correct_layout_linear.removeAllViews();
			ViewUtils.setLayoutImage(magicwand_correct_layout_linear, "correct_head_bg","backimg");
			return;
		}

		ImageView iv_week = (ImageView) view.findViewById(R.id.iv_week);
		ImageView iv_day = (ImageView) view.findViewById(R.id.iv_day);

		// Config.num is indexed directly by the clamped values, so it must hold at least 25
		// entries for index 24 to be valid.
		iv_week.setImageResource(Config.num[us_week_int]);
		iv_day.setImageResource(Config.num[user_week_day_int]);

		AbsoluteLayout ll_training_progress = (AbsoluteLayout) view.findViewById(R.id.ll_training_progress);
		// 获取屏幕宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 设置进度条容器的宽度和高度
		RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) ll_training_progress.getLayoutParams();

		// The bar spans the screen width minus 20dp on each side and is 38dp high.
		int boxWidth = dm.widthPixels - 2 * DimensionUtility.dip2px(getActivity(), 20);
		params.width = boxWidth;
		params.height = DimensionUtility.dip2px(getActivity(),38);
		ll_training_progress.setLayoutParams(params);

		// 清理所有的view
		ll_training_progress.removeAllViews();



		// Weeks 1–12 show the first half of the course and weeks 13–24 the second, so the bar
		// always has 12 slots.
		if(us_week_int <=12){
			star = 1;
			max = 12;
		}else{
			star = 13; 
			max = 24;
		}

		int week = max-star +1;
		// Example: a 1040px-wide box gives viewWidth 86 (integer division drops 8px), so the label
		// for slot k starts at x = 86*k.
		int viewWidth = boxWidth/week;
		// 在for循环中为每一周设置标记
		int tvWidth = DimensionUtility.dip2px(getActivity(), 25);
		int tvHeight =DimensionUtility.dip2px(getActivity(), 14);

		int imgWidth = DimensionUtility.dip2px(getActivity(), 12);
		for (int i = 0; i < week; i++) {
			// 周数文字
			TextView tv = new TextView(getActivity());
			tv.setText((star + i)+"周");
			tv.setTextColor(getResources().getColor(R.color.cffdd3e));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			// Each 25dp label sits at its slot's left edge, and the 12dp circle is centred under
			// it, 5dp below the label.
			int x = viewWidth*i;
			AbsoluteLayout.LayoutParams p= new AbsoluteLayout.LayoutParams(tvWidth, tvHeight, x, 0) ;
			tv.setLayoutParams(p);
			ll_training_progress.addView(tv);

			ImageView iv = new ImageView(getActivity());
			// The current week, later weeks and earlier weeks each get their own drawable.
			if((star + i)==us_week_int){
				iv.setImageResource(R.drawable.yuaning);
			}else if((star + i)>us_week_int){
				iv.setImageResource(R.drawable.yuan);
			}else{
				iv.setImageResource(R.drawable.yuaned);
			}
			iv.setScaleType(ImageView.ScaleType.CENTER);
			AbsoluteLayout.LayoutParams ivPara= new AbsoluteLayout.LayoutParams(imgWidth, imgWidth, x+(tvWidth-imgWidth)/2, tvHeight+DimensionUtility.dip2px(getActivity(), 05)) ;
			iv.setLayoutParams(ivPara);
			ll_training_progress.addView(iv);
		}
		// 已完成周之间的连线
		int itemW = viewWidth*(week -(max-us_week_int)-1);
		View v = new View(getActivity());
		// The line is half a density-scaled pixel thick and sits at the circles' vertical centre.
		AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(itemW, (int)(0.5*dm.density), tvWidth/2,tvHeight+DimensionUtility.dip2px(getActivity(), 05)+ imgWidth/2) ;
		v.setBackgroundColor(getResources().getColor(R.color.cffdd3e));
		v.setLayoutParams(p);
		ll_training_progress.addView(v);
	}
	private Thread thread;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// item stays -1 for the announcement and close views, so only the four radio buttons open
		// the menu activity.
		int item = -1;
		switch (id) {
		// 公告栏
		case R.id.magicwand_correct_information_text:
			Intent itt = new Intent(getActivity(),MagicWandAnnouncement.class);
			getActivity().startActivity(itt);
			break;
			//关闭
		case R.id.magicwand_correct_run:
			// 公告栏不显示
			layout.setVisibility(View.GONE);
			// 取消计时器
			mTimer.cancel();
			break;
		case R.id.magicwand_correct_movement:
			item = 0;
			break;
		case R.id.magicwand_correct_neuro:
			item = 1;
			break;
		case R.id.magicwand_correct_assist:
			item = 2;
			break;
		case R.id.magicwand_correct_notify:
			item = 3;
			break;
		}
		if(item >=0){
			// The menu activity receives the chosen tab as the int extra "item": 0 movement, 1
			// neuro, 2 assist, 3 notify.
			Intent intent = new Intent(getActivity(), MagicWandMenuFragmentActivity.class);
			intent.putExtra("item", item);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 加载公告列表和提醒内容
	 */
	class myThread implements Runnable{

		@Override
		public void run() {

			// This runs off the main thread. It loads up to ten board topics into list and the
			// remind contents into list1, then posts EVENT_INFO_SWITCH so the banner starts on the
			// main thread. Any IO, JSON or URI error is only logged, and the banner is then not
			// started.
			String topicUrl = "http://api.training.example/index.php/index/getTopicList"+"?sort=board&count=10&thisPage=1&oauth_token="+MagicWandApplication.sp.getString("access_token", "");
			String remindUrl = "http://api.training.example/index.php/index/getRemind";
			try {
				if(list != null && list.size() > 0){
					list = new ArrayList<MagicWandTopicListData>();
				}
				// The new list is published through the volatile field, so the Timer thread picks
				// it up on its next tick.
				list = MagicWandHttpCorner.getActionID(topicUrl, "board",getActivity());

				list1 = new ArrayList<String>();
				JSONObject json = MagicWandHttpClient.get(remindUrl);
				int state = 0;
				// A missing state leaves it at 0, so the data array is read only for state 1; each
				// element adds its tb_content string.
				if(json != null && json.has("state")){
					state = json.getInt("state");
				}
				if(state == 1){
					JSONArray data = json.getJSONArray("data");
					int length = data.length();
					for(int i=0;i<length;i++){
						JSONObject item = data.getJSONObject(i);
						list1.add(item.getString("tb_content"));
					}
				}

				myHandler.obtainMessage(EVENT_INFO_SWITCH).sendToTarget();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

	}
	// 公告栏轮播
	public void eventInfoSwitch(){
		// The rotation starts only when the banner is hidden, so repeated calls while it is
		// showing do not stack timers; any old timer is cancelled before the new one replaces it.
		if(layout.getVisibility() == View.GONE){
			layout.setVisibility(View.VISIBLE);
			if(mTimer != null){
				mTimer.cancel();
			}
			mTimer = new Timer();
			// The task fires at once and then every 10,000 ms on the Timer's own thread, so it
			// only posts messages and leaves view changes to myHandler.
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					{
						List<MagicWandTopicListData> list = MagicWandCorrectFragment.this.list;
						if(list != null && list.size()!= 0){
							// Example: with 3 topics, successive ticks post items 0, 1 and 2; i
							// then reaches 3 and wraps, so the fourth tick posts item 0 again. A
							// null or empty list posts what 1, which hides the banner.
							if(i>=list.size()){
								i=0;
							}
							myHandler.obtainMessage(LING, list.get(i)).sendToTarget();						

							i++;
						}else{
							myHandler.obtainMessage(1).sendToTarget();						
						}
					}										
				}
			},0,10000L);
		}
	}

	/**
	 * The Handler is created with the fragment on the main thread, so handleMessage runs there and
	 * can touch views for messages posted from any thread.
	 */
	Handler myHandler = new Handler(){ 
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case LING:
				// The list is checked again here because it may have been replaced after the Timer
				// thread posted this message.
				if(list != null &&list.size()!=0){
					layout.setVisibility(View.VISIBLE);
					MagicWandTopicListData data = (MagicWandTopicListData) msg.obj;
					annoucncement.setText(data.getTb_title());
				}else{
					layout.setVisibility(View.GONE);
				}
				break;
			case EVENT_INFO_SWITCH:	
				eventInfoSwitch();
					break;
			case 1:
				// 公告栏不显示
				layout.setVisibility(View.GONE);
				break;
			case GETUSERTRAINHINT:
				// Each count above zero is shown as a badge number, and a count of zero or less
				// hides its badge.
				HashMap<String, Integer> map = (HashMap<String, Integer>) msg.obj;

				if(map.get(ACTION)>0){
					action_text.setVisibility(View.VISIBLE);
					action_text.setText(String.valueOf(map.get(ACTION)));
				}else{
					action_text.setVisibility(View.GONE);
				}
				
				if(map.get(AID)>0){
					aid_text.setVisibility(View.VISIBLE);
					aid_text.setText(String.valueOf(map.get(AID)));
				}else{
					aid_text.setVisibility(View.GONE);
				}
				
				if(map.get(NOTIFIED)>0){
					notified_text.setVisibility(View.VISIBLE);
					notified_text.setText(String.valueOf(map.get(NOTIFIED)));
				}else{
					notified_text.setVisibility(View.GONE);
				}
				
				if(map.get(NEURONS)>0){
					neurons_text.setVisibility(View.VISIBLE);
					neurons_text.setText(String.valueOf(map.get(NEURONS)));
				}else{
					neurons_text.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};


	// 获取各训练项的提示数量
	private void getUserTrainHint() {
		// Fetches the four hint counts on a new thread for each call and posts them as a map. A
		// state other than 1, a null response or any error posts nothing, so the badges keep their
		// previous values.
		new Thread(new Runnable(){

			@Override
			public void run() {
				String hintUrl = "http://api.training.example/index.php/user/getUserTrainHint"+"?oauth_token="+MagicWandApplication.sp.getString("access_token", "");
				try {
					org.json.JSONObject json = MagicWandHttpClient.get(hintUrl);
					if(json != null && json.getInt("state") == 1){
						org.json.JSONObject data = json.getJSONObject("data");
						int action = data.getInt("action");
						int neurons = data.getInt("neurons");
						int aid = data.getInt("aid");
						int notified = data.getInt("notified");
						HashMap<String, Integer> map = new HashMap<String, Integer>();
						map.put(AID, aid);
						map.put(ACTION, action);
						map.put(NEURONS, neurons);
						map.put(NOTIFIED, notified);
						myHandler.obtainMessage(GETUSERTRAINHINT,map).sendToTarget(); 
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}}).start();
	}
}
