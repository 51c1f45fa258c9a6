/*
 * Binds system chat messages into list rows: each item's data string is parsed as a JSON object
 * whose fields fill a row holder cached in the view tag. When an upm_highlight JSON is present,
 * its highlight words become clickable spans and its options make the whole message clickable.
 * Both paths open _actionDialog, which lists the option names and, on selection, hands the
 * option's parameter object to a message handler, an apply screen or a post detail screen
 * according to its opt_type.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.RadioEntity;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.ClickSpanUtil;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.YMDialogRadio;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostSystemApply;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostChatSystemAdapter extends BasicAdapter {
	private Activity activity;
	private DisplayMetrics dm;
	/**
	 * Screen metrics are read once at construction. The activity is kept so click handlers can
	 * open dialogs and screens from it.
	 */
	public MagicWandPostChatSystemAdapter(Activity activity) {
		this.activity=activity;
		this.dm = DimensionUtility.getDm(this.activity);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Rows are recycled. A view is inflated and its holder stored in the tag only when no old
		// view is passed; otherwise the tag's holder is reused, so every view below must be set or
		// reset for each item.
		final Entity entity = (Entity) getItem(position);
		Init init;
		if (view == null) {
			view = inflater.inflate(R.layout.list_post_chat_system,
					arg2, false);
			init = new Init(view);
			view.setTag(init);
		} else {
			init = (Init) view.getTag();
		}
		Response re = new Response(entity.data);
		// A missing required key (upm_title, upm_ctime or upm_content) throws JSONException and
		// skips the remaining steps, leaving those views with whatever they showed before.
		try {
			JSONObject data = re.asJSONObject();
			String upm_title = data.getString("upm_title");
			init.tv_username.setText(upm_title + "");
			long upm_ctime = data.getLong("upm_ctime");
			// upm_ctime is in seconds and is scaled to milliseconds, e.g. 1500 becomes 1500000;
			// the same text fills both time views.
			init.tv_time_head.setText(DateUtil.getShortTime(upm_ctime*1000));
			init.tv_time.setText(DateUtil.getShortTime(upm_ctime*1000));
			
			String upm_pic="";
			if(data.has("upm_pic")&&!data.isNull("upm_pic")){
				upm_pic=data.getString("upm_pic");
			}
			// The image is hidden when upm_pic is absent, JSON null or empty, and is loaded only
			// otherwise.
			init.iv_img.setVisibility("".equals(upm_pic)?View.GONE:View.VISIBLE);
			if(!"".equals(upm_pic)){
				Tools.setImageViewUrl(context, upm_pic, init.iv_img);
			}
			String upm_content = data.getString("upm_content");
			SpannableString spannableString = new SpannableString(
					upm_content + "");
			
			String upm_highlight=null;
			if(data.has("upm_highlight")&&!data.isNull("upm_highlight")){
				upm_highlight=data.getString("upm_highlight");
			}
			
			// Click listeners are cleared first so a recycled row never keeps the previous item's
			// dialog action when this item has no options.
			init.tv_chat_content.setOnClickListener(null);
			init.ll_content.setOnClickListener(null);
			if(upm_highlight!=null&&!"".equals(upm_highlight)){
				JSONObject hightLight=new Response(upm_highlight).asJSONObject();
				final JSONArray highlight_words,highlight_options;
				if(hightLight.has("highlight_words")&&!hightLight.isNull("highlight_words")){
					highlight_words=hightLight.getJSONArray("highlight_words");
				}else{
					highlight_words=new JSONArray();
				}
				if(hightLight.has("highlight_options")&&!hightLight.isNull("highlight_options")){
					highlight_options=hightLight.getJSONArray("highlight_options");
				}else{
					highlight_options=new JSONArray();
				}
				
				
				// Each word's result replaces spannableString, so spans from earlier words are
				// kept as later ones are added. Every span opens the same options dialog.
				if(highlight_words!=null&&highlight_words.length()>0){
					for(int i=0;i<highlight_words.length();i++){
						// Each word is quoted before it is compiled, so it matches as literal
						// text.
						Pattern p1 = Pattern.compile(Pattern.quote(highlight_words.getString(i)));  
						spannableString=setKeywordClickable(init.tv_chat_content, spannableString, p1, R.color.c3768B2, new ClickSpanUtil.OnSpanClickListener() {
							
							@Override
							public void spanClickListener(Object object) {
								try {
									_actionDialog(highlight_options);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				
				// With options present, a tap anywhere on the text or its container also opens the
				// dialog, not only a tap on the highlighted words.
				if(highlight_options!=null&&highlight_options.length()>0){
					View.OnClickListener ocl=new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								_actionDialog(highlight_options);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					init.tv_chat_content.setOnClickListener(ocl);
					init.ll_content.setOnClickListener(ocl);
				}
			}
			
			init.tv_chat_content.setText(spannableString);
			// Compound drawables are reset to none for every item, since the view may be reused.
			init.tv_chat_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// LinkMovementMethod is needed for the clickable spans in the text to receive taps.
			init.tv_chat_content.setMovementMethod(LinkMovementMethod.getInstance());
			
		} catch (DrabenoException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
		return view;
	}
	
	/**
	 * View holder that caches the row's child views, so findViewById runs once per inflated view.
	 */
	class Init {
		TextView tv_time_head,tv_username,tv_time,tv_chat_content;
		ImageView iv_img;
		LinearLayout ll_content;
		Init(View view) {
			tv_time_head = (TextView) view.findViewById(R.id.tv_time_head);
			tv_username = (TextView) view.findViewById(R.id.tv_username);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_chat_content = (TextView) view.findViewById(R.id.tv_chat_content);
			iv_img = (ImageView) view.findViewById(R.id.iv_img);
			ll_content=(LinearLayout) view.findViewById(R.id.ll_content);
		}
	}
	
	/**
	 * Builds one radio entry per option with its index as id, so the selected entry maps back to
	 * its option. Each option must have a name, or the whole build throws.
	 */
	private void _actionDialog(final JSONArray options) throws JSONException{
		ArrayList<DrabenoEntity_I> al=new ArrayList<DrabenoEntity_I>();
		for(int i=0;i<options.length();i++){
			JSONObject jo=options.getJSONObject(i);
			RadioEntity re=new RadioEntity();
			re.id=i;
			re.name=jo.getString("name");
			al.add(re);
		}
		
		final YMDialogRadio ym=new YMDialogRadio(activity, al, null);
		ym.setTitle("选择").setSelectListener(new YMDialogRadio.OnSelectListener() {
			
			@Override
			public void onSelect(DrabenoEntity_I _al) {
				ym.dismiss();
				RadioEntity re=(RadioEntity) _al;
				try {
					// Every chosen option's parameter must contain both opt_type and pt_id, even
					// when pt_id is unused. opt_type 1 passes the parameter JSON to doMessageWork,
					// 2 opens MagicWandPostSystemApply with it in the bundle, and 3 opens the post
					// detail for pt_id. Any other value does nothing beyond dismissing the dialog.
					JSONObject parameter=options.getJSONObject((int) re.id).getJSONObject("parameter");
					int opt_type=parameter.getInt("opt_type");
					int pt_id=parameter.getInt("pt_id");
					
					if(opt_type==1){
						ActivityCommonDataProcess.doMessageWork("",parameter.toString(), activity, null);	
					}else if(opt_type==2){
						Bundle bundle=new Bundle();
						bundle.putString("parameter", parameter.toString());
						ActivityTools.startActivity(activity, MagicWandPostSystemApply.class, bundle);
					}else if(opt_type==3){
						ActivityCommonDataProcess.startPostDetail(pt_id,activity);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
