/*
 * Builds a settings-style row as a RelativeLayout whose children are created in code from the
 * GroupItem styleable: a left icon, a title, a value text, an extra image, a right arrow and a
 * bottom divider. Each constructor obtains the TypedArray before calling init, which reads it,
 * adds the children with fixed ids and recycles it, so attributes are readable only during
 * construction. Later changes go through chained setters that find children by id: 1000 title,
 * 1001 icon, 1004 value, 1005 image, 1002 arrow, 1003 divider. Every margin is a dp count
 * multiplied by the display density.
 */
package com.drabeno.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.view.ViewUtils;
import com.squareup.picasso.Picasso;

public class GroupItemWidget extends RelativeLayout implements View.OnTouchListener {


    /**
     * Fetched once in init; for example, 14 dp at density 3.0 becomes 42 px.
     */
    private DisplayMetrics dm;
    private OnClickListener onclickListener;
    /**
     * Set to this in init and returned by every setter, so calls chain, e.g.
     * setDes("A").setDesVal("B").
     */
    private GroupItemWidget _this;
    /**
     * Holds attributes only from the constructor to the recycle at the end of init; a TypedArray
     * must not be read after recycle.
     */
    private TypedArray attr;

    public GroupItemWidget(Context context) {
        super(context);
        // no XML attributes: use the styleable defaults
        attr = context.obtainStyledAttributes(null, R.styleable.GroupItem);
        init(context);
    }

    public GroupItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        attr = context.obtainStyledAttributes(attrs, R.styleable.GroupItem);
        init(context);
    }

    public GroupItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attr = context.obtainStyledAttributes(attrs, R.styleable.GroupItem);
        init(context);
    }

    /**
     * Runs once per instance after attr is assigned, and must add every child with its id, because
     * the setters use findViewById results directly.
     */
    private synchronized void init(Context context) {
        _this = this;
        setBackgroundResource(R.drawable.item_select_click);
        onclickListener = null;

        dm = DimensionUtility.getDm(context);
        // 图标
        ImageView im = new ImageView(context);
        // Index 0 holds an image path; only the text between the last "/" and the last "." becomes
        // a drawable name.
        String imgSrc = attr.getString(0);
        if (imgSrc != null && !imgSrc.equals("")) {
            String onlyName;
            int r;
            // Example: for "res/icon_home.png", area "2" looks up "icon_home", while any other
            // value, the empty default included, looks up "icon_home_yuqu".
            String sign = MagicWandApplication.sp.getString("area", "");

            // the drawable name is the file name of the attribute path, with a "_yuqu" suffix outside area "2"
            if (sign.equals("2")) {
                int index = imgSrc.lastIndexOf(".");
                int indexS = imgSrc.lastIndexOf("/");
                onlyName = imgSrc.substring(indexS + 1, index);
                r = ViewUtils.getResourceId(context, onlyName, "drawable");
            } else {
                int index = imgSrc.lastIndexOf(".");
                int indexS = imgSrc.lastIndexOf("/");
                onlyName = imgSrc.substring(indexS + 1, index);
                r = ViewUtils.getResourceId(context, onlyName + "_yuqu", "drawable");
            }
            im.setImageResource(r);

        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (14 * dm.density);// 图标和文件
        // -1 is RelativeLayout.TRUE, marking rules that take no anchor view.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        im.setLayoutParams(params);

        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The title uses 1001 for RIGHT_OF; with no image the icon has zero width, so the title
        // starts at 14 + 5 = 19 dp.
        im.setId(1001);
        this.addView(im);


        // 标题
        TextView tv = new TextView(context);
        // Index 3 is the title text, and index 5 is its size in sp, defaulting to 15.
        tv.setText(attr.getString(3));
        tv.setTextColor(context.getResources().getColor(R.color.c72675c));// 默认颜色
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                attr.getInt(5, 15));
        tv.setId(1000);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params1.addRule(RelativeLayout.RIGHT_OF, 1001);
        params1.leftMargin = (int) (5 * dm.density);// 标题和图片
        tv.setLayoutParams(params1);
        this.addView(tv);
        // 标题数据
        TextView tv2 = new TextView(context);
        // Index 6 is the value text, and index 8 is its sp size, defaulting to 12.
        tv2.setText(attr.getString(6));
        tv2.setTextColor(context.getResources().getColor(R.color.cb0aba7));// 默认颜色
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                attr.getInt(8, 12));
        tv2.setId(1004);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // The value is anchored to the arrow (1002) rather than the parent edge, so it keeps an 8
        // dp gap and moves with the arrow; RelativeLayout resolves the anchor at layout time,
        // after 1002 is added.
        params2.addRule(RelativeLayout.LEFT_OF, 1002);
        params2.rightMargin = (int) (8 * dm.density);// 左箭头和文字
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
        // Both setImageLeft overloads fill 1005; it starts empty, so it has no width of its own
        // until one of them runs.
        im1.setId(1005);
        this.addView(im1);
        // 右侧箭头
        ImageView im_arr = new ImageView(context);
        // Index 1 can replace the arrow drawable; otherwise arrow_right is used.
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
        // Every attribute read must stay above this call.
        attr.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public GroupItemWidget setDes(String title) {
        TextView view = (TextView) this.findViewById(1000);
        view.setText(title);
        return _this;
    }

    public GroupItemWidget setDesVal(String title) {
        TextView view = (TextView) this.findViewById(1004);
        view.setText(title);
        return _this;

    }

    /**
     * A null listener leaves any earlier click listener on 1005 in place.
     */
    public GroupItemWidget setImageLeft(int drawable, OnClickListener listener) {
        ImageView view = (ImageView) this.findViewById(1005);
        view.setImageResource(drawable);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return _this;
    }

    /**
     * A null or empty drawable skips loading, and the view keeps its current image. Otherwise
     * Picasso loads the string, resizes it to 40 by 40 through DimensionUtility.dip2px and
     * center-crops it.
     */
    public GroupItemWidget setImageLeft(Context context, String drawable, OnClickListener listener) {
        ImageView view = (ImageView) this.findViewById(1005);

        if (drawable != null && !"".equals(drawable)) {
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
     * INVISIBLE, not GONE, so the arrow keeps its width and 15 dp margin, and the value and image
     * anchored to it do not move.
     */
    public GroupItemWidget setImageArr(boolean isshow) {
        ImageView view = (ImageView) this.findViewById(1002);
        if (isshow) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(INVISIBLE);
        }
        return _this;
    }

}
