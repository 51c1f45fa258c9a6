/*
 * Posts a status-bar notification and copies one byte stream into another. sendNotification builds
 * a legacy Notification with optional sound and vibration. When no Intent is passed, it falls back
 * to a launcher Intent chosen by login state. It always posts under ID 1, so each new notification
 * replaces the previous one. copyAssetsToFilesystem does not depend on the notification code.
 */
package com.drabeno.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabeno.widget.Resource;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.service.DrabenoService;

import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class NotificationUtil
{

	public static void sendNotification(String headTitle, String contentTitle,
			String contentText, boolean isVoice, boolean isVibration,
			int noReadCount, Intent mIntent)
	{
		// 获取系统通知服务对象
		Context context = MagicWandApplication.getContext();
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(Resource.getResourceId(
				context, "ico", "drawable"), headTitle,
				System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (isVoice)
		{
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.system);
		}

		if (isVibration)
		{
			// Values are milliseconds: start at once, vibrate 100, pause 100, vibrate 100.
			long[] vibrate =
			{ 0, 100, 100, 100 };
			notification.vibrate = vibrate;
		}
		if (mIntent == null)
		{
			mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Logged-in users go to the home screen, everyone else to the start screen.
			if(DrabenoService.getInstance().isLogin()){
				mIntent.setClass(context, MagicWandHomeMain.class);
			}else{
				mIntent.setClass(context, MagicWandMain.class);	
			}
			
			mIntent.putExtra("key_value", "");
			mIntent.putExtra("key_type", "");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
		// replace its extras with those of the latest Intent.
		PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contextIntent);
		if (noReadCount > 0)
		{
			notification.number = noReadCount;
		}
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Copies in 1024-byte chunks and closes both streams on success and on failure; it returns
	 * true only when the loop reaches end of stream without an exception.
	 */
	public static boolean copyAssetsToFilesystem(InputStream istream,
			OutputStream ostream)
	{
		try
		{
			int read = 0;
			byte[] bytes = new byte[1024];

			while ((read = istream.read(bytes)) > 0)
			{
				ostream.write(bytes, 0, read);
			}
			istream.close();
			ostream.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (istream != null)
				{
					istream.close();
				}
				if (ostream != null)
				{
					ostream.close();
				}
			}
			catch (Exception et)
			{
				et.printStackTrace();
			}
		}
		return false;
	}
}
