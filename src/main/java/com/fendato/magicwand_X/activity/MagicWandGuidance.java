/*
 * Runs the launch screen. A first-time user, found by an empty "username" in the "user"
 * preferences, gets a four-page swipe guide whose dot row and last-page button follow the selected
 * page. A returning user sees no guide and is sent to MagicWandHomeMain after a three-second wait
 * on a background thread. Separately, when landing.png is absent from MagicWandApi.PICTURE,
 * getTupian fetches four banner image URLs off the UI thread and posts them to myHandler, which
 * starts the four downloads. Background threads reach the UI only through mHandler and myHandler,
 * which are built with the activity and so deliver on the main thread.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.WebImageView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.service.DrabenoService;
import com.drabeno.util.Tools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandGuidance extends Activity implements View.OnClickListener{
	/**
	 * Message code for the timed hand-off to MagicWandHomeMain; mHandler matches it as the literal
	 * case 0.
	 */
	public static final int SLEEP=0;
	/**
	 * Page indicator views dot_0 to dot_3, indexed directly by pager position, so each page needs
	 * a matching dot.
	 */
	private List<View> dots;
	/**
	 * Index of the last selected page, written by the page listener.
	 */
	private int currrentItem=0;
	private ViewPager pager;
	/**
	 * Pager pages, created only on the first-time-user path and appended to by message 1 of
	 * mHandler.
	 */
	private List<ImageView> image;
	private Button but;
	/**
	 * Remote image URLs, filled by getImage before it posts message 1.
	 */
	private List<String> list;
	/**
	 * Message 0 (SLEEP) opens the home screen and finishes this activity so Back does not return
	 * here. Message 1 turns each URL in list into a page and installs a new adapter.
	 */
	Handler mHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) {
			case 0:
				Intent intent=new Intent(MagicWandGuidance.this,MagicWandHomeMain.class);
				startActivity(intent);
				MagicWandGuidance.this.finish();
				break;
			case 1:
				for (int i = 0; i < list.size(); i++) {
					WebImageView web=new WebImageView(MagicWandGuidance.this);
					try {
						Bitmap bitmap=Tools.getBitmap(list.get(i));
						// Inside this try, image names the local drawable and hides the field. The
						// add after the block goes to the field page list, so a failed fetch still
						// adds a page, only without a background.
						BitmapDrawable image = new BitmapDrawable(getResources(), bitmap);
						web.setBackground(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
					image.add(web);
				}
				// A fresh adapter built from the full page list makes the pager show every page
				// added above.
				Main_PaperAdapter madapter=new Main_PaperAdapter(image);
		        pager.setAdapter(madapter);
				break;

			default:
				break;
			}
		}
	};
	ViewPager.OnPageChangeListener listener=new ViewPager.OnPageChangeListener() {
		int oldPosition=0;
		@Override
		public void onPageSelected(int position)
		{
			// The new dot is lit before the old one is dimmed. For example, moving from page 1 to
			// page 2 lights dot_2, dims dot_1 and stores 2 as oldPosition for the next change.
			dots.get(position).setBackgroundResource(R.drawable.dot_guidance);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			oldPosition=position;
			currrentItem=position;
			// Index 3 is the fourth and last guide page, and it is the only one that shows the
			// button leading on to MagicWandMain.
			if (position==3)
			{
				but.setVisibility(View.VISIBLE);
			}
			else
			{
				but.setVisibility(View.GONE);
			}
		}
		//pager滚动时调用的方法
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
			
		}
		//滚动状态改变时调用的方法
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magicwand_horse_race_lamp);
		DrabenoService.getInstance().appendActivity(MagicWandGuidance.this);
		System.out.println("打印內容");
		System.out.println("打印內容-----");
		// Only landing.png is checked, so all four banner files are fetched again only while that
		// one file is missing, for example after a failed first download.
		File file=new File(MagicWandApi.PICTURE+"/landing.png");
		if (!file.exists())
		{
			new Thread(new getTupian()).start();
		}
		// An empty or absent username marks a first-time user who gets the guide; any other value
		// skips it.
		SharedPreferences getID=getSharedPreferences("user", Context.MODE_APPEND);
		String username=getID.getString("username", "");
		 LinearLayout lyout=(LinearLayout) findViewById(R.id.magicwand_horse_race_lamp_view);
		 if ("".equals(username)) {
			 pager=(ViewPager)findViewById(R.id.magicwand_viewpager);
		        but=(Button) findViewById(R.id.magicwand_guidance_button);
			// ---------初始化Icon---------  
		        image = new ArrayList<ImageView>();
		       // ---------初始化底部指示器---------  
	        dots = new ArrayList<View>();   
	        dots.add(this.findViewById(R.id.dot_0));  
	        dots.add(this.findViewById(R.id.dot_1));  
	        dots.add(this.findViewById(R.id.dot_2));  
	        dots.add(this.findViewById(R.id.dot_3));
	        pager.setOnPageChangeListener(listener);
	        but.setOnClickListener(this);
	        // Four local drawables give four pages, matching the four dots and the last-page index
	        // 3 in the listener.
	        int[] lists=new int[]{R.drawable.guidance1,R.drawable.guidance2,R.drawable.guidance3,R.drawable.guidance4};
	        for (int i=0;i<lists.length;i++)
	        {
	        	WebImageView web=new WebImageView(MagicWandGuidance.this);
	        	web.setBackgroundResource(lists[i]);
	        	image.add(web);
	        }
	        Main_PaperAdapter madapter=new Main_PaperAdapter(image);
	        pager.setAdapter(madapter);
		}
		else
		{
			// The guide area is hidden, and the thread waits three seconds off the UI thread
			// before posting SLEEP, which mHandler turns into the switch to the home screen.
			lyout.setVisibility(View.GONE);
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						mHandler.obtainMessage(SLEEP).sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	public void onResume() {  
		super.onResume();  
		MobclickAgent.onResume(this);
	}
	public void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this);
	} 
	@Override
	public void onClick(View v) {
		// Opens the main screen without finishing this one, so the guide stays on the back stack.
		Intent intent=new Intent(this,MagicWandMain.class);
		startActivity(intent);
	}
	
	/**
	 * Fetches guide image URLs sized 480x800. Only a state of 1 fills list with each item's
	 * imgurl1 and posts message 1; a network or JSON error is printed and nothing is posted.
	 */
	class getImage implements Runnable
	{
		@Override
		public void run() {
			String str="http://api.appservice.example/index.php/index/getStartNavPic?sort=startnav&width=480&height=800";
			JSONObject jsonObject;
			int state;
			try {
				jsonObject = MagicWandHttpClient.get(str);
				state=jsonObject.getInt("state");
				Log.i("name  state===>"+state+"===str============>"+str);
				 if (state==1){
				JSONArray jArray=jsonObject.getJSONArray("data");
				int count=jArray.length();
				// The field is replaced rather than cleared, and the main thread reads it only
				// after message 1 arrives.
				list=new ArrayList<String>();
				for (int i=0;i<count;i++){
						JSONObject json=jArray.getJSONObject(i);
						String jsonObj=null;
						jsonObj=json.getString("imgurl1");
						list.add(jsonObj);
				}
				mHandler.obtainMessage(1).sendToTarget();
				}
			} catch (IOException | JSONException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Message 0 carries the four URLs from getTupian. In order they are saved as landing.png,
	 * senior.png, game.png and advertisement.png under MagicWandApi.PICTURE. The callbacks are
	 * empty, so progress, success and errors are not acted on.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
            	FinalHttp fh = new FinalHttp(); 
            	// This local hides the list field. It needs at least four entries, which getTupian
            	// always supplies.
            	List<String> list=(List<String>) msg.obj;
    			fh.download(list.get(0),
            			MagicWandApi.PICTURE+"/landing.png",
            			new AjaxCallBack<File>() {
            				@Override
            				public void onLoading(long count, long current) {

            				}

            				@Override
            				public void onSuccess(File t)
            				{

            				}
            			});
            	fh.download(list.get(1),
            			MagicWandApi.PICTURE+"/senior.png",
            			new AjaxCallBack<File>() {
            				@Override
            				public void onLoading(long count, long current) {

            				}

            				@Override
            				public void onSuccess(File t)
            				{

            				}
            			});
            	fh.download(list.get(2),
            			MagicWandApi.PICTURE+"/game.png",
            			new AjaxCallBack<File>() {
            				@Override
            				public void onLoading(long count, long current) {

            				}

            				@Override
            				public void onSuccess(File t)
            				{

            				}
            			});
            	fh.download(list.get(3),
            			MagicWandApi.PICTURE+"/advertisement.png",
            			new AjaxCallBack<File>() {
            				@Override
            				public void onLoading(long count, long current) {

            				}

            				@Override
            				public void onSuccess(File t)
            				{

            				}
            			});
                break;

            default:
                break;
            }
        };
    };
	/**
	 * Requests one banner for each sort value 1 to 4, sized to the screen width at height 80. It
	 * takes img_url1 from the first bannerpic entry of each reply and posts the four URLs to
	 * myHandler as message 0.
	 */
	class getTupian implements Runnable
	{
		@Override
		public void run() {
			// The default display width in pixels is sent to the server in each of the four URLs.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        	int width = wm.getDefaultDisplay().getWidth();
        	String str1="http://api.appservice.example/index.php/index/getBannerPic?sort=1&scale=3&count=1&height=80&width="+width;
            String str2="http://api.appservice.example/index.php/index/getBannerPic?sort=2&scale=3&count=1&height=80&width="+width;
            String str3="http://api.appservice.example/index.php/index/getBannerPic?sort=3&scale=3&count=1&height=80&width="+width;
            String str4="http://api.appservice.example/index.php/index/getBannerPic?sort=4&scale=3&count=1&height=80&width="+width;
			JSONObject jsonObject,jsonGuide,jsonSenior,jsonGame;
			int state;
			try {
				jsonObject = MagicWandHttpClient.get(str1);
				jsonGuide = MagicWandHttpClient.get(str2);
				jsonSenior = MagicWandHttpClient.get(str3);
				jsonGame = MagicWandHttpClient.get(str4);
				// Only the first reply's state is checked; a state of 0 means nothing is
				// downloaded.
				state=jsonObject.getInt("state");
	            if (state==0)
	            {
	            	String msg=jsonObject.getString("msg");
	            }
	            else
	            {
	            	// A missing key or an empty bannerpic array in any of the four replies throws
	            	// a JSONException, which is printed and stops the whole batch.
	            	JSONArray jArray=jsonObject.getJSONArray("bannerpic");
	            	JSONObject json=jArray.getJSONObject(0);
					String img1=null;
					img1=json.getString("img_url1");
					
					jArray=jsonGuide.getJSONArray("bannerpic");
	            	json=jArray.getJSONObject(0);
					String guide=null;
					guide=json.getString("img_url1");
					
					jArray=jsonSenior.getJSONArray("bannerpic");
	            	json=jArray.getJSONObject(0);
					String senior=null;
					senior=json.getString("img_url1");
					
					jArray=jsonGame.getJSONArray("bannerpic");
	            	json=jArray.getJSONObject(0);
					String game=null;
					game=json.getString("img_url1");
					List<String> list=new ArrayList<String>();
					list.add(img1);
					list.add(guide);
					list.add(senior);
					list.add(game);
					
					myHandler.obtainMessage(0,list).sendToTarget();
	            }
			} catch (IOException | JSONException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
}
