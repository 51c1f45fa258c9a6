/*
 * Edit screen for one timing entry with date, time and content fields. With an "_id" extra it
 * loads that row and saves by revising it. Without one it starts from the current moment and saves
 * a new row. Either way a successful save closes the screen.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.db.MySQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Adds a timing entry, or edits the one whose "_id" the list hands on.
 */
public class MagicWandTimingAdd extends Activity implements OnClickListener {

	private EditText date, time, content;
	private MySQLiteStatement statement;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magicwand_timing_add);
		statement = new MySQLiteStatement(this);
		date = (EditText) findViewById(R.id.timing_add_date);
		time = (EditText) findViewById(R.id.timing_add_time);
		content = (EditText) findViewById(R.id.timing_add_content);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		findViewById(R.id.timing_add_save).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.timing_add_title);
		// Null means a new entry. Any value switches the screen to edit mode for that row.
		id = getIntent().getStringExtra("_id");
		if (id != null) {
			title.setText(R.string.timing_add_edit);
			// The row is read as a map keyed "date", "time" and "content".
			HashMap<String, String> map = statement.queryTimingItem(id);
			date.setText(map.get("date"));
			time.setText(map.get("time"));
			content.setText(map.get("content"));
		} else {
			title.setText(R.string.timing_add_title);
			// A new entry is prefilled with the current date as yyyy-MM-dd and the current time in
			// 24-hour HH:mm.
			Date now = new Date();
			date.setText(new SimpleDateFormat("yyyy-MM-dd").format(now));
			time.setText(new SimpleDateFormat("HH:mm").format(now));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			finish();
			break;
		case R.id.timing_add_save:
			String d = date.getText().toString().trim();
			String t = time.getText().toString().trim();
			String c = content.getText().toString().trim();
			// Values are trimmed first, so a field holding only spaces counts as empty. The screen
			// then stays open with a toast.
			if (d.equals("") || t.equals("") || c.equals("")) {
				Toast.makeText(this, R.string.timing_add_empty, Toast.LENGTH_SHORT).show();
				break;
			}
			if (id != null) {
				// Arguments go in the order time, date, content, the same as for addTiming.
				statement.reviseTiming(id, t, d, c);
			} else {
				statement.addTiming(t, d, c);
			}
			finish();
			break;
		}
	}
}
