/*
 * Gets one location fix and turns it into a list of place names. A cached fix from any enabled
 * provider is used first; otherwise updates are requested from every enabled provider until the
 * first fix arrives. found stores the fix and geocodes it on a background thread, falling back to
 * the raw coordinates. A tapped row returns that name with the stored fix's latitude and
 * longitude.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place of a post: the device's location, named by the platform's Geocoder (or by its
 * coordinates when that names nothing). The picked row goes back as "address", with "wd" (latitude)
 * and "jd" (longitude).
 */
public class MagicWandPostGPS extends BasicActivity {

	private LocationManager manager;
	private ListView listView;
	private final List<String> names = new ArrayList<String>();
	/**
	 * Set by found before any row exists, so a row click always has a fix to read.
	 */
	private Location location;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			// Removing this listener stops it on every provider it was registered with, so only
			// the first fix from any of them is used.
			manager.removeUpdates(this);
			found(l);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_post_gps);
		setTitle("选择地点");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_post_gps);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("address", names.get(position));
				data.putExtra("wd", String.valueOf(location.getLatitude()));
				data.putExtra("jd", String.valueOf(location.getLongitude()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Below API 23 the manifest grants the permission. From 23 on, the request's answer calls
		// locate whatever the user chose, and a denial ends in the SecurityException toast.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
		} else {
			locate();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		locate();
	}

	private void locate() {
		try {
			List<String> providers = manager.getProviders(true);
			// With no enabled provider both loops below do nothing, so the toast is all the user
			// gets.
			if (providers.isEmpty()) {
				toast("无法获取位置");
			}
			// The first provider with a cached fix wins, and no updates are requested.
			for (String provider : providers) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null) {
					found(l);
					return;
				}
			}
			for (String provider : providers) {
				// Zero time and distance ask for every update, and the listener keeps only the
				// first.
				manager.requestLocationUpdates(provider, 0, 0, listener);
			}
		} catch (SecurityException e) {
			toast("无法获取位置");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops requests still waiting for a first fix when the screen closes early.
		manager.removeUpdates(listener);
		super.onDestroy();
	}

	private void found(final Location l) {
		location = l;
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> list = new ArrayList<String>();
				try {
					for (Address a : new Geocoder(_this).getFromLocation(l.getLatitude(), l.getLongitude(), 10)) {
						if (a.getMaxAddressLineIndex() >= 0) {
							list.add(a.getAddressLine(0));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				if (result.isEmpty()) {
					// Without a geocoder (or its network) the place is named by its coordinates.
					result.add(l.getLatitude() + "," + l.getLongitude());
				}
				names.clear();
				names.addAll(result);
				listView.setAdapter(new ArrayAdapter<String>(_this, android.R.layout.simple_list_item_1, names));
			}
		}.execute();
	}
}
