// Stands in for the desk clock demo (com.cn.daming.deskclock): the stored alarms and their scheduling with AlarmManager.
package com.cn.daming.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class Alarms {

	static final String EXTRA_ID = "alarm_id";
	private static final String PREFS = "deskclock_alarms";
	private static final String KEY = "alarms";

	/** One alarm: a time of day that rings once when enabled. */
	static final class Alarm {
		int id;
		int hour;
		int minute;
		boolean enabled;
	}

	private Alarms() {
	}

	static List<Alarm> load(Context context) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		try {
			JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Alarm alarm = new Alarm();
				alarm.id = o.getInt("id");
				alarm.hour = o.getInt("hour");
				alarm.minute = o.getInt("minute");
				alarm.enabled = o.getBoolean("enabled");
				alarms.add(alarm);
			}
		} catch (JSONException e) {
			alarms.clear();
		}
		return alarms;
	}

	static void save(Context context, List<Alarm> alarms) {
		JSONArray array = new JSONArray();
		try {
			for (Alarm alarm : alarms) {
				array.put(new JSONObject().put("id", alarm.id).put("hour", alarm.hour)
						.put("minute", alarm.minute).put("enabled", alarm.enabled));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs(context).edit().putString(KEY, array.toString()).apply();
	}

	static Alarm add(Context context, int hour, int minute) {
		List<Alarm> alarms = load(context);
		Alarm alarm = new Alarm();
		for (Alarm a : alarms) {
			alarm.id = Math.max(alarm.id, a.id + 1);
		}
		alarm.hour = hour;
		alarm.minute = minute;
		alarm.enabled = true;
		alarms.add(alarm);
		save(context, alarms);
		schedule(context, alarm);
		return alarm;
	}

	static void setEnabled(Context context, int id, boolean enabled) {
		List<Alarm> alarms = load(context);
		for (Alarm alarm : alarms) {
			if (alarm.id == id) {
				alarm.enabled = enabled;
				schedule(context, alarm);
			}
		}
		save(context, alarms);
	}

	static void delete(Context context, int id) {
		List<Alarm> alarms = load(context);
		for (int i = alarms.size() - 1; i >= 0; i--) {
			if (alarms.get(i).id == id) {
				alarms.get(i).enabled = false;
				schedule(context, alarms.remove(i));
			}
		}
		save(context, alarms);
	}

	/** Sets the alarm's next ring at its time today, or tomorrow once it has passed; cancels it when disabled. */
	static void schedule(Context context, Alarm alarm) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class).putExtra(EXTRA_ID, alarm.id);
		PendingIntent operation = PendingIntent.getBroadcast(context, alarm.id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (!alarm.enabled) {
			manager.cancel(operation);
			return;
		}
		manager.set(AlarmManager.RTC_WAKEUP, nextTime(alarm, System.currentTimeMillis()), operation);
	}

	static long nextTime(Alarm alarm, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, alarm.hour);
		c.set(Calendar.MINUTE, alarm.minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c.getTimeInMillis();
	}

	static String format(Alarm alarm) {
		return String.format("%02d:%02d", alarm.hour, alarm.minute);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
