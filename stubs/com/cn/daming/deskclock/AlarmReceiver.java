// Stands in for the desk clock demo (com.cn.daming.deskclock): rings a set alarm as a notification and switches it off, as it rings once.
package com.cn.daming.deskclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.fendato.magicwand_X.R;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL = "deskclock_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(Alarms.EXTRA_ID, -1);
		Alarms.Alarm ringing = null;
		for (Alarms.Alarm alarm : Alarms.load(context)) {
			if (alarm.id == id && alarm.enabled) {
				ringing = alarm;
			}
		}
		if (ringing == null) {
			return;
		}
		Alarms.setEnabled(context, id, false);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL,
				context.getString(R.string.alarm_list_title), NotificationManager.IMPORTANCE_HIGH));
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(context.getString(R.string.alarm_list_title))
				.setContentText(Alarms.format(ringing))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
				.setAutoCancel(true)
				.build();
		manager.notify(CHANNEL, id, notification);
	}
}
