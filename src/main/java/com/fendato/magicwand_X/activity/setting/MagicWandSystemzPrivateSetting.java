/*
 * Lets the user pick one of three privacy levels for each of three rows. Each row is shown in a
 * widget and its value is stored in the app's shared preferences under its own key. onCreate
 * builds the shared option list, then initView reads each stored value to label its row and seed
 * that row's selection field. Tapping a row opens a radio dialog, and the pick is sent to the
 * server through setMemberPrivacy. Only when the server confirms are the row label, the selection
 * field and the stored value updated.
 */
package com.fendato.magicwand_X.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.RadioEntity;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.MagicWandCleanSP;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.YMDialogRadio;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.data.MemberManage;

import java.util.ArrayList;

public class MagicWandSystemzPrivateSetting extends BasicActivity {
	private GroupItemWidgetUserinfo systemz_set_my_ba;
	private GroupItemWidgetUserinfo systemz_my_post;
	private GroupItemWidgetUserinfo systemz_my_person;
	/**
	 * Shared option list for all three dialogs, in display order: id 1 friends only, id 0 fully
	 * public, id 2 fully private. The ids are the values sent to the server and stored in
	 * preferences.
	 */
	private ArrayList<DrabenoEntity_I> list=new ArrayList<DrabenoEntity_I>();
	/**
	 * Current choice per row. It starts as a fresh entity built from the stored value and is
	 * replaced by the picked entity only after the server confirms.
	 */
	private RadioEntity selectItemBa;
	private RadioEntity selectItemPost;
	private RadioEntity selectItemPerson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_systemz_private_setting);
		// Ids are fixed here to line up with the codes getPrivateSettingDes reads: 0, 1, and
		// anything else.
		RadioEntity re=new RadioEntity(); 
		re.id=1;
		re.name="对好友公开";
		list.add(re);
		re=new RadioEntity(); 
		re.id=0;
		re.name="完全公开";
		list.add(re);
		re=new RadioEntity(); 
		re.id=2;
		re.name="完全不公开";
		list.add(re);
		// Title, back handler and views are set through runOnUiThread; since onCreate already runs
		// on the UI thread, the runnable executes at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitle("隐私设置");
				setBack(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				initView();
			}
		});
	}

	public void initView() {

		systemz_set_my_ba = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_set_my_ba);
		// Label and selection both come from the stored string, defaulting to "0", so a missing
		// key shows as fully public. Integer.parseInt throws if the stored value is not numeric.
		systemz_set_my_ba
				.setDesVal(getPrivateSettingDes(MagicWandApplication.sp
						.getString("mp_attention_bar_setting", "0")));
		selectItemBa=new RadioEntity(); 
		selectItemBa.id=Integer.parseInt(MagicWandApplication.sp
				.getString("mp_attention_bar_setting", "0"));
		selectItemBa.name=getPrivateSettingDes(MagicWandApplication.sp
				.getString("mp_attention_bar_setting", "0"));
		
		systemz_set_my_ba.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new YMDialogRadio(_this, list, selectItemBa).setTitle("选择")
						.setSelectListener(new YMDialogRadio.OnSelectListener() {
							@Override
							public void onSelect(final DrabenoEntity_I item) {
								// Privacy type "0" identifies this row to the server, and the
								// setting type is the picked entity's id. For example, choosing
								// the friends-only entry sends "0" and "1".
								setMemberPrivacy("0",String.valueOf(((RadioEntity)item).id),new DrabenoManager_I.OnAsynUpdateListener() {
									// Left empty because setMemberPrivacy never forwards failures
									// here; it closes the dialog and toasts the error itself, so
									// the previous selection and label stay as they were.
									@Override
									public void OnAsynRequestFail(
											String errorCode, String errorMsg) {
									}
									@Override
									public void onUpdateDone(String id) {
										selectItemBa=(RadioEntity)item;
										systemz_set_my_ba.setDesVal(selectItemBa.name);
										// Persists the new id under the same key initView reads,
										// so the row shows it the next time the screen opens.
										new MagicWandCleanSP(_this).setSps(String.valueOf(selectItemBa.id),"mp_attention_bar_setting");
									}
								});
							}
						});
			}
		});
		systemz_my_post = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_my_post);
		systemz_my_post
				.setDesVal(getPrivateSettingDes(MagicWandApplication.sp
						.getString("mp_attention_posts_setting", "0")));
		selectItemPost = new RadioEntity();
		selectItemPost.id=Integer.parseInt(MagicWandApplication.sp
				.getString("mp_attention_posts_setting", "0"));
		selectItemPost.name=getPrivateSettingDes(MagicWandApplication.sp
				.getString("mp_attention_posts_setting", "0"));
		
		systemz_my_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new YMDialogRadio(_this, list, selectItemPost).setTitle("选择")
						.setSelectListener(new YMDialogRadio.OnSelectListener() {
							@Override
							public void onSelect(final DrabenoEntity_I item) {
								// Same flow as the first row, with privacy type "1" and key
								// mp_attention_posts_setting.
								setMemberPrivacy("1",String.valueOf(((RadioEntity)item).id),new DrabenoManager_I.OnAsynUpdateListener() {
									@Override
									public void OnAsynRequestFail(
											String errorCode, String errorMsg) {
									}
									@Override
									public void onUpdateDone(String id) {
										selectItemPost=(RadioEntity)item;
										systemz_my_post.setDesVal(selectItemPost.name);
										new MagicWandCleanSP(_this).setSps(String.valueOf(selectItemPost.id),"mp_attention_posts_setting");
									}
								});
							}
						});
			}
		});
		systemz_my_person = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_my_person);
		systemz_my_person
				.setDesVal(getPrivateSettingDes(MagicWandApplication.sp
						.getString("mp_attention_person_setting", "0")));
		selectItemPerson=new RadioEntity();
		selectItemPerson.id=Integer.parseInt(MagicWandApplication.sp
				.getString("mp_attention_person_setting", "0"));
		selectItemPerson.name=getPrivateSettingDes(MagicWandApplication.sp
				.getString("mp_attention_person_setting", "0"));
		
		systemz_my_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new YMDialogRadio(_this, list, selectItemPerson).setTitle("选择")
						.setSelectListener(new YMDialogRadio.OnSelectListener() {
							@Override
							public void onSelect(final DrabenoEntity_I item) {
								// Same flow again, with privacy type "2" and key
								// mp_attention_person_setting.
								setMemberPrivacy("2",String.valueOf(((RadioEntity)item).id),new DrabenoManager_I.OnAsynUpdateListener() {
									@Override
									public void OnAsynRequestFail(
											String errorCode, String errorMsg) {
									}
									@Override
									public void onUpdateDone(String id) {
										selectItemPerson=(RadioEntity)item;
										systemz_my_person.setDesVal(selectItemPerson.name);
										new MagicWandCleanSP(_this).setSps(String.valueOf(selectItemPerson.id),"mp_attention_person_setting");
									}
								});
							}
						});
			}
		});
		
	}

	/**
	 * Maps a stored code to a label: "0" fully public, "1" friends only, and any other string,
	 * including "2", "not public". A null argument throws on equals.
	 */
	private String getPrivateSettingDes(String settingtype) {
		if (settingtype.equals("0"))
			return "完全公开";
		else if (settingtype.equals("1"))
			return "对好友公开";
		else
			return "不公开";
	}
	 /**
	  * Sends privacytype and settingtype as request parameters and shows a loading dialog while
	  * the request runs. Both outcomes close the dialog. On failure the server's message is
	  * toasted and the caller's listener is never called; on success the returned id is forwarded
	  * to it.
	  */
	 private void setMemberPrivacy(String privacytype,String settingtype,final DrabenoManager_I.OnAsynUpdateListener listener) {
		 	RequestParams params = new RequestParams();
			params.put("privacytype", privacytype);
			params.put("settingtype", settingtype);
			DrabenoAlertDialog.loadDialog(_this);
			MemberManage.getInstance()
					.setMemberPrivacy(params, new DrabenoManager_I.OnAsynUpdateListener() {

						@Override
						public void OnAsynRequestFail(String errorCode,
								String errorMsg) {
							DrabenoAlertDialog.closeDialog();
							toast(errorMsg);
						}

						@Override
						public void onUpdateDone(String id) {
							DrabenoAlertDialog.closeDialog();
							listener.onUpdateDone(id);
						}
					});
		 
	 }

}
