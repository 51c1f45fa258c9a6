/*
 * Reuses the add-friend layout as an appeal form: it retitles the screen, rewrites the prompt and
 * input hint, and turns the header's right button into a confirm action. On confirm, the trimmed
 * text and the "parameter" extra go to ActivityCommonDataProcess.doMessageWork. The screen closes
 * only when that call reports success.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;

public class MagicWandPostSystemApply extends MagicWandPostAddFriend {
	/**
	 * Read from the intent's "parameter" extra and passed unchanged along with the typed reason.
	 */
	private String parameter;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		parameter = intent.getExtras()
				.getString("parameter");

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Set after super.onCreate has returned, so this content view replaces any the
				// parent set during its own onCreate.
				setContentView(R.layout.magicwand_post_add_friend);

				initView();
			}
		});
	}
	
	private void initView(){
		this.setTitle("申诉");
		//初始化UI
		TextView tv_validation = (TextView) findViewById(R.id.tv_validation);
		tv_validation.setText("请在下面输入申诉理由，耐心等待审核！");
		final EditText et_validation = (EditText) findViewById(R.id.et_validation);
		et_validation.setHint("请输入申诉理由");
		// Emptied so the field starts blank and the appeal hint shows.
		et_validation.setText("");
		
		TextView tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("确定");
		tv_head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String notes = et_validation.getText().toString().trim();
				ActivityCommonDataProcess.doMessageWork(notes, parameter, 
						_this, new DrabenoManager_I.OnAsynUpdateListener(){

							@Override
							public void onUpdateDone(String thisPointKey) {
								finish();
							}

							// On failure the screen stays open and keeps the typed reason.
							@Override
							public void OnAsynRequestFail(String errorCode,
									String errorMsg) {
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
