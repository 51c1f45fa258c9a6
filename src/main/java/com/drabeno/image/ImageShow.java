package com.drabeno.image;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.WebImageView;

import com.fendato.magicwand_X.adapter.Main_PaperAdapter;

import java.util.ArrayList;

/**
 * Full-screen picture viewer: one page per picture URL, swiped sideways; a tap closes it.
 */
public class ImageShow {

	/**
	 * Opens the viewer on urls[index]. It may be called from any thread; the viewer is built on
	 * the activity's main thread.
	 */
	public static void jumpDisplayPic(final String[] urls, final int index, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				ArrayList<View> pages = new ArrayList<View>();
				for (String url : urls) {
					WebImageView image = new WebImageView(activity);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setImageUrl(url);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					pages.add(image);
				}
				ViewPager pager = new ViewPager(activity);
				pager.setAdapter(new Main_PaperAdapter(pages));
				pager.setCurrentItem(index);
				dialog.setContentView(pager);
				dialog.show();
			}
		});
	}
}
