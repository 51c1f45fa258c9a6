/*
 * Screen that sends a friend request to the user whose fid arrives in the launching intent's
 * extras. onCreate reads fid, then initView inflates the layout and wires the views. The header's
 * right text button builds request params from fid and a trimmed note, shows a loading dialog and
 * calls FriendManage.addFriendRequest. On failure the dialog closes and the server message is
 * toasted. On success the dialog closes, a toast shows, and the activity finishes with RESULT_OK
 * so the caller can react.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.widget.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandRequestedAdapter;
import com.fendato.magicwand_X.http.data.FriendManage;

/**
 * 添加朋友申请页面
 *
 */
public class MagicWandPostAddFriend extends BasicActivity {
    private PullToRefreshListView lv_view;
    private MagicWandRequestedAdapter adapter;
    /**
     * Holds the target id read from extras key "fid" in onCreate. It stays 0 until then and is
     * sent unchanged as the request's fid.
     */
    private int fid = 0;

    /*申请携带参数*/
    // fid 请求添加朋友的fid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a launch without "fid" sends fid 0.
        fid = bundle.getInt("fid");
        // Called from onCreate on the main thread, so runOnUiThread runs this block at once,
        // before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.magicwand_post_add_friend);
                initView();
            }
        });

    }

    private void initView() {
        setTitle("聊天申请");
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _this.finish();
            }
        });
        // Final so the send listener can read it at click time. It is prefilled with "我是" plus
        // FieldVal.getUser(), and the user may edit it before sending.
        final EditText et_validation = ((EditText) findViewById(R.id.et_validation));
        //验证信息
        et_validation.setText("我是" + FieldVal.getUser());

        TextView tv_head_right = (TextView) findViewById(R.id.tv_head_right);
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("发送");
        //发送按钮
        tv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is read at click time, so any edits made after initView are the ones
                // sent. Surrounding spaces are trimmed off.
                String notes = et_validation.getText().toString().trim();
                RequestParams params = new RequestParams();
                params.put("fid", fid);             //请求添加朋友的id
                params.put("notes", notes);         //验证信息
                // The loading dialog opened here is closed in both callbacks below, so it never
                // stays up after a reply.
                DrabenoAlertDialog.loadDialog(_this);
                FriendManage.getInstance().addFriendRequest(params, new DrabenoManager_I.OnAsynUpdateListener() {
                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                        DrabenoAlertDialog.closeDialog();
                        toast(errorMsg);
                    }

                    @Override
                    public void onUpdateDone(String id) {
                        DrabenoAlertDialog.closeDialog();
                        MyToast.showCustomToast(_this);
                        //提交成功后，结束活动把结果返回前一页
                        Intent intent = new Intent();
                        // The previous screen gets RESULT_OK with this intent as the result data,
                        // then this screen closes.
                        intent.setAction("1");
                        setResult(RESULT_OK, intent);
                        _this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
