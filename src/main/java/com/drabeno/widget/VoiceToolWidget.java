/*
 * A white panel of press-to-talk recording controls built entirely in code: an amplitude image
 * (1001), an elapsed-time label (1002), a hint label (1003), the talk button image (1004), a thin
 * separator (1006) and a delete image (1005) to its right. Callers drive it by calling
 * setVoiceTalk, setVoiceDel, setVoiceAmplitude, setVoiceTimelength and startOrEndVoice, which look
 * children up by these ids. getVoiceTalk and getVoiceDel hit-test a finger against circles whose
 * centres come from the screen size saved in static fields. Those fields are shared by every
 * instance and are rewritten by each construction.
 */
package com.drabeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.R;

/**
 * @Title: VoiceToolWidget.java
 * @Description: 发话题中音频工具UI
 */
public class VoiceToolWidget extends RelativeLayout {

	/* 点击说话按钮图标 */
	private ImageView ivvoiceImg;

	/* 屏幕信息 */
	private static DisplayMetrics dm;
	/**
	 * Static, so every instance shares them and the most recently constructed widget's _init sets
	 * them; both hit-test methods read them, so they are only valid after at least one instance
	 * exists.
	 */
	private static int width = 0;
	private static int height = 0;

	/* 删除按钮图标 */
	private ImageView ivvoiceDelImg;

	/* 音频振幅图标 */
	private ImageView ivvoiceAmplitudeImg;

	/* 音频时长 */
	private TextView tvtimelength;

	// 构造方法1
	public VoiceToolWidget(Context context) {
		super(context);
		_init();
	}

