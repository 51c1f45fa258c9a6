/*
 * A white panel for recording and replaying a voice clip: a talk button stacked over a play button
 * in the centre, an amplitude image and a time label above, and a hint label or a cancel/save row
 * at the bottom. _init creates every child and keeps it in a field, so the other methods use those
 * fields directly instead of looking them up. startOrEndVoice switches the layout between idle,
 * recording, invalid recording, the post-recording save row and play/stop states. Callers attach
 * their touch and click handlers through the three setter methods at the end.
 */
package com.drabeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.R;

/**
 * @Title: VoiceToolWidget2.java
 * @Description: 语音
 */

public class VoiceToolWidget2 extends RelativeLayout {
	/** 说话按钮 */
	private Button ButtonVoice;
	/** 音频播放器按钮 */
	private Button ButtonVoicePlay;

	/** 自定义取消按钮 */
	private TextView tvCannel;

	/** 自定义保存按钮 */
	private TextView tvSave;

	/** 振幅指示图 */
	private ImageView imageViewAmplitude;

	/** 长按开始录音 */
	private TextView tvBottomHint;

	/** 音频时长 */
	private TextView TextViewTimeLength;
	/** 音频保存取消栏 */
	private LinearLayout ll_bottom_menu;

	/* 屏幕信息 */
	private static DisplayMetrics dm;

	// 构造方法1
	public VoiceToolWidget2(Context context) {
		super(context);
		_init();
	}

	// 构造方法2
	public VoiceToolWidget2(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}

