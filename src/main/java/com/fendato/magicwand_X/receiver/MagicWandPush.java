package com.fendato.magicwand_X.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendato.magicwand_X.service.DrabenoService;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPush extends BroadcastReceiver {

    /**
     * Receives what the push service hands the app: the device's client id, kept where
     * DrabenoService.pushInfo reads it and sent to the server, or a message whose payload
     * (JSON with key_type, key_value, title and description) NotificationAction handles.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("clientid")) {
            context.getSharedPreferences("baiduPushInfo", Context.MODE_PRIVATE).edit()
                    .putString("clientid", intent.getStringExtra("clientid")).commit();
            DrabenoService.getInstance().pushInfo(false);
        } else if (intent.hasExtra("payload")) {
            try {
                JSONObject message = new JSONObject(intent.getStringExtra("payload"));
                DrabenoService.getInstance().NotificationAction(message.optString("key_type"), message.optString("key_value"),
                        message.optString("title"), message.optString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
