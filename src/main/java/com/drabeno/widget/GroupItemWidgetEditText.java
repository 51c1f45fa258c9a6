/*
 * Builds an input row as a RelativeLayout: a fixed-width title on the left, an EditText filling
 * the space up to a right arrow, an extra image beside the arrow and a bottom divider, all
 * configured from the GroupItem styleable. Each constructor obtains the TypedArray first, and init
 * reads it, adds the children and recycles it. After that, the chained setters reach children only
 * by the fixed ids 1000 title, 1004 input, 1005 image, 1002 arrow and 1003 divider. getDesVal
 * reads back what was typed, trimmed.
 */
package com.drabeno.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.R;
import com.squareup.picasso.Picasso;

public class GroupItemWidgetEditText extends RelativeLayout implements View.OnTouchListener {
	private DisplayMetrics dm;
	private OnClickListener onclickListener;
	/**
	 * Returned by every setter so calls can be chained.
	 */
	private GroupItemWidgetEditText _this;

	/**
	 * Valid only from the constructor until the recycle at the end of init.
	 */
	private TypedArray attr;

	public GroupItemWidgetEditText(Context context) {
		super(context);
		// no XML attributes: use the styleable defaults
		attr = context.obtainStyledAttributes(null, R.styleable.GroupItem);
		init(context);
	}

