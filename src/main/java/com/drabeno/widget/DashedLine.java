/*
 * Builds one stroke paint in the constructor, scaled by screen density, and reuses it on every
 * draw, where onDraw only works out the line between the paddings.
 */
package com.drabeno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal dashed line across the view's width, drawn at its vertical middle.
 */
public class DashedLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashedLine(Context context) {
		this(context, null);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(density);
		// The dash pattern is in pixels. On a screen of density 2 it is an 8 px dash and a 6 px
		// gap, with the 2 px stroke set just above.
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The height is halved as a float, so an odd height of 15 puts the line at 7.5 rather than
		// 7.
		float y = getHeight() / 2f;
		canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
	}
}
