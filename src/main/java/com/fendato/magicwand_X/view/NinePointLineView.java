/*
 * Draws six numbered target points and lets the user trace a path through them with one finger,
 * timing each attempt. Point positions come from an int array in a shared map; initPoints converts
 * them from dp and places them relative to the view's bottom edge, and onMeasure calls it.
 * handlingEvent selects touched points, appends their ids to lockString and links each point to
 * the next through nextId; onDraw follows those links to draw lines, a line that tracks the
 * finger, and a bitmap for each point. Two complete 012345 traces are needed: the first shifts the
 * points and sets state to 100, and the second stores a result based on time and level, then
 * starts another activity.
 */
package com.fendato.magicwand_X.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.channel.MagicWandXiuGai;
import com.fendato.magicwand_X.data.MagicWandTestData;

import java.util.HashMap;

public class NinePointLineView extends View {

	int state = 1; // 1 为初始状态，完成一次连线后为 100

	Paint linePaint = new Paint(); // 连线线条的画笔
	Paint paint = new Paint();
	Paint whiteLinePaint = new Paint(); // 连线的第二层画笔
	Paint textPaint = new Paint(); // 提示文字画笔

	Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.circle); // 默认坐标点背景图
	/**
	 * Half-width of the unselected bitmap, used to centre it on the same spot as the selected
	 * bitmap.
	 */
	int defaultBitmapRadius = defaultBitmap.getWidth() / 2;

	Bitmap selectedBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.circle_red); // 选中的坐标点背景图
	/**
	 * The hit box and point centres use the selected bitmap width plus 5; for a 60 px bitmap the
	 * diameter is 65 and the radius 32, since integer division drops the half.
	 */
	int selectedBitmapDiameter = selectedBitmap.getWidth() + 5;
	int selectedBitmapRadius = selectedBitmapDiameter / 2;

	/**
	 * Index equals point id, which handlingEvent relies on when it turns a stored id character
	 * back into points[preId].
	 */
	PointInfo[] points = new PointInfo[6];
	PointInfo startPoint = null;

	int width;
	int height;

	boolean isUp = false;
	int[] coords = new int[] {};
	// 决定时间阈值的等级
	int level = -1;

	/**
	 * Read once, when the field is set; key "int" supplies level and key "list" supplies coords,
	 * which initPoints reads as six x,y pairs (indices 0–11).
	 */
	HashMap<String, Object> map = MagicWandTestData.getDian();
	// 手指移动时的坐标
	int moveX;
	int moveY;
	SharedPreferences.Editor edit;
	// 画线用时（毫秒）
	long time;
	// 存放已连接点的 id，主要用于看是否相连
	StringBuffer lockString = new StringBuffer();
	/** 开始画线的点坐标 */
	private int startX = 0;
	private int startY = 0;
	private Context context;
	long lon = 0;

	public NinePointLineView(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.BLUE);
		// The map must hold an Integer under "int" and an int[] under "list", or the cast or
		// unboxing throws.
		level = (Integer) map.get("int");
		coords = (int[]) map.get("list");
		edit = MagicWandApplication.sp.edit();
		initPaint();
	}

	public NinePointLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setBackgroundColor(Color.DKGRAY);
		level = (Integer) map.get("int");
		coords = (int[]) map.get("list");
		edit = MagicWandApplication.sp.edit();
		initPaint();
	}

	/**
	 * Decodes a fresh 16-bit ARGB_4444 copy of the resource on every call and returns null if
	 * decoding throws; drawNinePoint recycles each copy right after drawing it.
	 */
	public Bitmap bitmaps(int bg) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;// 表示16位位图
			options.inPurgeable = true;// 设置图片可以被回收
			options.inInputShareable = true;// 设置图片可以分享

			options.outHeight = 100;// 设置高
			options.outWidth = 100;
			bitmap = BitmapFactory.decodeResource(getResources(), bg, options);
		} catch (Exception e) {

		}
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes are stored for onDraw and touch handling; every measure pass with a non-zero size
		// rebuilds the points using state 1, the initial offset.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		// 预先初始化
		if (width != 0 && height != 0) {
			initPoints(points, 1, coords);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	
		// Centres the hint text by width bucket; for a width of 1080 it is drawn at x = (1080 −
		// 300) / 2 = 390, y = 80, and at 480 or less at x = (width − 180) / 2, y = 30.
		canvas.drawText(getResources().getString(R.string.planing),
				width<=480?(width - 180)/2:(width - 300) / 2, width<=480?30:80, textPaint);

		// 如果有选中的点，就绘制一条跟着手势移动的线
		if (moveX != 0 && moveY != 0 && startX != 0 && startY != 0) {
			drawLine(canvas, startX, startY, moveX, moveY);
		}

		// Draws a fixed guide path 0→1→…→5 with the grey paint beneath everything else; for i = 5,
		// j is clamped to 5, so the last segment has zero length.
		for (int i = 0; i < points.length; i++) {
			PointInfo temp = points[i];

			if (temp != null) {
				// 画线
				int startXs = temp.getCenterX();
				int startYs = temp.getCenterY();
				int j = i + 1;
				if (j > 5) {
					j = i;
				}
				PointInfo temp1 = points[j];

				int moveXs = temp1.getCenterX();
				int moveYs = temp1.getCenterY();

				canvas.drawLine(startXs, startYs, moveXs, moveYs, paint);
			}
		}

		drawNinePoint(canvas);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps this view receiving the MOVE and UP events of the same gesture.
		if (isUp) {
			finishDraw();
			return false;
		} else {
			handlingEvent(event);
			return true;
		}
	}

	/** 处理触屏事件 */
	private void handlingEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			try {
				// The start time is set only when zero, and reset only after a complete trace, so
				// timing runs from the first touch after the last success and includes failed
				// strokes.
				if (lon == 0) {
					lon = System.currentTimeMillis();
				}
			} catch (Exception e) {
				Toast.makeText(getContext(),
						"", Toast.LENGTH_LONG)
						.show();
			}

			int downX = (int) event.getX();
			int downY = (int) event.getY();

			// Picks the first point whose hit box contains the touch; it becomes startPoint, the
			// root from which drawEachLine follows the links.
			for (PointInfo temp : points) {
				if (temp.isInMyPlace(downX, downY)) {
					temp.setSelected(true);
					startPoint = temp;

					// * 开始画线
					startX = temp.getCenterX();
					startY = temp.getCenterY();
					lockString.append(temp.getId());
					break;
				}
			}
			// Redraws only a width-by-width square at the bottom of the view, where the points are
			// laid out.
			invalidate(0, height - width, width, height);
			break;
		case MotionEvent.ACTION_MOVE:

			moveX = (int) event.getX();
			moveY = (int) event.getY();

			for (PointInfo temp : points) {
				// Only unselected points join, and finishDraw clears selection on every release,
				// so within one stroke each id is appended at most once.
				if (temp.isInMyPlace(moveX, moveY) && temp.isNotSelected()) {

					temp.setSelected(true);

					// * 开始画线
					startX = temp.getCenterX();
					startY = temp.getCenterY();

					int len = lockString.length();
					if (len != 0) {
						// Subtracting 48 ('0') turns the last stored id character back into an
						// index, which works because ids are single digits 0–5; the previous point
						// is then linked to this one.
						int preId = lockString.charAt(len - 1) - 48;
						PointInfo preTemp = points[preId];
						preTemp.setNextId(temp.getId());
					}
					lockString.append(temp.getId());
					break;
				}
			}
			invalidate(0, height - width, width, height);
			break;
		case MotionEvent.ACTION_UP:
			moveY = 0;
			moveX = 0;
			startY = 0;
			startX = 0;
			finishDraw();
			invalidate();
			// Runs before the block below overwrites time, so time still holds the previous
			// complete attempt; the smaller of the two durations is kept.
			if (state == 100 && lockString.toString().equals("012345")) {
				long s = System.currentTimeMillis() - lon;
				if (s < time) {
					time = s;
				}
				// Levels 1, 3, 6, 8 and 15–20 allow 2000 ms, levels 2, 4, 5, 13 and 14 allow 2200
				// ms, and all others 1800 ms. For example, level 4 with a best time of 2100 ms
				// stores "2", and anything over the limit stores "1".
				switch (level) {

				case 1:
				case 3:
				case 6:
				case 8:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:

					if (time <= 2000) {
						edit.putString("", "2");
					} else {
						edit.putString("", "1");
					}

					break;
				case 2:
				case 4:
				case 5:
				case 13:
				case 14:

					if (time <= 2200) {
						edit.putString("", "2");
					} else {
						edit.putString("", "1");
					}

					break;
				default:
					if (time <= 1800) {
						edit.putString("", "2");
					} else {
						edit.putString("", "1");
					}
					break;
				}
				edit.commit();
				Intent intent = new Intent(getContext(), MagicWandXiuGai.class);
				getContext().startActivity(intent);
			}
			// Also runs after the block above on a second success, so time then becomes this
			// attempt's duration. The points are rebuilt with state 100, which moves each x by 99
			// px compared with state 1.
			if (lockString.toString().equals("012345")) {

				time = System.currentTimeMillis() - lon;
				lon = 0;
				state = 100;
				lockString.delete(0, lockString.length());
				initPoints(points, state, coords);

			}

			break;
		}
	}

	/** 结束画线 清空数据 重绘界面 */
	private void finishDraw() {
		// Setting nextId back to the point's own id removes every link, since hasNextId treats
		// nextId == id as no link.
		for (PointInfo temp : points) {
			temp.setSelected(false);
			temp.setNextId(temp.getId());
		}
		// A complete 012345 is kept so the ACTION_UP handler, which calls this first, can still
		// match it.
		if (!lockString.toString().equals("012345")) {
			lockString.delete(0, lockString.length());
		}

		isUp = false;
		invalidate();
	}

	// * 将dp转为px
	public int dip2px(Context context, float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel; at density 2.0, 12.3 dp gives
		// 25.1, which becomes 25.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// * 初始化点
	private void initPoints(PointInfo[] points, int state, int[] coords) {
		int len = points.length;
		int selectedSpacing = dip2px(context, width / 12);
		int y = 100;
		int selectedX = 5;
		int selectedY = height - width + selectedSpacing;
		// Indices 0–5 each have a case, so the starting values of selectedX and selectedY above
		// are always replaced.
		for (int i = 0; i < len; i++) {
			switch (i) {
			case 0:
				selectedX = dip2px(context, coords[0]);
				// Y is measured up from the bottom, with 100 px kept clear: height 1280, coords[1]
				// = 200 dp at density 2 gives 1280 − 400 − 100 = 780.
				selectedY = height - dip2px(context, coords[1]) - y;
				break;
			case 1:
				selectedX = dip2px(context, coords[2]);
				selectedY = height - dip2px(context, coords[3]) - y;
				break;
			case 2:
				selectedX = dip2px(context, coords[4]);
				selectedY = height - dip2px(context, coords[5]) - y;
				break;
			case 3:
				selectedX = dip2px(context, coords[6]);
				selectedY = height - dip2px(context, coords[7]) - y;
				break;
			case 4:
				selectedX = dip2px(context, coords[8]);
				selectedY = height - dip2px(context, coords[9]) - y;
				break;
			case 5:
				selectedX = dip2px(context, coords[10]);
				selectedY = height - dip2px(context, coords[11]) - y;
				break;
			}

			// Adds a horizontal shift that depends on state; for coords[0] = 50 dp at density 2, x
			// is 100 − 30 + 1 = 71 before a success and 170 after it.
			selectedX = selectedX - 30 + state;

			// Offsets the smaller unselected bitmap so both bitmaps share one centre.
			int defaultX = selectedX + selectedBitmapRadius - defaultBitmapRadius;
			int defaultY = selectedY + selectedBitmapRadius - defaultBitmapRadius;
			points[i] = new PointInfo(i, defaultX, defaultY, selectedX,
					selectedY);

		}

	}

	// * 初始化画笔
	private void initPaint() {
		initLinePaint(linePaint);
		initTextPaint(textPaint);
		initWhiteLinePaint(whiteLinePaint);
		initpaint(paint);
	}

	private void initpaint(Paint paint) {
		paint.setColor(0xffdfe2e4);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		// 设置前和后，线条样式
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	// * 初始化提示文字画笔
	@SuppressLint("ResourceAsColor") 
	private void initTextPaint(Paint paint) {
		textPaint.setTextSize(dip2px(context, 20));
		textPaint.setColor(getResources().getColor(R.color.white));
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.MONOSPACE);
	}

	// * 初始化画笔
	@SuppressLint("ResourceAsColor") 
	private void initLinePaint(Paint paint) {
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		// 设置前和后，线条样式
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	// * 设置第二层连线画笔
	private void initWhiteLinePaint(Paint paint) {
		paint.setColor(Color.parseColor(""));
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		// 设置前和后，线条样式
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	// * 画点和线

	private void drawNinePoint(Canvas canvas) {
		// Draws the traced links first, so the point bitmaps drawn below cover the line ends.
		if (startPoint != null) {
			drawEachLine(canvas, startPoint);
		}
		for (PointInfo pointInfo : points) {
			if (pointInfo != null) {
				Bitmap map = null;

				// Each id has its own drawable pair; a selected point is drawn at its selected
				// position and an unselected one at its default position, which places both on the
				// same centre.
				if (pointInfo.id == 0) {
					if (pointInfo.isSelected()) {
						map = bitmaps(R.drawable.circleo);
						// 第一个点处于选中状态

						canvas.drawBitmap(map, pointInfo.getSelectedX(),
								pointInfo.getSelectedY(), null);
					} else {
						// 第一个点处于未选中状态
						map = bitmaps(R.drawable.circle1);
						canvas.drawBitmap(map, pointInfo.getDefaultX(),
								pointInfo.getDefaultY(), null);
					}
					if (map != null && !map.isRecycled()) {
						map.recycle();
					}

				}

				if (pointInfo.id == 1) {
					if (pointInfo.isSelected()) {
						// 第二个点处于选中状态
						map = bitmaps(R.drawable.circlet);
						canvas.drawBitmap(map, pointInfo.getSelectedX(),
								pointInfo.getSelectedY(), null);
					} else {// 第二个点处于未选中状态
						map = bitmaps(R.drawable.circle2);
						canvas.drawBitmap(map, pointInfo.getDefaultX(),
								pointInfo.getDefaultY(), null);
					}

					if (map != null && !map.isRecycled()) {
						map.recycle();
					}
				}
				if (pointInfo.id == 2) {
					if (pointInfo.isSelected()) {
						// 第三个点处于选中状态
						map = bitmaps(R.drawable.circleth);
						canvas.drawBitmap(map, pointInfo.getSelectedX(),
								pointInfo.getSelectedY(), null);
					} else {// 第三个点处于未选中状态
						map = bitmaps(R.drawable.circle3);
						canvas.drawBitmap(map, pointInfo.getDefaultX(),
								pointInfo.getDefaultY(), null);
					}

					if (map != null && !map.isRecycled()) {
						map.recycle();
					}
				}
				if (pointInfo.id == 3) {
					if (pointInfo.isSelected()) {
						// 第四个点处于选中状态
						map = bitmaps(R.drawable.circlefo);
						canvas.drawBitmap(map, pointInfo.getSelectedX(),
								pointInfo.getSelectedY(), null);
					} else {// 第四个点处于未选中状态
						map = bitmaps(R.drawable.circle4);
						canvas.drawBitmap(map, pointInfo.getDefaultX(),
								pointInfo.getDefaultY(), null);
					}

					if (map != null && !map.isRecycled()) {
						map.recycle();
					}
				}

				if (pointInfo.id == 4) {
					if (pointInfo.isSelected()) {
						// 第五个点处于选中状态
						map = bitmaps(R.drawable.circlefi);
						canvas.drawBitmap(map, pointInfo.getSelectedX(),
								pointInfo.getSelectedY(), null);
					} else {// 第五个点处于未选中状态
						map = bitmaps(R.drawable.circle5);
						canvas.drawBitmap(map, pointInfo.getDefaultX(),
								pointInfo.getDefaultY(), null);
					}

					if (map != null && !map.isRecycled()) {
						map.recycle();
					}
				}
				if (pointInfo.id == 5) {
					if (pointInfo.isSelected()) {
						// 第六个点处于选中状态
						map = bitmaps(R.drawable.circlesi);
						canvas.drawBitmap(map, pointInfo.getSelectedX(),
								pointInfo.getSelectedY(), null);
					} else {// 第六个点处于未选中状态
						map = bitmaps(R.drawable.circle6);
						canvas.drawBitmap(map, pointInfo.getDefaultX(),
								pointInfo.getDefaultY(), null);
					}

					if (map != null && !map.isRecycled()) {
						map.recycle();
					}
				}

			}
		}
	}

	/**
	 * Recurses along nextId links from the given point and stops at a point with no link; links
	 * are made only to unselected points, so a chain cannot revisit a point within one stroke.
	 */
	private void drawEachLine(Canvas canvas, PointInfo point) {
		if (point.hasNextId()) {
			int n = point.getNextId();
			drawLine(canvas, point.getCenterX(), point.getCenterY(),
					points[n].getCenterX(), points[n].getCenterY());
			drawEachLine(canvas, points[n]);
		}

	}

	/**
	 * Strokes the same segment twice, the second paint over the first.
	 */
	private void drawLine(Canvas canvas, float startX, float startY,
			float stopX, float stopY) {
		canvas.drawLine(startX, startY, stopX, stopY, linePaint);
		canvas.drawLine(startX, startY, stopX, stopY, whiteLinePaint);
	}

	/**
	 * Holds one target's two bitmap positions, its selection flag and its outgoing link.
	 */
	private class PointInfo {
		private int id;
		private int defaultX;
		private int defaultY;
		private int selectedX;
		private int selectedY;
		private boolean selected;
		private int nextId;

		public boolean isSelected() {
			return selected;
		}

		public boolean isNotSelected() {
			return !isSelected();
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public PointInfo(int id, int defaultX, int defaultY, int selectedX,
				int selectedY) {
			this.id = id;
			this.nextId = id;
			this.defaultX = defaultX;
			this.defaultY = defaultY;
			this.selectedX = selectedX;
			this.selectedY = selectedY;
		}

		public int getId() {
			return id;
		}

		public int getDefaultX() {
			return defaultX;
		}

		public int getDefaultY() {
			return defaultY;
		}

		public int getSelectedX() {
			return selectedX;
		}

		public int getSelectedY() {
			return selectedY;
		}

		public int getCenterX() {
			return selectedX + selectedBitmapRadius;
		}

		public int getCenterY() {
			return selectedY + selectedBitmapRadius;
		}

		public boolean hasNextId() {
			return nextId != id;
		}

		public int getNextId() {
			return nextId;
		}

		public void setNextId(int nextId) {
			this.nextId = nextId;
		}

		/**
		 * Strict inequalities give an open square hit box of selectedBitmapDiameter; with
		 * selectedX 71 and diameter 65, x must be 72–135.
		 */
		public boolean isInMyPlace(int x, int y) {
			boolean inX = x > selectedX
					&& x < (selectedX + selectedBitmapDiameter) ? true : false;
			boolean inY = y > selectedY
					&& y < (selectedY + selectedBitmapDiameter) ? true : false;

			return inX && inY ? true : false;
		}
	}

}
