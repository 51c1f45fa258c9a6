/*
 * Binds Bar items into list rows that show a picture, name and description, and open the bar's
 * detail screen when tapped. A state value switches every row between normal and edit mode. In
 * edit mode a delete label appears on each row. Tapping it shows a loading dialog and sends an
 * unfollow request for that bar. On success the row is removed from the adapter; on failure the
 * server's error message is toasted.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;

public class MagicWandAttrBaAdaper extends BasicAdapter {
	private String title;
	private int type = 1;
	private Activity activity;
	/**
	 * Only the value 1 shows the delete label; any other value hides it.
	 */
	private int state = 0; // 0正常1编辑

	public MagicWandAttrBaAdaper(Activity activity) {
		this.activity = activity;
	}

	public void setTest(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setState(int state) {
		this.state = state;
		// Redrawing makes each visible row run getView again, so the delete labels appear or
		// vanish at once when the mode changes.
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Bar bar = (Bar) this.getItem(position);
		Init init;
		// Rows are recycled: a new row is inflated once and its views are cached in an Init stored
		// as the tag, and a reused row takes that holder back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_post_my_attr_ba, null);
			init = new Init();
			init.ll_item_select_click = (LinearLayout) convertView
					.findViewById(R.id.ll_item_select_click);
			init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			init.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			init.tv_bar_delete = (TextView) convertView
					.findViewById(R.id.tv_bar_delete);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}

		// Listeners are set again on every bind, because a recycled row would otherwise still act
		// on the bar it showed before.
		init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCommonDataProcess.startBarDetail(bar.pb_id, activity);
			}
		});

		Tools.setImageViewUrl(activity, bar.pb_pic, init.iv_head);
		init.tv_view.setText(bar.pb_name);
		init.tv_des.setText(bar.pb_descriptin);
		init.tv_bar_delete.setVisibility(state==1?View.VISIBLE:View.GONE);
		init.tv_bar_delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // Both callbacks close this dialog, so it is dismissed whether the unfollow
                // succeeds or fails.
                DrabenoAlertDialog.loadDialog(activity);
                ActivityCommonDataProcess.nofollowBar(bar.pb_id, new DrabenoManager_I.OnAsynUpdateListener() {
                    
                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                        DrabenoAlertDialog.closeDialog();
                        new ToastMakeText(activity).toast(errorMsg);
                    }
                    
                    @Override
                    public void onUpdateDone(String id) {
                        DrabenoAlertDialog.closeDialog();
                        new ToastMakeText(activity).toast("取消关注成功");
                        // The unfollowed bar leaves the list through the base adapter's remove.
                        remove(position);
                    }
                });
            }
        });
		return convertView;
	}

	/**
	 * Caches a row's child views so a recycled row needs no further findViewById lookups.
	 */
	class Init {
		LinearLayout ll_item_select_click;
		TextView tv_view;
		TextView tv_des;
		TextView tv_bar_delete;
		ImageView iv_head;
	}
}
