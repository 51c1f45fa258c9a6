// Stands in for the photo selector library (com.photoselector): a grid of the device's images from the media store; the user ticks up to "key_max" of them and gets them back as "photos".
package com.photoselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendato.magicwand_X.R;
import com.photoselector.model.PhotoModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Unlike the library's selector, this stub has no album list and no full-size preview: it offers
 * one grid of every image on the device and an OK button.
 */
public class PhotoSelectorActivity extends Activity {

	private static final String KEY_MAX = "key_max";
	private static final String KEY_PHOTOS = "photos";

	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private Button done;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = Math.max(1, getIntent().getIntExtra(KEY_MAX, 1));
		setTitle(R.string.select_photos);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		done = new Button(this);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(paths.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		updateDone();

		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			requestPermissions(new String[] { permission }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		loadImages();
	}

	/** The device's images, newest first. */
	private void loadImages() {
		paths.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).isFile()) {
						paths.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Ticks or unticks an image; no more than max stay ticked. */
	private void toggle(String path) {
		if (selected.remove(path)) {
			updateDone();
		} else if (selected.size() < max) {
			selected.add(path);
			updateDone();
		}
		adapter.notifyDataSetChanged();
	}

	private void updateDone() {
		done.setText(getString(android.R.string.ok) + " (" + selected.size() + "/" + max + ")");
		done.setEnabled(!selected.isEmpty());
	}

	private void finishWithSelection() {
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (String path : selected) {
			PhotoModel photo = new PhotoModel();
			photo.setOriginalPath(path);
			photos.add(photo);
		}
		Intent data = new Intent();
		data.putExtra(KEY_PHOTOS, photos);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				int size = parent.getWidth() / 3;
				cell = new FrameLayout(PhotoSelectorActivity.this);
				cell.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
				ImageView image = new ImageView(PhotoSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView tick = new TextView(PhotoSelectorActivity.this);
				tick.setTextColor(Color.WHITE);
				tick.setBackgroundColor(0xFF21A9E9);
				tick.setText("\u2713");
				cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			}
			String path = paths.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			Picasso.with(PhotoSelectorActivity.this).load(new File(path)).fit().centerCrop().into(image);
			cell.getChildAt(1).setVisibility(selected.contains(path) ? View.VISIBLE : View.INVISIBLE);
			return cell;
		}
	}
}
