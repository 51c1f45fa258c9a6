/*
 * Renders a conversation list with one Friend per row. Each row shows an unread badge, a display
 * name, the message body, an avatar and a short time. The badge is hidden when the isRead count is
 * zero or less. Otherwise its width comes from the screen density captured in the constructor:
 * counts above 99 get a wider badge with the fixed text "99+", and smaller counts get a narrow
 * badge showing the number.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.R;

public class MagicWandPostChatListAdapter extends BasicAdapter {
    private Activity activity;
    private DisplayMetrics dm;

    public MagicWandPostChatListAdapter(Activity activity) {
        this.activity = activity;
        // The display metrics are read once and reused to convert badge widths into pixels.
        this.dm = DimensionUtility.getDm(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Init init;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_post_chat_list, parent, false);
            init = new Init();
            init.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
            init.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            init.tv_chat_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
            init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            init.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(init);
        } else {
            init = (Init) convertView.getTag();
        }
        Friend friend = (Friend) this.getItem(position);
        // 未读数
        ViewGroup.LayoutParams params = init.tv_hint.getLayoutParams();
        // Only the visibility depends on the count being positive; the width and background below
        // are still set for a hidden badge.
        init.tv_hint.setVisibility(friend.isRead > 0 ? View.VISIBLE : View.GONE);
        // At density 2.0, a count of 150 gives a 44px badge with "99+", and a count of 5 gives a
        // 26px badge with "5".
        if(friend.isRead>99){
            // The int cast truncates: at density 1.5, 13 becomes 19.5 and then 19 pixels, while 22
            // gives exactly 33.
            params.width = (int) (22 * dm.density);
            init.tv_hint.setBackgroundResource(R.drawable.post_msg_no_read_99);
            init.tv_hint.setText("99+");
        }else{
            params.width = (int) (13 * dm.density);
            init.tv_hint.setBackgroundResource(R.drawable.post_msg_no_read);
            init.tv_hint.setText(friend.isRead+"");
        }
        // The edited params are applied again so the new width takes effect.
        init.tv_hint.setLayoutParams(params);
        // 用户名
        init.tv_username.setText(friend.getUserNotes() + "");
        // 聊天内容
        init.tv_chat_content.setText(friend.body);
        // 头像
        Tools.setImageViewUrl(context, friend.avatar, init.iv_head);

        // 时间
        init.tv_time.setText(DateUtil.getShortTime(friend.ctime));

        return convertView;
    }

    class Init {
        TextView tv_hint;
        TextView tv_username;
        TextView tv_chat_content;
        ImageView iv_head;
        TextView tv_time;

    }
}
