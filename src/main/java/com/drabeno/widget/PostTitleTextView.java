/*
 * A horizontal row holding a bold, single-line, end-ellipsized title that stays the last child,
 * with optional status icons inserted before it. init builds the title in both constructors, and
 * addPostSign rebuilds the icons from a Post each time it is called.
 */
package com.drabeno.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.framework.xmpp.entity.Post;
import com.fendato.magicwand_X.R;

/**
 * 类描述：帖子标题及标识图标
 */
public class PostTitleTextView extends LinearLayout {

	private TextView tv;

	public PostTitleTextView(Context context) {
		super(context);
		init();
	}

	public PostTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		tv = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setTextColor(getResources().getColor(R.color.c000000));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		addView(tv);
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it through the resources.
	 */
	public void setTextColors(int color) {
		if (tv != null) {
			tv.setTextColor(getResources().getColor(color));
		}
	}

	public void setText(String str) {
		tv.setText(str);
	}

	public void addPostSign(Post post) {
		// Removes every child except the last one, the title, so repeated calls do not pile up
		// icons.
		if (getChildCount() > 1) {
			removeViews(0, getChildCount() - 1);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 8;
		if (post.pt_isdig > 0) {
			ImageView iv = new ImageView(getContext());
			Resource.setLayoutImage(iv, "sns_j", "src");
			addView(iv, 0, params);
		}
		// Each icon goes in at index 0, so later ones land further left: a post with both flags
		// shows the top icon, then the dig icon, then the title.
		if (post.pt_istop > 0) {
			ImageView iv = new ImageView(getContext());
			Resource.setLayoutImage(iv, "sns_d", "src");
			addView(iv, 0, params);
		}
		// The hot icon appears only when the post is not marked as top.
		if (post.pt_istop <= 0 && post.pt_ishot > 0) {
			ImageView iv = new ImageView(getContext());
			Resource.setLayoutImage(iv, "sns_hot", "src");
			addView(iv, 0, params);
		}
	}
}
