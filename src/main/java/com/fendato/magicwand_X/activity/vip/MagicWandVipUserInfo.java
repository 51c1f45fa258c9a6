/*
 * An Android screen that shows the signed-in user's profile read-only from the app-wide
 * SharedPreferences, then switches the same activity into an edit layout when the header button is
 * tapped. In edit mode, five text areas are capped at 50 characters with a live counter, and sex
 * and birthday are picked through a dialog and date wheels. Submitting validates the nickname and
 * email, posts every field to the server, and on success writes the edited values back into
 * SharedPreferences before rebuilding the read-only layout. Both layouts use the same view IDs, so
 * the widget fields are reassigned each time the content view changes.
 */
package com.fendato.magicwand_X.activity.vip;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DateUtils;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.StringUtil;
import com.drabeno.widget.GroupItemWidgetEditText;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.YMDialog;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.NumericWheelAdapter;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.view.OnWheelChangedListener;
import com.fendato.magicwand_X.view.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Switches between two content views: _initView builds the read-only profile and _initViewUpdate
 * builds the edit form; a successful _submitData returns to _initView.
 */
public class MagicWandVipUserInfo extends BasicActivity {

	
	/**
	 * Read-only rows filled by _initView; birthday and sex are also reused by the edit layout
	 * under the same IDs.
	 */
	public GroupItemWidgetUserinfo rl_user_info_nickname;
	public GroupItemWidgetUserinfo rl_user_info_birthday;
	public GroupItemWidgetUserinfo rl_user_info_sex;
	public GroupItemWidgetUserinfo rl_user_info_mail;
	public GroupItemWidgetUserinfo rl_user_info_hometown;
	public GroupItemWidgetUserinfo rl_user_info_city;
	public GroupItemWidgetUserinfo rl_user_info_introduce;
	public GroupItemWidgetUserinfo rl_user_info_look_book;
	public GroupItemWidgetUserinfo rl_user_info_like_sport;
	public GroupItemWidgetUserinfo rl_user_info_like_quotes;
	public GroupItemWidgetUserinfo rl_user_info_movie;
	/**
	 * Multi-line inputs and their counters exist only after _initViewUpdate has run, and
	 * _submitData and its success callback read them.
	 */
	private EditText et_like_book_content;

	private EditText et_movie_content;

	private TextView tv_like_book_lenght_hint;

	private TextView tv_movie_lenght_hint;

	private EditText et_like_quotes_content;

	private TextView tv_like_quotes_lenght_hint;

	private EditText et_sport_content;

	private TextView tv_sport_lenght_hint;

	private EditText et_inter;

	private TextView tv_introduce_lenght_hint;
	
	private String sex = "0"; //0男，1女

	/**
	 * Single-line edit rows set up in _initViewUpdate; their getDesVal values are what _submitData
	 * sends and later stores.
	 */
	public GroupItemWidgetEditText rl_user_info_nickname_ed;

	public GroupItemWidgetEditText rl_user_info_mail_ed;

	public GroupItemWidgetEditText rl_user_info_hometown_ed;