	public GroupItemWidgetEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		attr = context.obtainStyledAttributes(attrs, R.styleable.GroupItem);
		init(context);
	}

	public GroupItemWidgetEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attr = context.obtainStyledAttributes(attrs, R.styleable.GroupItem);
		init(context);
	}

	/**
	 * Runs once after attr is assigned and before any setter, because setters use the views found
	 * by these ids directly.
	 */
	private synchronized void init(Context context) {
		_this = this;
		onclickListener = null;

		dm = DimensionUtility.getDm(context);


		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 标题
		TextView tv = new TextView(context);
		tv.setText(attr.getString(3));
		// Index 2 defaults to true; when false, the title gets no left margin and starts at the
		// row's edge.
		boolean isindentation = attr.getBoolean(2, true);
		// Index 4 overrides the title color; without it c707276 is used.
		int titDesColor = attr.getColor(4, context.getResources().getColor(R.color.c707276));
		tv.setTextColor(titDesColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, attr.getInt(5, 15));
		tv.setId(1000);
        // 标题的layoutparams
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(80*dm.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title is fixed at 80 dp wide (240 px at density 3.0), so the input starts at the
		// same x in every row; setDes(String, int) can change this width.
		params1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		params1.addRule(RelativeLayout.RIGHT_OF, 1001);
		if(isindentation)
            params1.leftMargin = (int) (15 * dm.density);// 标题和图片
		tv.setLayoutParams(params1);
		this.addView(tv);

		// 标题数据
        EditText etText = new EditText(context);
        // Index 6 seeds the text, 7 the hint, 9 the color (default cABAEB2) and 8 the sp size
        // (default 12).
        etText.setText(attr.getString(6));
        etText.setHint(attr.getString(7));
        int titDesValColor = attr.getColor(9, context.getResources().getColor(R.color.cABAEB2));
        etText.setTextColor(titDesValColor);// 默认颜色
        etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, attr.getInt(8, 12));
        // Transparent, so the EditText draws no background of its own inside the row.
        etText.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        etText.setId(1004);

		// MATCH_PARENT width is bounded by the RIGHT_OF title and LEFT_OF arrow rules, so the
		// input spans exactly the gap between them and the full row height.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		params2.addRule(RelativeLayout.LEFT_OF, 1002);
		params2.addRule(RelativeLayout.RIGHT_OF, 1000);
		params2.rightMargin = (int) (8 * dm.density);// 左箭头和文字
        etText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        etText.setLayoutParams(params2);

        this.addView(etText);
		// 右侧图片
		ImageView im = new ImageView(context);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.rightMargin = (int) (8 * dm.density);
		params3.topMargin = (int) (2 * dm.density);
		params3.bottomMargin = (int) (2 * dm.density);
		params3.addRule(RelativeLayout.LEFT_OF, 1002);
		params3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		im.setLayoutParams(params3);
		im.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Image 1005 stays empty until a setImageLeft overload fills it.
		im.setId(1005);
		this.addView(im);
		
		ImageView im_arr = new ImageView(context);
		// Index 1 can replace the default arrow_right drawable.
		im_arr.setImageResource(attr.getResourceId(1, R.drawable.arrow_right));
		RelativeLayout.LayoutParams params_arr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 箭头
		params_arr.rightMargin = (int) (15 * dm.density);// 箭头右侧
		params_arr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params_arr.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		im_arr.setLayoutParams(params_arr);
		im_arr.setScaleType(ImageView.ScaleType.CENTER_CROP);
		im_arr.setId(1002);
		this.addView(im_arr);
		// 底部灰色边
		View v = new View(context);
		// Half a dp truncated to int: 1 px at density 2.0 or 3.0.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (0.5 * dm.density));
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params4.addRule(RelativeLayout.ALIGN_BOTTOM);
		v.setBackgroundColor(context.getResources().getColor(R.color.ce6e6e6));
		v.setLayoutParams(params4);
		v.setId(1003);

		this.addView(v);
		this.setClickable(true);
		this.setLongClickable(true);
		attr.recycle();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks the event consumed when this object is set as a view's
		// OnTouchListener, so that view's own onTouchEvent is skipped.
		return true;
	}

	public GroupItemWidgetEditText setDes(String title) {
		TextView view = (TextView) this.findViewById(1000);
		view.setText(title);
		return _this;
	}

	/**
	 * width is in dp, so 100 at density 2.0 becomes 200 px. The existing params object is edited
	 * and set back, which requests a new layout.
	 */
	public GroupItemWidgetEditText setDes(String title, int width) {
		TextView view = (TextView) this.findViewById(1000);
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width =(int) (width*DimensionUtility.getDm(getContext()).density);
		view.setLayoutParams(params);
		view.setText(title);
		return _this;
	}

	/**
	 * color is a color resource id, resolved through getResources().getColor.
	 */
	public GroupItemWidgetEditText setDes(int color) {
		TextView view = (TextView) this.findViewById(1000);
		view.setTextColor(_this.getResources().getColor(color));
		return _this;
	}

	public GroupItemWidgetEditText setDesVal(String title) {
		TextView view = (TextView) this.findViewById(1004);

		view.setText(title);
		return _this;

	}
    /**
     * Reads the input through id 1004 and trims it, so "  abc " returns "abc" and a blank entry
     * returns "".
     */
    public String getDesVal() {
		TextView view = (TextView) this.findViewById(1004);
		return view.getText().toString().trim();
	}
	/**
	 * 编辑框
	 * @param hint
	 * @return
	 */
	public GroupItemWidgetEditText setDesValHint(String hint) {
		EditText view = (EditText) this.findViewById(1004);
		view.setHint(hint);
		return _this;
	}

    /**
     * Both arguments are color resource ids: the first for typed text, the second for the hint.
     */
    public GroupItemWidgetEditText setDesVal(int color,int hintColor) {
        EditText view = (EditText) this.findViewById(1004);
        view.setTextColor(_this.getResources().getColor(color));
        view.setHintTextColor(_this.getResources().getColor(hintColor));
        return _this;
    }


	/**
	 * A null listener leaves any existing click listener on 1005 unchanged.
	 */
	public GroupItemWidgetEditText setImageLeft(int drawable, OnClickListener listener) {
		ImageView view = (ImageView) this.findViewById(1005);
		view.setImageResource(drawable);
		if (listener != null) {
			view.setOnClickListener(listener);
		}
		return _this;
	}

	/**
	 * A null or empty drawable skips the Picasso load, and the image keeps its content. Otherwise
	 * it is loaded, resized to 40 by 40 through DimensionUtility.dip2px and center-cropped.
	 */
	public GroupItemWidgetEditText setImageLeft(Context context, String drawable, OnClickListener listener) {
		ImageView view = (ImageView) this.findViewById(1005);

		if (drawable != null && !"".equals(drawable)) {
			Picasso.with(context).load(drawable)
					.resize(DimensionUtility.dip2px(context, 40), DimensionUtility.dip2px(context, 40))
					.centerCrop().into(view);
		}
		if (listener != null)
			view.setOnClickListener(listener);
		return _this;
	}


    /**
     * Hiding keeps the arrow INVISIBLE so the input's LEFT_OF anchor still exists. It also zeroes
     * the 15 dp right margin, so the arrow shifts right and the input and image gain 15 dp.
     */
    public GroupItemWidgetEditText setImageArr(boolean isshow) {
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
     * GONE removes the divider from layout; no child is anchored to 1003, so nothing else moves.
     */
    public GroupItemWidgetEditText setBorderBottom(boolean isshow){
    	View view = this.findViewById(1003);
    	
    	if(isshow){
    		view.setVisibility(VISIBLE);
    	}else{
    		view.setVisibility(View.GONE);
    	}
    	return _this;
    }


}
