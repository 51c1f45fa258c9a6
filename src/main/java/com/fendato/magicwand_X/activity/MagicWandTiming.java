/*
 * Lists timing entries loaded through MySQLiteStatement and lets the user open, add or delete
 * them. onStart reloads the list whenever the activity becomes visible, so changes made in
 * MagicWandTimingAdd appear on return. A tap opens MagicWandTimingAdd with the row's _id, and the
 * add control opens it with no id. A long press stores the row's _id in the id field and shows a
 * dialog whose delete button is handled by this activity's onClick. The layout follows the stored
 * area preference.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MagicWandTiming extends Activity implements OnClickListener{
     
	private ImageButton run;
	private ListView listview;
	private MySQLiteStatement statement;
	private List<HashMap<String, String>> list;
	private Dialog dialog;
	private TextView add;
	/**
	 * The _id of the row last long-pressed; read when the delete button in its dialog is clicked.
	 */
	private String id;
	
	/**
	 * Returning true consumes the long press, so the ordinary item click does not also fire for
	 * the same gesture.
	 */
	AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Rows are the HashMaps from queryTiming, because the adapter's getItem returns
			// entries of list.
			HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
			id = map.get("_id");
			
			View dialogView = LayoutInflater.from(MagicWandTiming.this).inflate(R.layout.magicwand_timing_longclick, null);
			// The delete click goes to this activity's onClick, which relies on id and dialog
			// being set just above.
			dialogView.findViewById(R.id.magicwand_timing_longclick_delete).setOnClickListener(MagicWandTiming.this);
			dialog = new Dialog(MagicWandTiming.this, R.style.myDialogTheme);
			dialog.setContentView(dialogView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			return true;
		}
		
	};
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
			Intent intent = new Intent(MagicWandTiming.this, MagicWandTimingAdd.class);
			// Unlike the add button, this passes the row's _id under the key _id.
			intent.putExtra("_id", map.get("_id"));
			startActivity(intent);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String name=this.getSharedPreferences("user", Context.MODE_APPEND).getString("area", "");
		if(name.equals("1")){
			setContentView(R.layout.magicwand_timing_cafard);
		}else{
			setContentView(R.layout.magicwand_timing);
		}
		
		statement = new MySQLiteStatement(this);
		listview = (ListView) findViewById(R.id.magicwand_timing_list);
		listview.setOnItemClickListener(listener);
		listview.setOnItemLongClickListener(longclick);
		run = (ImageButton) findViewById(R.id.magicwand_landing_run);
		add = (TextView) findViewById(R.id.magicwand_add_timing);
		run.setOnClickListener(this);
		add.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Reloading here instead of in onCreate refreshes the list each time the user comes back from
	 * the add screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setAdapter();
	}
	/**
	 * Replaces list and sets a new adapter rather than notifying the old one; the adapter reads
	 * list each time it is asked for rows.
	 */
	private void setAdapter(){
		list = statement.queryTiming();
		mAdapter adapter = new mAdapter();
		listview.setAdapter(adapter);
	}
	class mAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null query result shows an empty list.
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the item id; the database _id lives only in the row map.
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			// Recycled rows carry their init holder as a tag, so findViewById runs only when a row
			// is first inflated.
			init in;
			if(view == null){
				in = new init();
				view = LayoutInflater.from(MagicWandTiming.this).inflate(R.layout.magicwand_timing_list_item, null);
				in.but = (TextView) view.findViewById(R.id.timing_list_item_but);
				in.text = (TextView) view.findViewById(R.id.timing_list_item_text);
				view.setTag(in);
			}else{
				in = (init) view.getTag();
			}
			HashMap<String, String>  hashmap =list.get(arg0);
			// Shows date and time on two lines, each trimmed; both keys must be present, since
			// trim is called on them.
			in.but.setText(new StringBuilder(hashmap.get("date").trim()).append("\n").append(hashmap.get("time").trim()).toString());
			in.text.setText(hashmap.get("content"));
			return view;
		}
		
		class init{
			TextView but;
			TextView text;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			this.finish();
			break;
		// Deletes the long-pressed row by id, reloads the list so it disappears, then closes the
		// dialog.
		case R.id.magicwand_timing_longclick_delete:
			MySQLiteStatement mysql = new MySQLiteStatement(MagicWandTiming.this);
			mysql.deleteTimingItem(id);//长按删除按钮后
			setAdapter();
			dialog.cancel();
			break;
		case R.id.magicwand_add_timing:
			Intent intent = new Intent(this, MagicWandTimingAdd.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	
}