	public GroupItemWidgetEditText rl_user_info_city_ed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate already runs on the UI thread, so runOnUiThread runs _initView at once rather
		// than queueing it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_initView();
			}
		});

	}
	
	
	/**
	 * Replaces the whole content view, which also throws away any edit-mode widgets; it is called
	 * both at start-up and after a successful update.
	 */
	private void _initView(){
		
		setContentView(R.layout.magicwand_vip_user_info);
		final TextView tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		setTitle("个人资料");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("修改");
		tv_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_initViewUpdate();
					}
				});
				
			}
		});
		
		
		rl_user_info_nickname = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_nickname);
		// Missing or empty values show the placeholder text instead of a blank row; the same
		// pattern repeats for most rows below.
		rl_user_info_nickname.setImageArr(false).setDesVal((FieldVal.value(MagicWandApplication.sp.getString("ub_nickname", ""))).equals("")?"未填写":MagicWandApplication.sp.getString("ub_nickname", ""));
		
		rl_user_info_birthday = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_birthday);
		// Clearing the click listener keeps birthday and sex inert here, because the edit layout
		// attaches pickers to rows with the same IDs.
		rl_user_info_birthday.setImageArr(false).setDesVal(MagicWandApplication.sp.getString("ub_birthday", "")).setOnClickListener(null);
		
		rl_user_info_sex = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_sex);
		// Any stored value other than 男, including a missing one, is shown as 女.
		rl_user_info_sex.setImageArr(false).setDesVal((MagicWandApplication.sp.getString("ub_sex", "")).equals("男")?"男":"女").setOnClickListener(null);
		
		
		rl_user_info_mail = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_mail);
		String mail = MagicWandApplication.sp.getString("ub_mail", "");
		rl_user_info_mail.setImageArr(false).setDesVal(FieldVal.value(mail).equals("")?"未绑定":mail);
		
		
		rl_user_info_hometown = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_hometown);
		// These keys default to the placeholder text when absent, and an empty stored value is
		// mapped to the placeholder as well.
		rl_user_info_hometown.setImageArr(false).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_hometown", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_hometown", "未填写"));
		
		
		rl_user_info_city = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_city);
		rl_user_info_city.setImageArr(false).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_nowcity", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_nowcity", "未填写"));

		rl_user_info_introduce = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_introduce);
		rl_user_info_introduce.setImageArr(false).setDes("自我描述",145).setDesVal((FieldVal.value(MagicWandApplication.sp.getString("mp_myintro", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_myintro", "未填写")),19);
		
		rl_user_info_look_book = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_look_book);
		rl_user_info_look_book.setImageArr(false).setDes("爱看的书",145).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_likebook", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_likebook", "未填写"),19);
		
		
		rl_user_info_like_sport = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_like_sport);
		rl_user_info_like_sport.setImageArr(false).setDes("喜欢的运动",145).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_likesports", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_likesports", "未填写"),19);
		
		rl_user_info_like_quotes = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_like_quotes);
		rl_user_info_like_quotes.setImageArr(false).setDes("最喜欢的一句话",145).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_likeword", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_likeword", "未填写"),19);
		
		rl_user_info_movie = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_movie);
		rl_user_info_movie.setImageArr(false).setDes("喜欢的电影、电视剧",145).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_likefilm", "未填写")).equals("")?"未填写":MagicWandApplication.sp.getString("mp_likefilm", "未填写"),19);
		
		
	}
	
	
	/**
	 * Builds the edit form from the same preference keys, with empty strings as defaults instead
	 * of placeholders, so fields start blank when nothing is stored.
	 */
	private void _initViewUpdate(){
		setContentView(R.layout.magicwand_vip_user_info_update);
		final TextView tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		setTitle("个人资料");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("更新");
		// In edit mode the header button sends the form instead of opening the editor again.
		tv_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_submitData();
			}
		});
		
		
		rl_user_info_nickname_ed = (GroupItemWidgetEditText) findViewById(R.id.rl_user_info_nickname);
		rl_user_info_nickname_ed.setImageArr(false).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("ub_nickname", "")));
		
		rl_user_info_birthday = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_birthday);
		rl_user_info_birthday.setDes("生日",90).setDesVal(MagicWandApplication.sp.getString("ub_birthday", ""),19);
		rl_user_info_birthday.setOnClickListener(onClickListenerBirthday);
		
		rl_user_info_sex = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_sex);
		// Seeds the sex code from the stored text so that submitting without opening the picker
		// resends the current value: 男 becomes 0 and anything else becomes 1.
		sex = (MagicWandApplication.sp.getString("ub_sex", "")).equals("男")?"0":"1";
		rl_user_info_sex.setDes("性别",90).setDesVal((MagicWandApplication.sp.getString("ub_sex", "")).equals("男")?"男":"女",19);
		rl_user_info_sex.setOnClickListener(onClickListenerSex);
		
		rl_user_info_mail_ed = (GroupItemWidgetEditText) findViewById(R.id.rl_user_info_mail);
		String mail = MagicWandApplication.sp.getString("ub_mail", "");
		rl_user_info_mail_ed.setImageArr(false).setDesVal(FieldVal.value(mail));
		
		
		rl_user_info_hometown_ed = (GroupItemWidgetEditText) findViewById(R.id.rl_user_info_hometown);
		rl_user_info_hometown_ed.setImageArr(false).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_hometown", "")));
		
		
		rl_user_info_city_ed = (GroupItemWidgetEditText) findViewById(R.id.rl_user_info_city);
		rl_user_info_city_ed.setImageArr(false).setDesVal(FieldVal.value(MagicWandApplication.sp.getString("mp_nowcity", "")));

		
		et_inter = (EditText) findViewById(R.id.et_inter);
		tv_introduce_lenght_hint = (TextView) findViewById(R.id.tv_introduce_lenght_hint);
		et_inter.setText(FieldVal.value(MagicWandApplication.sp.getString("mp_myintro", "")));
		// Text is set before the counter is attached, so the initial count reflects the stored
		// length and the watcher does not fire for this first fill.
		_editInputVer(et_inter,tv_introduce_lenght_hint);
		
		et_like_book_content = (EditText) findViewById(R.id.et_like_book_content);
		tv_like_book_lenght_hint = (TextView) findViewById(R.id.tv_like_book_lenght_hint);
		et_like_book_content.setText(FieldVal.value(MagicWandApplication.sp.getString("mp_likebook", "")));
		_editInputVer(et_like_book_content, tv_like_book_lenght_hint);
		
		et_sport_content = (EditText) findViewById(R.id.et_sport_content);
		tv_sport_lenght_hint = (TextView) findViewById(R.id.tv_sport_lenght_hint);
		et_sport_content.setText(FieldVal.value(MagicWandApplication.sp.getString("mp_likesports", "")));
		_editInputVer(et_sport_content, tv_sport_lenght_hint);

		et_like_quotes_content = (EditText) findViewById(R.id.et_like_quotes_content);
		tv_like_quotes_lenght_hint = (TextView) findViewById(R.id.tv_like_quotes_lenght_hint);
		et_like_quotes_content.setText(FieldVal.value(MagicWandApplication.sp.getString("mp_likeword", "")));
		_editInputVer(et_like_quotes_content, tv_like_quotes_lenght_hint);
		
		et_movie_content = (EditText) findViewById(R.id.et_movie_content);
		tv_movie_lenght_hint = (TextView) findViewById(R.id.tv_movie_lenght_hint);
		et_movie_content.setText(FieldVal.value(MagicWandApplication.sp.getString("mp_likefilm", "")));
		_editInputVer(et_movie_content, tv_movie_lenght_hint);
	}
	
	/**
	 * 限制输入最多50个字符，并显示已输入长度
	 */
	private void _editInputVer(final EditText et,final TextView tv_hint){
		
		// Shows the current length in red over the fixed maximum, e.g. a stored intro of 12
		// characters shows 12/50.
		tv_hint.setText(Html.fromHtml("<font color='#F42300'>"+et.getText().length()+"</font>/50"));
		// Puts the cursor at the end of the prefilled text.
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {


			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				Editable editable = et.getText();

				int len = editable.length();

				// Over the limit, the text is cut to its first 50 characters. The setText call
				// fires this listener again with length 50, and that second pass updates the
				// counter to 50/50.
				if (len > 50) {
					// The cursor end is read before setText, which resets it, so it can be
					// restored afterwards.
					int selEndIndex = Selection.getSelectionEnd(editable);
					String newStr = editable.toString().substring(0,50);
					et.setText(newStr);
					editable = et.getText();
					int newLen = editable.length();
					// Clamps the saved cursor to the new length. For example, pasting to reach 52
					// characters with the cursor at 52 leaves it at 50.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
				}else{
					tv_hint.setText(Html.fromHtml("<font color='#F42300'>"+len+"</font>/50"));
				}
			}

			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * 上传更新信息
	 */
	protected void _submitData() {
		// Both checks must pass before anything is sent. A bad nickname stops here with a hint
		// toast, and a bad email stops after the parameters are built.
		RequestParams params = new RequestParams();
		
		String nicknameVal = rl_user_info_nickname_ed.getDesVal();
		if (!StringUtil.isNickname(nicknameVal)) {
			
			toast("2-16中文或者英文字符或数字");
		}else{
			params.put("ub_nickname",nicknameVal );
			// ub_birthday stays "0" until a date is confirmed in the picker, so an untouched
			// birthday is left out of the request.
			if (!ub_birthday.equals("0")) {
				params.put("ub_birthday", ub_birthday);
			}
			params.put("ub_mail", rl_user_info_mail_ed.getDesVal());
			params.put("ub_sex", sex);
			params.put("mp_hometown", rl_user_info_hometown_ed.getDesVal());
			params.put("mp_nowcity", rl_user_info_city_ed.getDesVal());
			// The multi-line inputs are passed as their Editable contents, while the success path
			// stores them as plain strings.
			params.put("mp_myintro", et_inter.getText());
			params.put("mp_likebook", et_like_book_content.getText());
			params.put("mp_likesports", et_sport_content.getText());
			params.put("mp_likeword", et_like_quotes_content.getText());
			params.put("mp_likefilm", et_movie_content.getText());
			
			if (!StringUtil.isEmail(rl_user_info_mail_ed.getDesVal())) {
				
				toast("邮箱格式不正确");
			}else{
				// The loading dialog stays open until one of the two callbacks closes it.
				DrabenoAlertDialog.loadDialog(_this);
				UserManage.getInstance().newUpdateUserInfo(params, new DrabenoManager_I.OnAsynUpdateListener() {
					
					// On failure the form stays in edit mode with the user's input intact, and
					// only the server's message is shown.
					@Override
					public void OnAsynRequestFail(String errorCode, String errorMsg) {
						
						DrabenoAlertDialog.closeDialog();
						toast(errorMsg);
					}
					
					@Override
					public void onUpdateDone(String id) {
						toast("修改成功");
						DrabenoAlertDialog.closeDialog();
						// Stores the on-screen values instead of the request parameters, so
						// birthday is kept as the yyyy-MM-dd text and sex as 男 or 女, which is the
						// form both layouts read back.
						SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
						edit.putString("ub_nickname", rl_user_info_nickname_ed.getDesVal());
						edit.putString("ub_birthday", rl_user_info_birthday.getDesVal());
						edit.putString("ub_mail", rl_user_info_mail_ed.getDesVal());
						edit.putString("ub_sex", rl_user_info_sex.getDesVal());
						edit.putString("mp_hometown", rl_user_info_hometown_ed.getDesVal());
						edit.putString("mp_nowcity", rl_user_info_city_ed.getDesVal());
						edit.putString("mp_myintro", et_inter.getText().toString());
						edit.putString("mp_likebook", et_like_book_content.getText().toString());
						edit.putString("mp_likesports", et_sport_content.getText().toString());
						edit.putString("mp_likeword", et_like_quotes_content.getText().toString());
						edit.putString("mp_likefilm", et_movie_content.getText().toString());
						edit.commit();
						// Rebuilding the read-only view after commit makes it read the values just
						// saved.
						_this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								_initView();
							}
						});
					}
				});
			}
		}
		
	}
	
	/**
	 * Lets the user pick a sex with one button per choice. Each button updates both the visible
	 * text and the code that _submitData sends.
	 */
	View.OnClickListener onClickListenerSex = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The 3 passed with the activity is an argument to the dialog's constructor, whose
			// meaning is not visible here.
			final YMDialog ymsex = new YMDialog(_this,3);
			ymsex.setTitle("选择性别").setHintMsg(true, "")
			.setConfigButton("男", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ymsex.dismiss();
					rl_user_info_sex.setDesVal("男");
					sex = "0";
				}
			})
			.setCloseButton("女",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ymsex.dismiss();
					rl_user_info_sex.setDesVal("女");
					sex = "1";
				}
			});
		}
	};
	/**
	 * Holds the chosen birthday as Unix seconds in text form; "0" means no date has been confirmed
	 * since this instance was created.
	 */
	private String ub_birthday = "0";
	/**
	 * Builds a year, month and day wheel dialog that opens on today's date and keeps the day
	 * wheel's range matched to the chosen month and year.
	 */
	View.OnClickListener onClickListenerBirthday = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// Month numbers are kept as 1-based strings because Calendar.MONTH is 0-based; lookups
			// below add 1 and convert to text before checking these lists.
			String[] month_big = {"1", "3", "5", "7", "8", "10", "12"};
			String[] month_little = {"4", "6", "9", "11"};
			final List<String> list_big = Arrays.asList(month_big);
			final List<String> list_little = Arrays.asList(month_little);
			final Dialog dialog_sd = new Dialog(_this, R.style.dialog_load1);
			LayoutInflater inflater = LayoutInflater.from(_this);
			View views = inflater.inflate(R.layout.magicwand_time_layout_item, null);
			// 初始化 选择器
			final WheelView wv_year = (WheelView) views.findViewById(R.id.year);
			// The year wheel spans START_YEAR to the current year, so index 0 is 1500 and a year Y
			// sits at index Y minus 1500.
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
			wv_year.setCyclic(true);
			wv_year.setLabel("年");
			wv_year.setCurrentItem(year - START_YEAR);
			final WheelView wv_month = (WheelView) views.findViewById(R.id.month);
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			wv_month.setCyclic(true);
			wv_month.setLabel("月");
			// Calendar.MONTH is 0-based, which matches the wheel index of the 1 to 12 adapter
			// directly.
			wv_month.setCurrentItem(month);
			final WheelView wv_day = (WheelView) views.findViewById(R.id.day);
			wv_day.setCyclic(true);
			// The day range is chosen by month length, and February uses the Gregorian leap rule:
			// 1600 is divisible by 400 and gets 29 days, while 1700 is divisible by 100 but not
			// 400 and gets 28.
			if (list_big.contains(String.valueOf((month + 1)))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));// 采用相同的办法获取当前月份天数；
			} else if (list_little.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				} else {
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
			wv_day.setLabel("日");
			wv_day.setCurrentItem(day - 1);

			// When the year changes, only February's length can differ, but the adapter is rebuilt
			// for every month using the newly selected year.
			OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Converts the wheel index back to a calendar year, e.g. index 100 becomes
					// 1600.
					int year_num = newValue + START_YEAR;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf((wv_month.getCurrentItem() + 1)))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};
			// When the month changes, the day range is recomputed, with the year taken from the
			// year wheel's current position.
			OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int month_num = newValue + 1;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};
			// The listeners are added after the initial setCurrentItem calls, so they only react
			// to later user scrolling.
			wv_year.addChangingListener(wheelListener_year);
			wv_month.addChangingListener(wheelListener_month);

			// The same text size is written to each wheel's TEXT_SIZE field so all three wheels
			// match.
			int textSize = 20;
			wv_day.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_year.TEXT_SIZE = textSize;

			Button btn_sure = (Button) views.findViewById(R.id.btn_datetime_sure);
			Button btn_cancel = (Button) views.findViewById(R.id.btn_datetime_cancel);
			// 确定
			btn_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The 00 pattern zero-pads month and day, e.g. month index 1 and day index 4
					// in 1600 give 1600-02-05.
					String parten = "00";
					DecimalFormat decimal = new DecimalFormat(parten);

					String dates = (wv_year.getCurrentItem() + START_YEAR) + "-" + decimal.format((wv_month.getCurrentItem() + 1)) + "-"
							+ decimal.format((wv_day.getCurrentItem() + 1));
					rl_user_info_birthday.setDesVal(dates);
					// The formatted text is parsed back to epoch milliseconds and divided by 1000
					// to get the seconds value sent as ub_birthday.
					long time = DateUtils.getTimeStamp(dates, "yyyy-MM-dd")/1000L;
					
					ub_birthday = String.valueOf(time);
					dialog_sd.dismiss();
				}
			});
			// 关闭
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog_sd.dismiss();
				}
			});
			// The dialog only gets its layout here, after all wheels and buttons are wired.
			dialog_sd.setContentView(views);
			dialog_sd.show();
		}
	};
	/**
	 * END_YEAR is read once when the class is initialized, so the year wheel's upper bound is that
	 * year for as long as the class stays loaded.
	 */
	private static int START_YEAR = 1500, END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
		
}
