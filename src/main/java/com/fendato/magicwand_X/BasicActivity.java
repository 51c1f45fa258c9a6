package com.fendato.magicwand_X;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.drabeno.util.ClickSpanUtil;
import com.drabeno.util.ToastMakeText;
import com.fendato.magicwand_X.service.DrabenoService;

import java.util.regex.Pattern;

/**
 * The app's screens: a title bar with a back button (ib_back) and a title (tv_title), and toasts. Each
 * joins the list of open screens that DrabenoService.exitApp closes.
 */
public class BasicActivity extends Activity {

	protected Activity _this = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in the list that DrabenoService.exitApp closes on logout and on a change of channel.
		DrabenoService.getInstance().appendActivity(this);
	}

	public void setBack(View.OnClickListener listener) {
		View back = findViewById(R.id.ib_back);
		if (back != null) {
			back.setOnClickListener(listener);
		}
	}

	public void setTitle(String title) {
		super.setTitle(title);
		View tv_title = findViewById(R.id.tv_title);
		if (tv_title instanceof TextView) {
			((TextView) tv_title).setText(title);
		}
	}

	public void toast(String msg) {
		new ToastMakeText(this).toast(msg);
	}

	/** Called from onResume by screens that play voice clips; nothing is held across it yet. */
	public void register() {
	}

	/** The pair of register, from onPause. */
	public void unRegister() {
	}

	public SpannableString setKeywordClickable(TextView textView, SpannableString text, Pattern pattern, int colorRes,
			ClickSpanUtil.OnSpanClickListener listener) {
		return ClickSpanUtil.setKeywordClickable(textView, text, pattern, colorRes, listener);
	}
}
