/*
 * Builds a profile-style row as a RelativeLayout from the GroupItem styleable: an optional left
 * icon, a title, a right-aligned two-line value, an extra image, a right arrow and a bottom
 * divider. Constructors obtain the TypedArray before init, which reads it, adds the children with
 * fixed ids and recycles it. The chained setters then work only through those ids: 1001 icon, 1000
 * title, 1004 value, 1005 image, 1002 arrow and 1003 divider. Some of them, such as
 * setDesValDrawable and setDes(String, int), change layout params in place as well as content.
 */
package com.drabeno.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.view.ViewUtils;
import com.squareup.picasso.Picasso;

public class GroupItemWidgetUserinfo extends RelativeLayout implements
		View.OnTouchListener {
	private DisplayMetrics dm;
	/**
	 * Returned by every setter so calls can be chained.
	 */
	private GroupItemWidgetUserinfo _this;
	/**
	 * Read only inside init, then recycled.
	 */
	private TypedArray attr;

	public GroupItemWidgetUserinfo(Context context) {
		super(context);
		// no XML attributes: use the styleable defaults
		attr = context.obtainStyledAttributes(null, R.styleable.GroupItem);
		init(context);
	}

	public GroupItemWidgetUserinfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		attr = context.obtainStyledAttributes(attrs, R.styleable.GroupItem);
		init(context);
	}

	public GroupItemWidgetUserinfo(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		attr = context.obtainStyledAttributes(attrs, R.styleable.GroupItem);
		init(context);
	}

	/**
	 * Runs once from a constructor after attr is assigned; every child must be added here with its
	 * id, since setters use the findViewById results directly.
	 */
	private synchronized void init(Context context) {
		_this = this;
		setBackgroundResource(R.drawable.item_select_click);
		dm = DimensionUtility.getDm(context);
		// 图标
		ImageView im = new ImageView(context);
		// Index 0 is an image path; index 2, defaulting to true, turns on the icon's margins.
		String imgSrc = attr.getString(0);
		boolean isindentation = attr.getBoolean(2, true);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (imgSrc != null && !imgSrc.equals("")) {

			// The name is the text between the last "/" and the last ".", so "img/avatar_bg.png"
			// looks up "avatar_bg"; no suffix is added here.
			int r = ViewUtils.getResourceId(context, imgSrc.substring(
					imgSrc.lastIndexOf("/") + 1, imgSrc.lastIndexOf(".")),
					"drawable");
			im.setImageResource(r);
			// The 5 dp right margin is added only when an image was given, so an empty icon leaves
			// no gap before the title.
			if(isindentation)
				params.rightMargin=(int)(5*dm.density);

		}
		// With indentation on but no image, the icon has zero width and the title starts 14 dp
		// from the edge; with indentation off, it starts at 0.
		if(isindentation)
			params.leftMargin=(int)(14*dm.density);// 图标和文件
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		im.setLayoutParams(params);
		im.setScaleType(ImageView.ScaleType.CENTER_CROP);
		im.setId(1001);
		this.addView(im);

		// 标题
		TextView tv = new TextView(context);
		tv.setText(attr.getString(3));
		// Index 4 overrides the title color (default c707276), and index 5 gives its sp size
		// (default 15).
		int titDesColor = attr.getColor(4, context
				.getResources().getColor(R.color.c707276));
		tv.setTextColor(titDesColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				attr.getInt(5, 15));
		tv.setId(1000);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// No margin is set here; the only gap before the title is the icon's right margin.
		params1.addRule(RelativeLayout.RIGHT_OF, 1001);

		tv.setLayoutParams(params1);
		this.addView(tv);
		// 标题数据
		TextView tv2 = new TextView(context);
		tv2.setText(attr.getString(6));
		// Index 9 overrides the value color (default cABAEB2), and index 8 sets its sp size
		// (default 12).
		int titDesValColor = attr.getColor(9,
				context.getResources().getColor(R.color.cABAEB2));
		tv2.setTextColor(titDesValColor);// 默认颜色
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				attr.getInt(8, 12));
		tv2.setId(1004);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// Bound between the title and the arrow, so its width is whatever gap remains; right
		// gravity keeps the text against the arrow side.
		params2.addRule(RelativeLayout.LEFT_OF, 1002);
		params2.addRule(RelativeLayout.RIGHT_OF, 1000);
		params2.rightMargin = (int) (8 * dm.density);// 左箭头和文字
		tv2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // setLines fixes the height at two lines even for short text; longer text ends with an
        // ellipsis.
        tv2.setLines(2);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
		tv2.setLayoutParams(params2);

		this.addView(tv2);
		// 右侧图片
		ImageView im1 = new ImageView(context);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.rightMargin = (int) (8 * dm.density);
		params3.topMargin = (int) (2 * dm.density);
		params3.bottomMargin = (int) (2 * dm.density);
		params3.addRule(RelativeLayout.LEFT_OF, 1002);
		params3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		im1.setLayoutParams(params3);
		im1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		im1.setId(1005);
		this.addView(im1);
		// 右侧箭头
		ImageView im_arr = new ImageView(context);
		// Index 1 can replace the default arrow_right drawable.
		im_arr.setImageResource(attr.getResourceId(
				1, R.drawable.arrow_right));
		RelativeLayout.LayoutParams params_arr = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_arr.rightMargin = (int) (15 * dm.density);// 箭头右侧
		params_arr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params_arr.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		im_arr.setLayoutParams(params_arr);
		im_arr.setScaleType(ImageView.ScaleType.CENTER_CROP);
		im_arr.setId(1002);
		this.addView(im_arr);
		// 底部灰色边
		View v = new View(context);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int) (0.5 * dm.density));
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params4.addRule(RelativeLayout.ALIGN_BOTTOM);
		v.setBackgroundColor(context.getResources().getColor(R.color.ce6e6e6));
		v.setLayoutParams(params4);
		v.setId(1003);
		this.addView(v);
		this.setClickable(true);
		this.setLongClickable(true);
		// Set only in this row type among the three widgets, letting the row take focus as well as
		// clicks.
		this.setFocusable(true);
		attr.recycle();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks events consumed when this object is registered as a view's
		// OnTouchListener, skipping that view's own onTouchEvent.
		return true;
	}

	public GroupItemWidgetUserinfo setDes(String title) {
		TextView view = (TextView) this.findViewById(1000);
		view.setText(title);
		return _this;
	}

	/**
	 * width is in dp, so 90 at density 3.0 gives a 270 px title, replacing the wrap_content width
	 * from init.
	 */
	public GroupItemWidgetUserinfo setDes(String title,int width) {
		TextView view = (TextView) this.findViewById(1000);
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width =(int) (width*DimensionUtility.getDm(getContext()).density);
		view.setLayoutParams(params);
		view.setText(title);
		return _this;
	}

    /**
     * color is a color resource id.
     */
    public GroupItemWidgetUserinfo setDes(int color) {
        TextView view = (TextView) this.findViewById(1000);
        view.setTextColor(_this.getResources().getColor(color));
        return _this;
    }

	public GroupItemWidgetUserinfo setDesVal(String title) {
		TextView view = (TextView) this.findViewById(1004);
		view.setText(title);
		return _this;

	}
	/**
	 * Bounds are set to the drawable's minimum size because setCompoundDrawables draws nothing
	 * without bounds. The drawable goes left of the text with a 10 dp gap. RIGHT_OF with anchor 0
	 * drops the title binding, so the value wraps its content and sits against the arrow.
	 */
	public GroupItemWidgetUserinfo setDesValDrawable(String title,int drawableId) {
		TextView view = (TextView) this.findViewById(1004);
		Drawable db = getContext().getResources().getDrawable(drawableId);
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		view.setCompoundDrawables(db,null,null,null);
		view.setCompoundDrawablePadding((int) (dm.density*10));
		view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) view.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, 0);
		view.setLayoutParams(params);
		view.setText(title);
		return _this;

	}

	/**
	 * gravity takes Gravity flags, e.g. Gravity.LEFT | Gravity.CENTER_VERTICAL, replacing the
	 * right alignment set in init.
	 */
	public GroupItemWidgetUserinfo setDesVal(String title,int gravity) {
		TextView view = (TextView) this.findViewById(1004);
		view.setGravity(gravity);
		view.setText(title);
		return _this;

	}

    public GroupItemWidgetUserinfo setDesVal(int color) {
        TextView view = (TextView) this.findViewById(1004);
        view.setTextColor(_this.getResources().getColor(color));
        return _this;
    }

    /**
     * Returns the value text trimmed, so " 12 " gives "12".
     */
    public String getDesVal() {
        TextView view = (TextView) this.findViewById(1004);
        return view.getText().toString().trim();
    }

	/**
	 * A null listener leaves any earlier listener on 1005 in place.
	 */
	public GroupItemWidgetUserinfo setImageLeft(int drawable, OnClickListener listener) {
		ImageView view = (ImageView) this.findViewById(1005);
		view.setImageResource(drawable);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
		return _this;
	}

	/**
	 * A null or empty drawable skips the load and keeps the current image. Otherwise Picasso loads
	 * it, resizes it to 40 by 40 through DimensionUtility.dip2px and center-crops it into 1005.
	 */
	public GroupItemWidgetUserinfo setImageLeft(Context context, String drawable, OnClickListener listener) {
		ImageView view = (ImageView) this.findViewById(1005);
		
		if(drawable!=null&&!"".equals(drawable)){
			Picasso.with(context)
		     .load(drawable)
		     .resize(DimensionUtility.dip2px(context, 40), DimensionUtility.dip2px(context, 40))
		     .centerCrop()
		     .into(view);
		}
        if (listener != null)
            view.setOnClickListener(listener);
		return _this;
	}


	/**
	 * The arrow stays INVISIBLE so the value and image still anchor to it. Dropping its 15 dp
	 * right margin shifts it right, widening the space before it by 15 dp.
	 */
	public GroupItemWidgetUserinfo setImageArr(boolean isshow) {
		ImageView view = (ImageView) this.findViewById(1002);
        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) view.getLayoutParams();
		if (isshow) {
			view.setVisibility(VISIBLE);
		} else {
            params.rightMargin=0;
            view.setLayoutParams(params);
			view.setVisibility(INVISIBLE);
		}
		return _this;
	}
	
	/**
	 * GONE takes the divider out of layout; no child is anchored to 1003.
	 */
	public GroupItemWidgetUserinfo setBorderBottom(boolean isshow){
		View view = this.findViewById(1003);
		
		if(isshow){
			view.setVisibility(VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
		return _this;
	}

	/**
	 * Passes every event to RelativeLayout's dispatch unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Intercepts exactly when RelativeLayout would, so children receive touches as usual.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
