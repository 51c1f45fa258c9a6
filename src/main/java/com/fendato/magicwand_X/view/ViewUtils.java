/*
 * Applies themed images and colors to views by resource name, unless the shared preference "area"
 * equals "2", and installs a swipe-to-close touch listener. Each setter resolves its name through
 * getResourceId. Image names get a "_yuqu" suffix first. The touch listeners from gesturesAction
 * all share the static isLoading and startX fields. getVIPheadBg picks the plain or suffixed
 * header drawable by the same "area" test.
 */
package com.fendato.magicwand_X.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.fendato.magicwand_X.MagicWandApplication;

public class ViewUtils {
	/**
	 * Shared by every listener from gesturesAction: true means no gesture is in progress, so the
	 * next ACTION_DOWN is accepted.
	 */
	public static boolean isLoading=true;
	/**
	 * X in pixels of the last accepted ACTION_DOWN, shared across all listeners.
	 */
	protected static int startX=0;
	
	/**
	 * model picks the mode: "back" and "backimg" set the background, "src" sets an ImageView's
	 * image, and "top"/"left"/"right"/"buttom" set one compound drawable; any other model does
	 * nothing. For example, name "btn_ok" resolves the drawable "btn_ok_yuqu".
	 */
	public static void setLayoutImage(View view,String name,String model){
		  if(!MagicWandApplication.sp.getString("area", "").equals("2")){
			  Context context=MagicWandApplication.getContext();
			  int id=getResourceId(context, name+"_yuqu", "drawable");
			
			  if(model.equals("back")){
				  // Padding is saved first because setting a background resource can replace it
				  // with the drawable's own padding; it is restored right after.
				  int bb=view.getPaddingBottom();
				  int pt=view.getPaddingTop();
				  int pr=view.getPaddingRight();
				  int pl=view.getPaddingLeft();
				  view.setBackgroundResource(id);
				  view.setPadding(pl, pt, pr, bb);
				  
			  }else if(model.equals("backimg")){
				  int bb=view.getPaddingBottom();
				  int pt=view.getPaddingTop();
				  int pr=view.getPaddingRight();
				  int pl=view.getPaddingLeft();
				  BitmapFactory.Options opt = new BitmapFactory.Options();  
				  // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so transparent
				  // areas of the image are lost.
				  opt.inPreferredConfig = Bitmap.Config.RGB_565;   
				  opt.inPurgeable = true;  
				  opt.inInputShareable = true;  
				    // 获取资源图片  
				  InputStream is = context.getResources().openRawResource(id);
				  Bitmap bm;
				  // The finally block closes the stream even if decoding throws; an error on close
				  // is only printed.
				  try {
					  bm = BitmapFactory.decodeStream(is,null,opt);
				  } finally {
					  try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				  }
				  BitmapDrawable bd= new BitmapDrawable(context.getResources(),bm);
				  view.setBackgroundDrawable(bd); 
				  view.setPadding(pl, pt, pr, bb);
				  
			  }else if(model.equals("src")){
				  BitmapFactory.Options opt = new BitmapFactory.Options();  
				  opt.inPreferredConfig = Bitmap.Config.RGB_565;   
				  opt.inPurgeable = true;  
				  opt.inInputShareable = true;  
				    // 获取资源图片  
				  InputStream is = context.getResources().openRawResource(id);
				  Bitmap bm;
				  try {
					  bm = BitmapFactory.decodeStream(is,null,opt);
				  } finally {
					  try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				  }
				  ((ImageView) view).setImageBitmap(bm);
				  
			  }else if(model.equals("top") || model.equals("left") || model.equals("right") || model.equals("buttom")){
				  Drawable drawable = context.getResources().getDrawable(id);  
				  // setCompoundDrawables draws nothing without bounds, so the bounds are set to
				  // the drawable's minimum size.
				  drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				  // EditText, RadioButton, CheckBox and Button are all TextView subclasses, so
				  // every branch makes the same call and only views outside TextView get no
				  // drawable.
				  if(view instanceof EditText){
					  if(model.equals("left")){
						  ((EditText) view).setCompoundDrawables(drawable, null, null, null);
					  }
					  if(model.equals("top")){
						  ((EditText) view).setCompoundDrawables(null,drawable, null, null);  
					  }
					  if(model.equals("right")){
						  ((EditText) view).setCompoundDrawables(null, null, drawable, null);
					  }
					  if(model.equals("buttom")){
						  ((EditText) view).setCompoundDrawables(null, null, null, drawable);
					  }
				  }else if(view instanceof RadioButton){
					  if(model.equals("left")){
						  ((RadioButton) view).setCompoundDrawables(drawable, null, null, null);
					  }
					  if(model.equals("top")){
						  ((RadioButton) view).setCompoundDrawables(null,drawable, null, null);  
					  }
					  if(model.equals("right")){
						  ((RadioButton) view).setCompoundDrawables(null, null, drawable, null);
					  }
					  if(model.equals("buttom")){
						  ((RadioButton) view).setCompoundDrawables(null, null, null, drawable);
					  }
				  }else if(view instanceof CheckBox){
					  if(model.equals("left")){
						  ((CheckBox) view).setCompoundDrawables(drawable, null, null, null);
					  }
					  if(model.equals("top")){
						  ((CheckBox) view).setCompoundDrawables(null,drawable, null, null);  
					  }
					  if(model.equals("right")){
						  ((CheckBox) view).setCompoundDrawables(null, null, drawable, null);
					  }
					  if(model.equals("buttom")){
						  ((CheckBox) view).setCompoundDrawables(null, null, null, drawable);
					  }
				  }else if(view instanceof Button){
					  if(model.equals("left")){
						  ((Button) view).setCompoundDrawables(drawable, null, null, null);
					  }
					  if(model.equals("top")){
						  ((Button) view).setCompoundDrawables(null,drawable, null, null);  
					  }
					  if(model.equals("right")){
						  ((Button) view).setCompoundDrawables(null, null, drawable, null);
					  }
					  if(model.equals("buttom")){
						  ((Button) view).setCompoundDrawables(null, null, null, drawable);
					  }
				  }else if(view instanceof TextView ){
					  if(model.equals("left")){
						  ((TextView) view).setCompoundDrawables(drawable, null, null, null);
					  }
					  if(model.equals("top")){
						  ((TextView) view).setCompoundDrawables(null,drawable, null, null);  
					  }
					  if(model.equals("right")){
						  ((TextView) view).setCompoundDrawables(null, null, drawable, null);
					  }
					  if(model.equals("buttom")){
						  ((TextView) view).setCompoundDrawables(null, null, null, drawable);
					  }
				  }
			  }
		  }
		 
	  }
	/**
	 * A name starting with "#" is parsed as a color string such as "#FF0000"; any other name is
	 * looked up as a color resource. "back" sets the background, "size" sets the text color and
	 * needs a TextView, and other models do nothing.
	 */
	public static void setLayoutColor(View view,String name,String model){
		 if(!MagicWandApplication.sp.getString("area", "").equals("2")){ 
			  Context context=MagicWandApplication.getContext();
			  int color;
	          if(name.startsWith("#")){//传入颜色是否是16进制数
				  color=Color.parseColor(name);
			  }else{
				  int id=getResourceId(context, name, "color");
				  color=context.getResources().getColor(id);
			  }
			  
			  if(model.equals("back")){
				  view.setBackgroundColor(color);  
			  }else if(model.equals("size")){
				  ((TextView) view).setTextColor(color);
			  }
		 }
		  
	}
	/**
	 * The name must be a color resource that holds a state list, and the view must be a TextView.
	 */
	public static void setLayoutColorState(View view,String name,String model){
		  if(!MagicWandApplication.sp.getString("area", "").equals("2")){
			  Context context=MagicWandApplication.getContext();
			  ColorStateList color=context.getResources().getColorStateList(getResourceId(context, name, "color"));
			  ((TextView) view).setTextColor(color);
		  }
	}
	/**
	 * Looks the name up in this app's own package resources; it returns 0 if the package lookup
	 * throws or no resource matches.
	 */
	public static int getResourceId(Context context,String name,String modle){
		int id = 0;
		PackageManager pm = context.getPackageManager();
		try {
			Resources resources = pm.getResourcesForApplication("com.fendato.magicwand_X");
			id = resources.getIdentifier(name, modle, "com.fendato.magicwand_X");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return id;
	}
	 public static void gesturesAction(final Activity activity,View view)
	    {
	        view.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Every event passes except an ACTION_DOWN that arrives while isLoading is
	                // false, that is, a second down before any up or cancel. For example, DOWN at
	                // x=20 stores startX=20, and UP at x=200 gives 180 > 150, so the activity
	                // finishes.
	                if (isLoading || event.getAction() != MotionEvent.ACTION_DOWN)
	                {
	                    switch (event.getAction())
	                    {	    
	                        case MotionEvent.ACTION_DOWN:
	                        {	    
	                            startX =(int) event.getX();
	                            isLoading=false;
	                            break;
	                        }
	                        case MotionEvent.ACTION_UP:
	                        case MotionEvent.ACTION_CANCEL:
	                        {
	                        	// ACTION_CANCEL is handled like ACTION_UP, so a cancelled gesture
	                        	// can still close the page if it moved far enough right.
	                        	int newX=(int) event.getX();
	                        	isLoading=true;
	                        	// 向右滑动超过150像素时关闭页面
	                        	if(newX-startX>150){
		                        	activity.finish();
	                        	}
	                            break;
	                       }
	                       

	                    }

	                }
		
	                // Returns true for every event, so the view consumes all touches, including
	                // ignored ones.
	                return true;
		            }
	        	});


	    }
	/** 返回VIP等级头部背景图id */
	public static int  getVIPheadBg(String vipLevel){
		Context context=MagicWandApplication.getContext();
		int id;
		// For vipLevel "3", area "2" gives "vip_head_bg_3"; any other area gives
		// "vip_head_bg_3_yuqu".
		if(MagicWandApplication.sp.getString("area", "").equals("2")){
			id=getResourceId(context, "vip_head_bg_"+vipLevel, "drawable");
		}else{
			id=getResourceId(context, "vip_head_bg_"+vipLevel+"_yuqu", "drawable");
		}
		return id;
	}
}
