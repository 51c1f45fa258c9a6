/*
 * Lists people from a search, showing the name, a sex line and the avatar, plus a follow button
 * whose label and action depend on whether the person is already followed. Row taps are passed to
 * the inherited onClickDataPress callback along with the friend and the position. With type 2 the
 * button is hidden. Otherwise an isFollow of 1 gives the unfollow label and action. Any other
 * value gives the follow label and action; on success that action removes the person's row and,
 * for type 1, fires onProcess.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;

public class MagicWandPersonAdaper extends BasicAdapter {
    private String title;
    private int type = 1;
    private Activity activity;

    public MagicWandPersonAdaper(Activity activity) {
        this.activity = activity;
    }

    public void setTest(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // Delegates unchanged to the base count.
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Friend friend = (Friend) this.getItem(position);
        Init init;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_top_search_person, null);
            init = new Init();
            init.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            init.ll_item_select_click = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_select_click);
            init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
            init.tv_post_des = (TextView) convertView.findViewById(R.id.tv_post_des);
            init.bt_request_action = (Button) convertView.findViewById(R.id.bt_request_action);
            init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(init);
        } else {
            init = (Init) convertView.getTag();
        }
        init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is optional; without it a row tap does nothing.
                if (onClickDataPress != null) {
                    onClickDataPress.onDataPress(friend, position);
                }
            }
        });
        init.tv_title.setText(friend.getUser() + "");
        init.tv_view.setText("性别：" + friend.ub_sex);
        // Type 2 hides the button. Any other type picks the label from isFollow: 1 gives the
        // unfollow label, and 0 or any other value gives the follow label.
        if (type == 2) {
            init.bt_request_action.setVisibility(View.GONE);
        } else {
            if (friend.isFollow == 1) {
                init.bt_request_action.setText("取消关注");
            } else {
                init.bt_request_action.setText("关注");
            }
        }
        // A final copy of the holder lets the anonymous listener reach this row's button.
        final Init finalInit = init;

        init.bt_request_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFollow is read when the button is tapped, not when the row is bound.
                if (friend.isFollow == 1) {
                    ActivityCommonDataProcess.nofollowMember(friend, activity,
                            finalInit.bt_request_action);
                } else {
                    ActivityCommonDataProcess.followMember(friend, activity,
                            finalInit.bt_request_action, new DrabenoManager_I.OnAsynUpdateListener() {

                                // A failed follow leaves the list and the callback untouched.
                                @Override
                                public void OnAsynRequestFail(String errorCode, String errorMsg) {

                                }

                                @Override
                                public void onUpdateDone(String id) {
                                    // After a successful follow, the row holding this friend is
                                    // looked up again and removed. In type 1, onProcess is also
                                    // called when it is set.
                                    for (int i = 0; i < getCount(); i++) {
                                        // The match is by reference, so only this exact Friend
                                        // object is removed. The search runs again because the
                                        // list may have changed since this row was bound.
                                        if (getItem(i) == friend) {
                                            remove(i);
                                            break;
                                        }
                                    }
                                    if (type == 1 && onProcess != null) {
                                        onProcess.process();
                                    }

                                }
                            });
                }
            }
        });
        // Loads the avatar on every bind, so a recycled row never keeps the previous person's
        // picture.
        Tools.setImageViewUrl(activity, friend.avatar, init.iv_head);
        return convertView;
    }

    class Init {
        LinearLayout ll_item_select_click;
        TextView tv_title;
        TextView tv_view;
        TextView tv_post_des;
        Button bt_request_action;
        ImageView iv_head;
    }
}
