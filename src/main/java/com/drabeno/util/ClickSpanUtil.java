package com.drabeno.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickSpanUtil {

	public interface OnSpanClickListener {
		/** tag is the text of the span that was tapped. */
		void spanClickListener(Object tag);
	}

	/**
	 * Makes every match of the pattern a tappable span in the colour colorRes. The caller gives
	 * the TextView its LinkMovementMethod.
	 */
	@SuppressWarnings("deprecation")
	public static SpannableString setKeywordClickable(TextView textView, SpannableString text, Pattern pattern, int colorRes,
			final OnSpanClickListener listener) {
		final int color = textView.getResources().getColor(colorRes);
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			final String tag = m.group();
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					listener.spanClickListener(tag);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
}
