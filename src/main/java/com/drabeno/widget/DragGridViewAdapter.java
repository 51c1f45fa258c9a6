/*
 * Adapter behind the drag grid that shows up to nine square cells of PhotoModel entries, where the
 * entry whose path is "post_image_select" is drawn as an add button. The cell at hidePosition is
 * drawn blank while DragGridView floats a copy of it. swapView moves one entry inside the list and
 * keeps the moved entry's new cell hidden. Tapping a photo cell's delete icon reports the entry
 * and position through onClickDataPress, and an optional OnMoveCallBack learns each move's insert
 * and remove indexes.
 */
package com.drabeno.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.R;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class DragGridViewAdapter extends BasicAdapter {
    /** The hide position */
    private int hidePosition = -1;
    /** The move call back listener. */
    private OnMoveCallBack onMoveCallBack;
    private Context context;
    private DisplayMetrics dm;
    private int rl_box_width;
    private LinearLayout.LayoutParams params;

    public DragGridViewAdapter(Context context) {
        this.context = context;
        dm = DimensionUtility.getDm(context);
        // Cell side is a third of the screen width after 10 dp on each side. For example, width
        // 1080 and density 3 give (1080 - 60) / 3 = 340 pixels.
        rl_box_width = (int) ((dm.widthPixels - dm.density*10*2)/3);
        params = new LinearLayout.LayoutParams(rl_box_width, rl_box_width);
    }

    @Override
    public int getCount() {
        // At most nine cells are shown. With ten entries, nine photos plus the add entry,
        // positions 0 to 8 are shown and the add entry is not.
        return list.size() <= 9 ? list.size() : 9;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final PhotoModel si = (PhotoModel) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_select_image, null);
        }

        RelativeLayout rl_select_img = (RelativeLayout) convertView.findViewById(R.id.rl_select_img);
        ImageView iv_select_img = (ImageView) convertView.findViewById(R.id.iv_select_img);
        ImageView iv_add_img = (ImageView) convertView.findViewById(R.id.iv_add_img);
        ImageView im_cannel = (ImageView) convertView.findViewById(R.id.im_cannel);
        rl_select_img.setLayoutParams(params);

        // Reused views keep their old visibility, so every branch sets the visibility of the
        // image, the add icon and the delete icon again.
        if (position != hidePosition) {
            if(si.getOriginalPath().equals("post_image_select")){
                iv_select_img.setVisibility(View.GONE);
                iv_add_img.setVisibility(View.VISIBLE);
                im_cannel.setVisibility(View.GONE);
            }else{
                Tools.setImageViewFile(context,si.getOriginalPath(), iv_select_img);
                im_cannel.setVisibility(View.VISIBLE);
                iv_select_img.setVisibility(View.VISIBLE);
                iv_add_img.setVisibility(View.GONE);
                iv_select_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            // The hidden cell is emptied so that its slot looks vacant while the floating copy is
            // dragged.
            iv_select_img.setImageResource(0);
            iv_select_img.setImageBitmap(null);
            iv_select_img.setImageDrawable(null);
            iv_select_img.clearColorFilter();
            iv_select_img.destroyDrawingCache();
            im_cannel.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a reused view reports the current entry and
        // position.
        im_cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickDataPress.onDataPress(si,position);
            }
        });

        convertView.setId(position);
        return convertView;
    }

    public void hideView(int pos) {
        // Called when a drag starts, and redraws the grid so the dragged cell shows blank.
        hidePosition = pos;
        this.notifyDataSetChanged();
    }

    public void showHideView() {
        // Resetting to -1 when the drag ends makes every cell draw normally again.
        hidePosition = -1;
        this.notifyDataSetChanged();
    }


    /**
     * Moves the entry at draggedPos to destPos by inserting a copy and then removing the original.
     * For example, with [A,B,C,D], moving 0 to 2 inserts A at 3 to give [A,B,C,A,D], then removes
     * index 0 to give [B,C,A,D], and reports (3,0,0). Moving 3 to 1 inserts D at 1 and removes
     * index 4 to give [A,D,B,C], and reports (1,3,4). Equal positions change nothing but the
     * hidden index.
     */
    public void swapView(int draggedPos, int destPos) {
        if(draggedPos < destPos){
            list.add(destPos+1, getItem(draggedPos));
            list.remove(draggedPos);
            if (onMoveCallBack != null) {
                onMoveCallBack.moveChange(destPos+1, draggedPos, draggedPos);
            }
        }else if(draggedPos > destPos){
            list.add(destPos, getItem(draggedPos));
            list.remove(draggedPos+1);
            if (onMoveCallBack != null) {
                onMoveCallBack.moveChange(destPos, draggedPos, draggedPos+1);
            }
        }
        // The moved entry now sits at destPos, so the hidden cell follows it there.
        hidePosition = destPos;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<PhotoModel> photos,int position){
        // Inserts the photos starting at position, shifting the entries after it, such as the add
        // entry, further back.
        instance.list.addAll(position,photos);
        instance.notifyDataSetChanged();
    }

    /**
     * Returns all entries except the last one, the add entry. For example, ten entries give the
     * nine photos. With one item or none, the list is empty.
     */
    public ArrayList<DrabenoEntity_I> getSelectList(){
        ArrayList<DrabenoEntity_I> list;
        if(this.list.size() > 1) {
            list = new ArrayList<>();
            list.addAll(this.list.subList(0, this.list.size() - 1));
        }else{
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Callback invoked when an item is moved by dragging.
     */
    public interface OnMoveCallBack {

        /**
         * Move change.
         *
         * @param insertPosition the insert position
         * @param draggedPosition the dragged position
         * @param removePosition the remove position
         */
        void moveChange(int insertPosition, int draggedPosition, int removePosition);
    }

    /**
     * The callback is optional. With null, swapView still moves entries and only skips the report.
     */
    public void setOnMoveCallBack(OnMoveCallBack onMoveCallBack) {
        this.onMoveCallBack = onMoveCallBack;
    }
}