	// 构造方法2
	public VoiceToolWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}

	// 构造方法3
	public VoiceToolWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init();
	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 设置音频振幅
	 * @param voiceAmplitudeImg
	 *            振幅等级 1-5，其他值显示等级1
	 * @return return void
	 */
	public void setVoiceAmplitude(int voiceAmplitudeImg) {
		// The amplitude view is looked up by id on each call; any level outside 1 to 5, for
		// example 0 or 7, falls to the default branch and keeps voice_1.
		ivvoiceAmplitudeImg = (ImageView) findViewById(1001);
		int voice_img = R.drawable.voice_1;
		switch (voiceAmplitudeImg) {
		case 1:
			voice_img = R.drawable.voice_1;
			break;
		case 2:
			voice_img = R.drawable.voice_2;
			break;
		case 3:
			voice_img = R.drawable.voice_3;
			break;
		case 4:
			voice_img = R.drawable.voice_4;
			break;
		case 5:
			voice_img = R.drawable.voice_5;
			break;
		default:
			break;
		}
		ivvoiceAmplitudeImg.setImageResource(voice_img);
	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 开始录音或者结束录音
	 * @param iskai
	 *            0 未录音，隐藏录音控件；其他值 录音中，显示录音控件
	 * @return return void
	 */
	public void startOrEndVoice(int iskai) {
		View line = findViewById(1006);
		TextView tv_curr_state = (TextView) findViewById(1003);

		// Fields are looked up once and then reused on later calls, while the separator and the
		// state label above are looked up on every call.
		if (tvtimelength == null)
			tvtimelength = (TextView) findViewById(1002);
		if (ivvoiceAmplitudeImg == null)
			ivvoiceAmplitudeImg = (ImageView) findViewById(1001);
		if (ivvoiceDelImg == null)
			ivvoiceDelImg = (ImageView) findViewById(1005);
		// Only 0 hides the controls and restores the press-to-talk hint; any other value,
		// including negatives, shows the time, amplitude, delete icon and separator and switches
		// the hint to the swipe-right-to-delete text.
		if (iskai == 0) {
			tvtimelength.setVisibility(View.INVISIBLE);
			ivvoiceAmplitudeImg.setVisibility(View.INVISIBLE);
			ivvoiceDelImg.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
			tv_curr_state.setText("按住说话");
		} else {
			tvtimelength.setVisibility(View.VISIBLE);
			ivvoiceAmplitudeImg.setVisibility(View.VISIBLE);
			ivvoiceDelImg.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tv_curr_state.setText("右滑删除");
		}
	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 设置音频时长
	 * @param timelength
	 *            音频时长，如01:00
	 * @return return void
	 */
	public void setVoiceTimelength(String timelength) {
		// Appending "" turns a null argument into the text "null" instead of failing.
		tvtimelength = (TextView) findViewById(1002);
		tvtimelength.setText(timelength + "");
	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 设置点击说话按钮图标
	 * @param voiceimg
	 *            0 默认，其他值 按下
	 * @return return void
	 */
	public void setVoiceTalk(int voiceimg) {
		ivvoiceImg = (ImageView) findViewById(1004);
		// Only 0 selects the normal image; every other value selects the pressed image.
		ivvoiceImg.setImageResource(voiceimg == 0 ? R.drawable.voice_nor : R.drawable.voice_push);
	}

	public void setVoiceDel(int voicedelimg) {
		ivvoiceDelImg = (ImageView) findViewById(1005);
		// Same rule as the talk button: 0 gives the normal delete image, any other value gives the
		// pressed one.
		ivvoiceDelImg.setImageResource(voicedelimg == 0 ? R.drawable.voice_del_nor : R.drawable.voice_del_push);

	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 初始化View
	 * @return return void
	 */

	void _init() {

		// 设置背景色
		this.setBackgroundColor(getContext().getResources().getColor(R.color.white));

		// 获取屏幕密度
		dm = DimensionUtility.getDm(getContext());
		// These are the whole screen's pixel dimensions, not this widget's size, and the hit tests
		// assume the widget sits at the bottom of the screen.
		width = dm.widthPixels;
		height = dm.heightPixels;
		/* iv;id = 1001 添加语音浮动层中语音振幅 */
		ImageView iv = new ImageView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Margins are given in dp and multiplied by density, then truncated by the int cast; at
		// density 2, 10 becomes 20 px.
		params.topMargin = (int) (10 * dm.density);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iv.setLayoutParams(params);
		iv.setBackgroundResource(R.drawable.voice_1);
		iv.setVisibility(View.INVISIBLE);
		ImageView.ScaleType fitcenter = ImageView.ScaleType.CENTER_CROP;
		iv.setScaleType(fitcenter);
		iv.setId(1001);
		addView(iv);

		/* tv;id = 1002 添加语音浮动层中语音时长 */
		TextView tv = new TextView(getContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.topMargin = (int) (6 * dm.density);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tv.setLayoutParams(params1);
		tv.setText("00:00");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(getContext().getResources().getColor(R.color.c707276));
		tv.setId(1002);
		tv.setVisibility(View.INVISIBLE);
		addView(tv);

		/* iv1;id = 1004 添加点击说话按钮图标 */
		ImageView iv1 = new ImageView(getContext());
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params11.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params11.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iv1.setLayoutParams(params11);
		iv1.setBackgroundResource(R.drawable.voice_nor);
		ImageView.ScaleType fitcenter1 = ImageView.ScaleType.CENTER_CROP;
		iv1.setScaleType(fitcenter1);
		iv1.setVisibility(View.VISIBLE);
		iv1.setId(1004);
		addView(iv1);

		/* v;id = 1006 添加隔开点击说话与删除的View */
		View v = new View(getContext());
		// The 45 dp width of this separator is one of the three distances summed for the delete
		// button's centre in getVoiceDel.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (45 * dm.density),
				(int) (1 * dm.density));
		params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// RIGHT_OF refers to the talk button by its numeric id, so the ids set here, the
		// findViewById lookups and the hit-test geometry must change together.
		params2.addRule(RelativeLayout.RIGHT_OF, 1004);
		v.setLayoutParams(params2);
		v.setBackgroundColor(getContext().getResources().getColor(R.color.cdadada));
		v.setVisibility(View.INVISIBLE);
		v.setId(1006);
		addView(v);

		/* iv2;id = 1005 添加删除按钮图标 */
		ImageView iv2 = new ImageView(getContext());
		RelativeLayout.LayoutParams params111 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params111.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params111.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Chained right of the separator, so the delete icon's horizontal position depends on the
		// talk icon's width plus the 45 dp line.
		params111.addRule(RelativeLayout.RIGHT_OF, 1006);
		iv2.setLayoutParams(params111);
		iv2.setVisibility(View.INVISIBLE);
		iv2.setBackgroundResource(R.drawable.voice_del_nor);
		ImageView.ScaleType fitcenter2 = ImageView.ScaleType.CENTER_CROP;
		iv2.setScaleType(fitcenter2);
		iv2.setId(1005);
		addView(iv2);

		/* tv1;id = 1003 添加点击说话提示 */
		TextView tv1 = new TextView(getContext());
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params12.bottomMargin = (int) (6 * dm.density);
		params12.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tv1.setLayoutParams(params12);
		tv1.setText("按住说话");
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv1.setTextColor(getContext().getResources().getColor(R.color.c707276));
		tv1.setId(1003);
		addView(tv1);
	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 点击说话按钮底色定位 注：true当前手指位置在点击说话内；false 反之
	 * @return return boolean
	 */
	public boolean getVoiceTalk(float x, float y) {
		// width / 2 is integer division before widening, so 1081 gives 540. The widget is taken to
		// fill the bottom 160 dp of the screen, and 160 * dm.density / 2 is 80 dp, its middle. At
		// density 2 and 1080x1920, the centre is (540, 1760) and the radius is 84 px.
		float TalkcircleX  = width / 2;
		float TalkcircleY  = height - 160 * dm.density / 2;
		float TalkR  = 42 * dm.density;
		// Moves the touch y from widget coordinates to screen coordinates by adding the widget's
		// assumed top edge; at density 2 and 1920 high, a local y of 80 becomes 1680, which is 80
		// px from the centre and so inside.
		y = y+ (height - 160 * dm.density);
		// Logs the centre and the converted touch point on every call, which may be many times
		// during a drag.
		Log.v("nhao","test=====ACTION_MOVE==TalkcircleX:"+TalkcircleX+"==TalkcircleY:"+TalkcircleY+"====x:"+x+"====y:"+y);
		double distance = Math.sqrt(Math.abs((TalkcircleX - x) *  (TalkcircleX - x)) + Math.abs((TalkcircleY - y) *  (TalkcircleY - y)));
		Log.v("nhao","test=====ACTION_MOVE==TalkR:"+TalkR+"==distance:"+distance);
		// The comparison is strict, so a point exactly on the circle counts as outside.
		return distance <  TalkR ? true : false;

	}

	/**
	 * @Title: VoiceToolWidget.java
	 * @Description: 删除按钮底色定位 注：true当前手指位置在删除按钮内；false 反之
	 * @return return boolean
	 */
	public boolean getVoiceDel(float x, float y) {
		float TalkR  = 42 * dm.density;
		// The centre x adds the talk button's 42 dp radius, the 45 dp separator and the delete
		// icon's 17 dp half-width to the screen midpoint; at density 2 that is 540 + 84 + 90 + 34
		// = 748.
		float TalkcircleX  = width / 2 + TalkR + 45 * dm.density + 17 * dm.density;
		float TalkcircleY  = height - 160 * dm.density / 2;
		y = y+ (height - 160 * dm.density);
		double distance = Math.sqrt(Math.abs((TalkcircleX - x) *  (TalkcircleX - x)) + Math.abs((TalkcircleY - y) *  (TalkcircleY - y)));
		// The delete target is a circle of 17 dp radius, 34 px at density 2, using the same
		// vertical centre and y conversion as the talk button.
		return distance <  17 * dm.density ? true : false;
	}
}
