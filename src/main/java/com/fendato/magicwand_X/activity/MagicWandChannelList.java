/*
 * Shows the channels stored in the local database as a grid, with a loading dialog shown before
 * the query and dismissed once it returns, whether or not any channels were found. Tapping a
 * channel opens the channel configuration page and passes it the chosen item. Two buttons lead
 * either to the main page, closing this one, or to the phone-binding page.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.channel.MagicWandXiuGaiItem;
import com.fendato.magicwand_X.activity.start.MagicWandBindingShouji;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.adapter.MagicWandXiugaiAdapter1;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.db.MySQLiteStatement;

import java.util.List;

public class MagicWandChannelList extends BasicActivity implements View.OnClickListener {

    private GridView listview;
    private SharedPreferences sp;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magicwand_youke_xuanzhe);
        // The dialog must exist before initView runs, because initView shows it and getChannel
        // dismisses it; calling them in the other order would hit a null dialog.
        dialog = Tools.showLoadingDialog(this);
        findViewById(R.id.magicwand_landing_run).setVisibility(View.GONE);
        findViewById(R.id.iv_head_left).setVisibility(View.VISIBLE);
        setTitle("频道列表");
        initView();

    }

    /**
     * 从本地数据库读取频道列表并显示
     */
    public void getChannel() {
        MySQLiteStatement mysql = new MySQLiteStatement(this);
        // The query runs directly in this call, so the dialog is shown and dismissed within the
        // same pass through initView.
        List<MagicWandChannelData> list = mysql.queryList();
        // When the list is empty, no adapter is set, so the grid stays blank and only the toast
        // tells the user.
        if (list.size() != 0) {
            MagicWandXiugaiAdapter1 adapter = new MagicWandXiugaiAdapter1(this, list);
            listview.setAdapter(adapter);
            dialog.dismiss();
        } else {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "频道列表获取失败，稍后重试！", Toast.LENGTH_LONG).show();
        }
    }

    public void initView() {
        listview = (GridView) findViewById(R.id.magicwand_vip_xiugai_list);
        // The listener field is assigned when the activity object is constructed, so it is already
        // set by the time onCreate reaches this line.
        listview.setOnItemClickListener(listener);
        findViewById(R.id.magicwand_vip_xuanzhe_linearlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.magicwand_vip_xuanzhe_run).setOnClickListener(this);
        findViewById(R.id.magicwand_vip_xuanzhe_zhuche).setOnClickListener(this);
        dialog.show();
        getChannel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.magicwand_vip_xuanzhe_run:
                Intent intentland = new Intent(this, MagicWandMain.class);
                // Finishing first takes this list off the back stack, so Back from the main page
                // does not return here; startActivity still works after finish.
                finish();
                startActivity(intentland);
                break;
            case R.id.magicwand_vip_xuanzhe_zhuche:
                Intent intent = new Intent(this, MagicWandBindingShouji.class);
                // Unlike the run button, this keeps the list open underneath the binding page.
                startActivity(intent);
                break;
        }
    }

    /**
     * GridView的单机事件
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 通过adapterview的getItemAtPosition方法得到频道对象
            final MagicWandChannelData map = (MagicWandChannelData) parent.getItemAtPosition(position);
            //页面跳转，并将map传递到频道配置页面
            final Intent intent = new Intent(MagicWandChannelList.this, MagicWandXiuGaiItem.class);
            // The cast above assumes the adapter's items are MagicWandChannelData; putting it as
            // an extra requires that type to be Serializable or Parcelable.
            intent.putExtra("data", map);
            intent.putExtra("xianshi", "1");
            startActivity(intent);
        }
    };

}
