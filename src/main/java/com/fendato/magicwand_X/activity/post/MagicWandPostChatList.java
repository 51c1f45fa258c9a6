/*
 * Chat list screen that shows local contacts with conversations, loaded from ChatManage on a
 * background task. It stays current through the "chat_new_message_action" broadcast. Swiping a row
 * offers pin, mark-as-read and delete. Tapping a row marks it read and opens either the regular
 * chat or MagicWandPostChatSystem, depending on ub_chat_type. Every data-changing action ends in
 * getContactList, and mark-read, delete and tap also broadcast the action, which this screen's own
 * receiver handles by reloading again. The header bell opens MagicWandTouchPostMsg, and its dot
 * reflects stored reply and mention counters. The receiver registered in initView is unregistered
 * in onDestroy.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.swipe.SwipeMenu;
import com.drabeno.widget.swipe.SwipeMenuCreator;
import com.drabeno.widget.swipe.SwipeMenuItem;
import com.drabeno.widget.swipe.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostChatListAdapter;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.UserManage;

import java.util.ArrayList;

/**
 * 聊天室列表显示页面
 *
 */
public class MagicWandPostChatList extends BasicActivity  {
    private SwipeMenuListView smlv_list;
    private MagicWandPostChatListAdapter magicWandPostChatListAdapter;
    /**
     * Empty-state view, shown in place of the list when a reload returns no contacts.
     */
    private View iv_no_data;
    /**
     * Dot on the header bell. Its visibility is set by msgHint from stored counters.
     */
    private ImageView ib_head_right_hint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on the main thread from onCreate, so this runs at once and initView completes
        // before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.magicwand_post_chat_list);
                initView();
            }
        });

    }
    /**
     * 初始化控件
     */
    private void initView() {
        setTitle("消息");
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _this.finish();
            }
        });
       final ImageButton ib_head_right = (ImageButton) findViewById(R.id.ib_head_right);
        ib_head_right.setVisibility(View.VISIBLE);
        ib_head_right.setImageResource(R.drawable.button_post_bell_select);
        //圈子消息
        ib_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(_this,MagicWandTouchPostMsg.class));
            }
        });
        ib_head_right_hint = (ImageView) findViewById(R.id.ib_head_right_hint);
        smlv_list = (SwipeMenuListView) findViewById(R.id.smlv_list);
        magicWandPostChatListAdapter = new MagicWandPostChatListAdapter(_this);
        smlv_list.setAdapter(magicWandPostChatListAdapter);
        // Every row gets the same three items. Their order fixes the index values handled in the
        // click listener: 0 pin, 1 mark read, 2 delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // set item background
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // Widths are dp scaled by screen density. At density 2.0 the first two items are
                // 80*2 = 160 px wide.
                openItem.setBackground(R.color.cdedede);
                // set item width
                openItem.setWidth((int)(DimensionUtility.getDm(_this).density*80));
                // set item title
                openItem.setTitle("置顶");
                // set item title fontsize
                openItem.setTitleSize(14);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);

                // add to menu
                menu.addMenuItem(openItem);
                SwipeMenuItem openItem1 = new SwipeMenuItem(getApplicationContext());
                openItem1.setBackground(R.color.cF9B142);
                // set item width
                openItem1.setWidth((int)(DimensionUtility.getDm(_this).density*80));
                openItem1.setTitle("标为已读");
                // set item title fontsize
                openItem1.setTitleSize(14);
                // set item title font color
                openItem1.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem1);

                SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());
                openItem2.setBackground(R.color.cF72B2B);
                // set item width
                openItem2.setWidth((int)(50*DimensionUtility.getDm(_this).density));
                openItem2.setTitle("删除");
                // set item title fontsize
                openItem2.setTitleSize(14);
                // set item title font color
                openItem2.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem2);

            }
        };
        // set creator
        smlv_list.setMenuCreator(creator);
       smlv_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
           @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        //置顶操作
                        Friend friend = (Friend) magicWandPostChatListAdapter.getItem(position);
                        RequestParams params = new RequestParams();
                        params.put("istop", 1);
                        //UB_ID ，方便查询
                        params.put("fid", friend.ub_id);
                        // Pinning goes to the server first. Local state and the database change
                        // only in onUpdateDone, and a failure just toasts the message.
                        UserManage.getInstance().setIsTop(params, new DrabenoManager_I.OnAsynUpdateListener() {
                            @Override
                            public void OnAsynRequestFail(String errorCode, String errorMsg) {
                                toast(errorMsg);
                            }
                            @Override
                            public void onUpdateDone(String id) {
                                //执行成功，则在本地数据库记录该用户的置顶状态
                                friend.uc_istop = friend.uc_istop > 0 ? 0 : 1;
                                // After the flag is flipped, toptime becomes the current Unix time
                                // in seconds, cast to int, when pinned, or 0 when not. The updated
                                // row is then saved locally before the list reloads.
                                friend.uc_toptime = friend.uc_istop > 0 ? (int) (System.currentTimeMillis() / 1000L) : 0;
                                // A database helper is opened for this one update and closed right
                                // after it.
                                DrabenoDBHelper<Friend> dbHelper = new DrabenoDBHelper<>(Friend.class);
                                dbHelper.update(friend);
                                dbHelper.close();
                                //重新获取联系人列表
                                getContactList();
                            }
                        });
                        break;
                    case 1:
                       Friend friend1 = (Friend) magicWandPostChatListAdapter.getItem(position);
                       if (friend1 != null) {
                           // The ChatManage read-state update runs off the main thread. The reload
                           // and broadcast happen afterwards on the UI thread, so the list shows
                           // the new read state.
                           new AsyncTask<Friend, Integer, Friend>() {
                               @Override
                               protected Friend doInBackground(Friend... params) {
                                  // 更新所有该用户的消息状态
                                   ChatManage.getInstance().updateIsRead(params[0]);
                                  return params[0];
                               }
                               @Override
                               protected void onPostExecute(Friend friend) {
                                   //在主线程刷新界面
                                   _this.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           //获取联系人列表
                                           getContactList();
                                           //发送一个广播
                                           sendBroadCaseReceiver();
                                       }
                                   });

                               }
                           }.execute(friend1);
                       }

                        break;
                    case 2:
                        //移出操作
                        final Friend friend2 = (Friend) magicWandPostChatListAdapter.getItem(position);
                        if (friend2!=null){
                           // Nothing is deleted until the confirm button is pressed. Cancel only
                           // dismisses the dialog.
                           YMDialog ym =new YMDialog(_this,3);
                            ym.setTitle("提示").setHintMsg("确定删除？").setCloseButton("取消", new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  ym.dismiss();
                              }
                          }).setConfigButton("确定", new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  // The dialog is dismissed in onPreExecute on the main thread,
                                  // before the background delete by ub_id starts.
                                  new AsyncTask<Integer, Integer, Integer>() {
                                      @Override
                                      protected void onPreExecute() {
                                          ym.dismiss();
                                      }

                                      @Override
                                      protected Integer doInBackground(Integer... params) {
                                          //根据UBID删除
                                          ChatManage.getInstance().deleteFriend(friend2.ub_id);
                                          return null;
                                      }

                                      @Override
                                      protected void onPostExecute(Integer result) {
                                          super.onPostExecute(result);
                                          // 重新获取联系人列表
                                          getContactList();
                                          // Besides the direct reload above, this broadcast
                                          // reaches this screen's own receiver, which reloads the
                                          // list again and refreshes the bell dot.
                                          sendBroadCaseReceiver();
                                      }
                                  }.execute(0);
                              }
                          });
                        }

                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        smlv_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // listview item点击事件
        smlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap marks the conversation read in the background. Back on the main thread it
                // then reloads, broadcasts and opens the chat.
                final  Friend friend = (Friend) magicWandPostChatListAdapter.getItem(position);
                if (friend != null) {
                    new AsyncTask<Friend, Integer, Friend>() {

                        @Override
                        protected Friend doInBackground(Friend... params) {
                            ChatManage.getInstance().updateIsRead(params[0]);
                            return params[0];
                        }

                        @Override
                        protected void onPostExecute(Friend friend) {
                            _this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getContactList();
                                    sendBroadCaseReceiver();
                                    // A ub_chat_type of 0 or below opens the regular chat.
                                    // Positive values open MagicWandPostChatSystem with the Friend
                                    // as a serializable extra under "friend".
                                    if (friend.ub_chat_type <= 0)
                                        ActivityCommonDataProcess.startChat(friend, _this);
                                    else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("friend", friend);
                                        ActivityTools.startActivity(_this, MagicWandPostChatSystem.class, bundle);
                                    }
                                }
                            });

                        }
                    }.execute(friend);
                }
            }
        });
        // The empty-state text is set once here. Its visibility is switched by each getContactList
        // result.
        iv_no_data = findViewById(R.id.iv_no_data);
        ((TextView) findViewById(R.id.tv_no_data_content)).setText("还没有聊天信息");
        // The first load starts before the receiver is registered below.
        getContactList();

        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_new_message_action");
        // Registered for the same action that sendBroadCaseReceiver sends. It is paired with
        // unregisterReceiver in onDestroy.
        _this.registerReceiver(bookShelfBroadcastReceiver, filter);
        msgHint();

    }

    /**
     * Sends the chat action with a null "chat" extra. On this screen the receiver responds by
     * reloading the list and the bell hint.
     */
    private void sendBroadCaseReceiver() {
        Intent intent = new Intent();
        intent.setAction("chat_new_message_action");
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat", null);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * @ 回帖消息提示
     */
    public void msgHint() {
        // Posted to the UI thread because it changes a view's visibility.
        _this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dot shows when reply_me plus at_me is above zero, and a missing key counts
                // as 0. Example: 0 replies and 2 mentions give 2, so the dot is visible.
                int reply_me_count = MagicWandApplication.sp.getInt("reply_me", 0);
                int at_me_count = MagicWandApplication.sp.getInt("at_me", 0);
                ib_head_right_hint.setVisibility(reply_me_count + at_me_count > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }
    /**
     * 获取联系人列表
     */
    void getContactList() {
        // The list is shown and the empty view hidden up front. onPostExecute then sets the final
        // state from the result size.
        iv_no_data.setVisibility(View.GONE);
        smlv_list.setVisibility(View.VISIBLE);
        new AsyncTask<Integer, Integer, PageList>() {
            @Override
            protected void onPreExecute() {

            }
            @Override
            protected PageList doInBackground(Integer... params) {
                PageList pl = new PageList();
                // Reads contacts via getContactList(0) off the main thread. A null or empty result
                // leaves the PageList empty, which later shows the empty view.
                @SuppressWarnings("unchecked")
                ArrayList<Friend> contact = ChatManage.getInstance().getContactList(0);

                if (null != contact && contact.size() > 0)
                    pl.addAll(contact);
                return pl;
            }
            @Override
            protected void onPostExecute(final PageList result) {
                _this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null result shows the empty-state view and hides the list,
                        // and a non-empty one does the reverse.
                        iv_no_data.setVisibility(result != null && result.size() > 0 ? View.GONE : View.VISIBLE);
                        smlv_list.setVisibility(result != null && result.size() > 0 ? View.VISIBLE : View.GONE);
                        // Clearing first makes each reload replace the rows rather than append to
                        // them.
                        magicWandPostChatListAdapter.removeAllNoRefresh();
                        magicWandPostChatListAdapter.addList(result, false);
                    }
                });

            }
        }.execute(0);
    }
    /**
     * 信息接收广播
     */
    BroadcastReceiver bookShelfBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled. It both reloads the list and refreshes the bell dot, so
            // any sender of it, including this screen, triggers a full refresh.
            if ("chat_new_message_action".equals(action)) {
                getContactList();
                msgHint();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initView registered.
        unregisterReceiver(bookShelfBroadcastReceiver);
    }
}
