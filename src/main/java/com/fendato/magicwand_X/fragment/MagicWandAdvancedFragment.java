/*
 * Shows a fixed grid of four feature tiles, each an icon with a label, above a header image. The
 * labels come from string resources. The icon set is picked by the "area" preference, and both are
 * paired by index into FunctionList items that feed MagicWandAdvancedAdapter. All view setup runs
 * inside a Runnable passed to runOnUiThread from onCreateView.
 */
package com.fendato.magicwand_X.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandAdvancedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MagicWandAdvancedFragment extends Fragment{
	private Timer mTimer;
	private GridView gridview;
	private List<FunctionList> list;
	private int[] image;
	private String[] text;
	private List<String> Strlist;
	private FunctionList mlist;
	private int j = 0;
	/**
	 * Holds one tile's drawable resource id and label; the adapter receives a list of these.
	 */
	public class FunctionList{
		private int imageID;
		private String text;
		public int getImageID() {
			return imageID;
		}
		public void setImageID(int imageID) {
			this.imageID = imageID;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicwand_advanced_fragment, null);
		// onCreateView is called on the main thread, so runOnUiThread runs this Runnable at once,
		// before the view is returned.
		getActivity().runOnUiThread(new Runnable() {     		
    		@Override
    		public void run()
    		{
    			    Resources res = getActivity().getResources();
    			    // The order here must match both icon arrays, because entry i of this array
    			    // labels icon i.
    			    text = new String[]{
    			    res.getString(R.string.timing),
    			    res.getString(R.string.radiobutton_timeline),
    			    res.getString(R.string.vip_coach),
    				res.getString(R.string.tuijian)};
    			    gridview = (GridView) view.findViewById(R.id.magicwand_advanced_gridview);
    			    gridview.setClickable(false);
    			    gridview.setFocusable(false);
    			    list = new ArrayList<FunctionList>();
    			    // area "1" uses the regional icon set
    			    if(MagicWandApplication.sp.getString("area", "").equals("1")){
    			    image = new int[]{R.drawable.timing_yuqu, R.drawable.timeline_yuqu, R.drawable.coach_yuqu, R.drawable.recommend_yuqu};
    			    }else{
    			    image = new int[]{R.drawable.timing, R.drawable.timeline, R.drawable.coach, R.drawable.recommend};
    			    }
    			    // The bound is image.length while text is read with the same index, so both
    			    // arrays must keep the same length (four now), or text[i] throws.
    			    for(int i = 0; i < image.length; i++){
    			    	mlist = new FunctionList();
    			    	mlist.setImageID(image[i]);
    			    	mlist.setText(text[i]);
    			    	list.add(mlist);
    			    }
    			    MagicWandAdvancedAdapter adapter = new MagicWandAdvancedAdapter(getActivity(), list);
    			    gridview.setAdapter(adapter);
    			    ImageView image = (ImageView) view.findViewById(R.id.magicwand_advanced_image);
    			    Tools.setImageViewResource(getActivity(), R.drawable.gaoji, image);
    		}	
		});
		return view;
	}
}
