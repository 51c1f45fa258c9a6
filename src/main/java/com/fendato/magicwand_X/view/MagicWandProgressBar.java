package com.fendato.magicwand_X.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar: a grey ring that fills clockwise from the top with the progress (0 to
 * 100), and the percentage in its middle.
 */
public class MagicWandProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public MagicWandProgressBar(Context context) {
		this(context, null);
	}

	public MagicWandProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float ring = 3 * density;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ring;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x21, 0xa9, 0xe9));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