	// 构造方法3
	public VoiceToolWidget2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init();
	}

	/**
	 * @Title: VoiceToolWidget2.java
	 * @Description: 设置音频振幅
	 * @param voiceAmplitudeImg
	 *            振幅等级 1-5，其他值显示等级1
	 * @return return void
	 */
	public void setVoiceAmplitude(int voiceAmplitudeImg) {
		// Levels outside 1 to 5, such as 0 or 9, keep the voice_1 default.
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
		imageViewAmplitude.setImageResource(voice_img);
	}

	/**
	 * @Title: VoiceToolWidget2.java
	 * @Description: 切换录音状态，不显示保存栏
	 * @param status
	 *            见 startOrEndVoice(int, boolean)
	 * @return return void
	 */
	public void startOrEndVoice(int status) {
		// Passing false means a finished recording (status 0) returns to the idle layout instead
		// of showing the save row.
		startOrEndVoice(status, false);
	}

	/**
	 * @Title: VoiceToolWidget2.java
	 * @Description: 切换录音状态
	 * @param iskai
	 *            0 录音结束 1 录音中 2 录音无效 3 开始播放 4 停止播放
	 * @param defaultSave
	 *            录音结束时是否显示保存取消栏
	 * @return return void
	 */
	public void startOrEndVoice(int iskai, boolean defaultSave) {
		// Status 0 has two outcomes: with defaultSave it shows the cancel/save row and the play
		// button, and without it returns to the idle layout.
		if (iskai == 0) {
			if (defaultSave) {
				ll_bottom_menu.setVisibility(View.VISIBLE);
				// GONE removes the talk button that sits on top, which uncovers the play button in
				// the same centred spot; the play icon is reset to its start state.
				this.ButtonVoice.setVisibility(View.GONE);
				this.ButtonVoicePlay.setBackgroundResource(R.drawable.button_post_voice_start_select);
				this.ButtonVoicePlay.setVisibility(View.VISIBLE);
			} else {
				defaultShow();
			}
		} else if (iskai == 1) {// 录音中
			// While recording, the time and amplitude appear and the hint is removed; neither
			// button is changed.
			TextViewTimeLength.setVisibility(View.VISIBLE);
			imageViewAmplitude.setVisibility(View.VISIBLE);
			tvBottomHint.setVisibility(View.GONE);
		} else if (iskai == 2) {// 录音无效
			// Unlike status 0 without a save row, this also resets the time label to 00:00.
			defaultShow();
			setVoiceTimelength("00:00");
		} else if (iskai == 3) {// 录音开始播放
			// States 3 and 4 only swap the play button's image between stop and start; values
			// outside 0 to 4 change nothing.
			this.ButtonVoicePlay.setBackgroundResource(R.drawable.post_voice_stop);
		} else if (iskai == 4) {// 录音停止播放
			this.ButtonVoicePlay.setBackgroundResource(R.drawable.button_post_voice_start_select);
		}
	}

	/**
	 * Restores the idle layout. ButtonVoicePlay keeps its visibility, but ButtonVoice sits on top
	 * of it.
	 */
	private void defaultShow() {
		// Hides the save row and shows the bottom hint again, so the hint and the row never appear
		// together after this call.
		TextViewTimeLength.setVisibility(View.INVISIBLE);
		imageViewAmplitude.setVisibility(View.INVISIBLE);
		ButtonVoice.setVisibility(View.VISIBLE);
		ll_bottom_menu.setVisibility(View.GONE);
		tvBottomHint.setVisibility(View.VISIBLE);
	}

	/**
	 * @Title: VoiceToolWidget2.java
	 * @Description: 设置音频时长
	 * @param timelength
	 *            音频时长，如01:00
	 * @return return void
	 */
	public void setVoiceTimelength(String timelength) {
		// Appending "" turns null into the text "null".
		TextViewTimeLength.setText(timelength + "");
	}

	/**
	 * @Title: VoiceToolWidget2.java
	 * @Description: 初始化View
	 * @return return void
	 */

	void _init() {

		// 设置背景色
		this.setBackgroundColor(getContext().getResources().getColor(R.color.white));

		// 获取屏幕密度
		dm = DimensionUtility.getDm(getContext());

		/* imageViewAmplitude;id = 1001 添加语音浮动层中语音振幅 */
		imageViewAmplitude = new ImageView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (10 * dm.density);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imageViewAmplitude.setLayoutParams(params);
		imageViewAmplitude.setBackgroundResource(R.drawable.voice_1);
		imageViewAmplitude.setVisibility(View.INVISIBLE);
		ImageView.ScaleType fitcenter = ImageView.ScaleType.CENTER_CROP;
		imageViewAmplitude.setScaleType(fitcenter);
		imageViewAmplitude.setId(1001);
		addView(imageViewAmplitude);

		/* TextViewTimeLength;id = 1002 添加语音浮动层中语音时长 */
		TextViewTimeLength = new TextView(getContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.topMargin = (int) (6 * dm.density);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		TextViewTimeLength.setLayoutParams(params1);
		TextViewTimeLength.setText("00:00");
		TextViewTimeLength.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		TextViewTimeLength.setTextColor(getContext().getResources().getColor(R.color.c707276));
		TextViewTimeLength.setId(1002);
		TextViewTimeLength.setVisibility(View.INVISIBLE);
		addView(TextViewTimeLength);

		/* Button;id = 1005 添加播放器按钮 */
		ButtonVoicePlay = new Button(getContext());
		// Both buttons are 85 dp squares centred in the panel, so they occupy the same area; the
		// talk button is added after this one and is therefore drawn over it.
		RelativeLayout.LayoutParams paramsVoicePlay = new RelativeLayout.LayoutParams((int) (85 * dm.density),
				(int) (85 * dm.density));
		paramsVoicePlay.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsVoicePlay.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ButtonVoicePlay.setLayoutParams(paramsVoicePlay);
		ButtonVoicePlay.setBackgroundResource(R.drawable.button_post_voice_start_select);
		ButtonVoicePlay.setVisibility(View.VISIBLE);
		ButtonVoicePlay.setId(1005);
		addView(ButtonVoicePlay);

		/* Button;id = 1004 添加点击说话按钮图标 */
		ButtonVoice = new Button(getContext());
		RelativeLayout.LayoutParams paramsVoice = new RelativeLayout.LayoutParams((int) (85 * dm.density),
				(int) (85 * dm.density));
		paramsVoice.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsVoice.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ButtonVoice.setLayoutParams(paramsVoice);
		ButtonVoice.setBackgroundResource(R.drawable.button_post_voice_select);
		ButtonVoice.setVisibility(View.VISIBLE);
		ButtonVoice.setId(1004);
		addView(ButtonVoice);
		/*-------底部处理初始化--------*/
		//线性布局
		ll_bottom_menu = new LinearLayout(getContext());
		ll_bottom_menu.setOrientation(LinearLayout.HORIZONTAL);
		// Starts hidden; only startOrEndVoice(0, true) makes it visible, and defaultShow hides it
		// again.
		ll_bottom_menu.setVisibility(View.GONE);
		ll_bottom_menu.setBackgroundResource(R.drawable.item_background_line);
		RelativeLayout.LayoutParams paramsLinearLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (40 * dm.density));
		paramsLinearLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsLinearLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		ll_bottom_menu.setLayoutParams(paramsLinearLayout);
		addView(ll_bottom_menu);
		//线性布局左侧取消按钮
		tvCannel = new TextView(getContext());
		LinearLayout.LayoutParams params_child = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params_child.gravity = Gravity.CENTER;
		// One raw pixel, not scaled by density, leaves a strip of the row's own background above
		// each half.
		params_child.topMargin = 1;
		tvCannel.setLayoutParams(params_child);
		tvCannel.setGravity(Gravity.CENTER);
		tvCannel.setText("取消");
		tvCannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvCannel.setBackgroundResource(R.drawable.item_select_click2);
		tvCannel.setTextColor(getContext().getResources().getColor(R.color.c3385FF));
		// These ids sit outside the 1001–1006 range used by the panel's direct children, so they
		// do not clash with them.
		tvCannel.setId(10001);
		ll_bottom_menu.addView(tvCannel);
		//线性布局右侧保存按钮
		tvSave = new TextView(getContext());
		LinearLayout.LayoutParams params_child1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params_child1.gravity = Gravity.CENTER;
		params_child1.topMargin = 1;
		tvSave.setLayoutParams(params_child1);
		tvSave.setGravity(Gravity.CENTER);
		tvSave.setText("保存");
		tvSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvSave.setBackgroundResource(R.drawable.item_select_push2);
		tvSave.setTextColor(getContext().getResources().getColor(R.color.c3385FF));
		tvSave.setId(10002);
		ll_bottom_menu.addView(tvSave);
		/* tvBottomHint;id = 1003 添加长按录音提示 */
		tvBottomHint = new TextView(getContext());
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params12.bottomMargin = (int) (6 * dm.density);
		params12.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tvBottomHint.setLayoutParams(params12);
		tvBottomHint.setText("长按开始录音");
		tvBottomHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvBottomHint.setTextColor(getContext().getResources().getColor(R.color.c707276));
		tvBottomHint.setId(1003);
		addView(tvBottomHint);
	}

	public void setTalkOnTouchListener(OnTouchListener onTouchListener) {
		// Works only after construction, because _init creates the button; the handler receives
		// the talk button's touch events, which is how press-and-hold recording is detected.
		ButtonVoice.setOnTouchListener(onTouchListener);
	}

	public void setVoicePlayListener(OnClickListener onClicklistener) {
		// The play button is reachable only while the talk button is GONE, which happens in status
		// 0 with defaultSave.
		ButtonVoicePlay.setOnClickListener(onClicklistener);
	}

	public void setCannelOnListener(OnClickListener onClicklistener) {
		// Only the cancel half gets a handler from this class.
		tvCannel.setOnClickListener(onClicklistener);
	}
}
