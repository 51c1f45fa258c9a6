/*
 * A grid whose items can be reordered by long-pressing and dragging them. A long press on any cell
 * except the add cell copies the cell's drawing into a floating ImageView added to the window at
 * 1.2 times its size, and hides the original cell through the adapter. Each ACTION_MOVE moves the
 * floating view with the finger, and whenever the finger enters a different non-add cell the
 * adapter moves the item there. ACTION_UP or ACTION_CANCEL unhides the cell and removes the
 * floating view. The touch handler and the long-click listener share the drag flag, the last
 * position and the press coordinates, and the press coordinates must be recorded on ACTION_DOWN
 * before the long click fires.
 */
package com.drabeno.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.photoselector.model.PhotoModel;

/**
 * Touch tracking depends on the adapter being a DragGridViewAdapter, because the long-click
 * listener casts to it.
 */
public class DragGridView extends GridViewNoScroll {

    /** The window manager. */
    private WindowManager windowManager;
    /** The layout params. */
    private WindowManager.LayoutParams dragImageViewParams;
    /** The drag image view. */
    private ImageView dragImageView;
    /** The is view on drag. */
    private boolean isViewOnDrag = false;
    /** The previous dragged over position. */
    private int preDraggedOverPosition = -1;
    /** The Adapter. */
    private DragGridViewAdapter adapterD;
    /** The Constant DRAG_IMG_SHOW. */
    private final static int DRAG_IMG_SHOW = 1;
    /** The Constant DRAG_IMG_NOT_SHOW. */
    private final static int DRAG_IMG_NOT_SHOW = 0;
    /** The Constant AMP_FACTOR. */
    private final static float AMP_FACTOR = 1.2f;
    /** The Constant LOG_TAG. */
    private final static String LOG_TAG = "DragGridView";

    /**
     * Every constructor calls initView, so the long-click listener and floating view exist
     * whichever constructor the layout uses.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragGridView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inits the view.
     */
    public void initView() {
        setOnItemLongClickListener(onLongClickListener);
        dragImageView = new ImageView(getContext());
        // The floating view starts detached. The tag moves to DRAG_IMG_SHOW only after addView.
        dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        dragImageViewParams = new WindowManager.LayoutParams();
        // "window" is the name of the window service, which holds the floating view above the
        // grid.
        windowManager = (WindowManager) getContext().getSystemService("window");
    }

    /** The down raw x, down raw y. */
    private int downRawX, downRawY;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The screen coordinates of the press are kept because the long-click callback gets no
            // MotionEvent. They place the floating view in onItemLongClick.
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag)
        {
            Log.i(LOG_TAG, ev.getRawX() + " " + ev.getRawY());
            // Centres the floating view on the finger. For example, a 240-pixel-wide view at raw x
            // 500 gets x = 500 - 120 = 380.
            dragImageViewParams.x = (int) (ev.getRawX() - dragImageView.getWidth() / 2);
            dragImageViewParams.y = (int) (ev.getRawY() - dragImageView.getHeight() / 2);
            windowManager.updateViewLayout(dragImageView, dragImageViewParams);

            // pointToPosition takes coordinates local to the grid, so this uses getX and getY
            // rather than the raw screen values used for the window.
            int currDraggedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // 判断是否是+号位
            boolean isMove = true;
            if (currDraggedPosition != AdapterView.INVALID_POSITION) {
                PhotoModel si = (PhotoModel) adapterD.getItem(currDraggedPosition);
                // The cell whose path is "post_image_select" is the add cell. Hovering over it
                // does not move anything, so the add cell keeps its place.
                if (si.getOriginalPath().equals("post_image_select")) {
                    isMove = false;
                } else {
                    isMove = true;
                }
            }
            // Moves only when the finger enters a different cell, so each crossing causes a single
            // move. preDraggedOverPosition then holds the dragged item's current index.
            if (isMove && currDraggedPosition != AdapterView.INVALID_POSITION && currDraggedPosition != preDraggedOverPosition) {
                adapterD.swapView(preDraggedOverPosition, currDraggedPosition);
                preDraggedOverPosition = currDraggedPosition;
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewOnDrag)
        {
            // Clears the hidden position so the dropped item's cell is drawn again, then detaches
            // the floating view if it is attached.
            adapterD.showHideView();
            if (Integer.parseInt(String.valueOf(dragImageView.getTag())) == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }
            isViewOnDrag = false;
        }
        // Every event is still passed to the grid, so its normal touch handling runs alongside the
        // drag.
        return super.onTouchEvent(ev);
    }

    /** The listener for long click. */
    private AdapterView.OnItemLongClickListener onLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is fetched again on each long press, so it follows setAdapter calls.
            adapterD = (DragGridViewAdapter) getAdapter();
            final PhotoModel si = (PhotoModel) adapterD.getItem(position);
            // A long press on the add cell starts no drag but still returns true, which consumes
            // the long click.
            if (!si.getOriginalPath().equals("post_image_select")) {
                preDraggedOverPosition = position;
                // Destroying the cache before enabling it forces a fresh capture, and createBitmap
                // copies it so the floating image does not depend on the cell's cache.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(true);
                Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());

                dragImageViewParams.gravity = Gravity.LEFT | Gravity.TOP;
                // AMP_FACTOR enlarges the snapshot. For example, a 200 by 200 cell gives a 240 by
                // 240 floating view.
                dragImageViewParams.width = (int) (AMP_FACTOR * dragBitmap.getWidth());
                dragImageViewParams.height = (int) (AMP_FACTOR * dragBitmap.getHeight());
                dragImageViewParams.x = downRawX - dragImageViewParams.width / 2;
                dragImageViewParams.y = downRawY - dragImageViewParams.height / 2;
                // FLAG_NOT_TOUCHABLE lets touches pass through the floating view, so the moves
                // keep reaching this grid's onTouchEvent.
                dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                dragImageViewParams.format = PixelFormat.TRANSLUCENT;
                dragImageViewParams.windowAnimations = 0;

                // Any floating view still attached from an earlier drag is removed first, so the
                // same view is never added twice.
                if (Integer.parseInt(String.valueOf(dragImageView.getTag())) == DRAG_IMG_SHOW) {
                    windowManager.removeView(dragImageView);
                    dragImageView.setTag(DRAG_IMG_NOT_SHOW);
                }
                dragImageView.setImageBitmap(dragBitmap);
                windowManager.addView(dragImageView, dragImageViewParams);
                dragImageView.setTag(DRAG_IMG_SHOW);

                isViewOnDrag = true;
                // Hides the original cell so the floating copy looks like the item lifted out of
                // the grid.
                adapterD.hideView(position);
            }
            return true;
        }
    };

}
