package com.fendato.magicwand_X.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.WebImageView;

import com.fendato.magicwand_X.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Binds chat-record rows from maps keyed "target_image", "target_content", "target_size" and
 * "target_nickname".
 */
public class MagicWandChatRecordListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private FinalBitmap bitmapLoader ;

	public MagicWandChatRecordListAdapter(Context context, List<HashMap<String, String>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapLoader = FinalBitmap.create(context);
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		WebImageView image;
		TextView text;
		TextView name;
		TextView size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hv = null;
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = inflater.inflate(R.layout.magicwand_chat_record_list, null);
			hv.image = (WebImageView) convertView.findViewById(R.id.magicwand_chat_record_list_image);
			hv.text = (TextView) convertView.findViewById(R.id.magicwand_chat_record_list_text);
			hv.name = (TextView) convertView.findViewById(R.id.magicwand_chat_record_list_name);
			hv.size = (TextView) convertView.findViewById(R.id.magicwand_chat_record_image_btn);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = list.get(position);
		String storeAvatar=hashMap.get("target_image");
		// The cached bitmap for this URL is cleared first, so the avatar is fetched again on every
		// bind.
		bitmapLoader.clearCache(storeAvatar);
		bitmapLoader.display(hv.image, storeAvatar);
		String target_content = hashMap.get("target_content");
		
		// Content starting with "[2]" shows a voice label and "[1]" an image label. Any other
		// content is shown unchanged.
		if(target_content.startsWith("[2]")){
			target_content = "语音";
		}
		if(target_content.startsWith("[1]")){
			target_content = "图片";
		}
		int target_size = 0;
		// The record's target_size must parse as an integer. If the row already shows a number,
		// the two are added: a shown "3" plus a record "2" displays 5.
		if(hv.size.getText().toString().equals("")){
			target_size = Integer.parseInt(hashMap.get("target_size"));
		}else{
			target_size = Integer.parseInt(hv.size.getText().toString())
					+ Integer.parseInt(hashMap.get("target_size"));
		}
		// The badge is hidden at zero or below, but its text is still set.
		if(target_size > 0){
			hv.size.setVisibility(View.VISIBLE);
		}else{
			hv.size.setVisibility(View.GONE);
		}
		
		hv.size.setText(target_size+"");
		hv.text.setText(target_content);
		hv.name.setText(hashMap.get("target_nickname"));
		return convertView;
	}
}
