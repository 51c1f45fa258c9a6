/*
 * Shows a grid of six background templates for the user to choose from. onCreate builds the Tpl
 * list, then sets up the header and the grid adapter. It also registers a receiver so that a
 * "tpl_activity_close" broadcast finishes this screen, and onDestroy unregisters that receiver.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Tpl;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandTplAdapter;

public class MagicWandSystemzTpl extends BasicActivity{
	
	private GridView gv_list;
	private MagicWandTplAdapter magicWandTplAdapter;
	private PageList list = new PageList();
	
	private String[] indexName_1 =new String[]{"蓝蓝海岸","蓝色三角形","茫茫宇宙","前方风景","山峰雪顶","远方的树"};
	private String[] indexName_2 =new String[]{"冰山一角","不规则图形","多彩三角形","美丽彩虹","热气球","桃花"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_systemz_tpl);
		// Indexes run from 1 to 6. Names come from indexName_1 only when the stored "area" string
		// is exactly "2"; otherwise, including when no value is stored, they come from
		// indexName_2. Both arrays must keep the same length.
		for (int i = 0; i < indexName_1.length; i++) {
			Tpl tpl=new Tpl();
			tpl.index=(i+1);
			if(MagicWandApplication.sp.getString("area","").equals("2")){
				tpl.indexName=indexName_1[i];
			} else {
				tpl.indexName=indexName_2[i];
			}  
			list.add(tpl);
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTitle("个性背景");
				setBack(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_this.finish();
					}
				});
				initView();
			}
			
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("tpl_activity_close");
		registerReceiver(receiver, filter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("tpl_activity_close".equals(action)) {
				_this.finish();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is not left registered after
		// the activity is destroyed.
		unregisterReceiver(receiver);
	}
	
	public void initView(){
		((ImageButton) super.findViewById(R.id.ib_head_right)).setVisibility(View.GONE);
		gv_list=(GridView) super.findViewById(R.id.gv_list);
		// The adapter receives the stored "backgroundid", or 0 when none has been saved.
		magicWandTplAdapter=new MagicWandTplAdapter(this._this,MagicWandApplication.sp.getInt("backgroundid", 0));
		gv_list.setAdapter(magicWandTplAdapter);
		magicWandTplAdapter.addList(list, false);
	}

}
