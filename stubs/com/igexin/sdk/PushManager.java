// Stand-in for the Getui push SDK's PushManager: records whether push is on and plays the push service of
// this device: initialize hands the app a client id for the device, and deliver hands it a message that a
// test or the start host writes, both as the broadcast the app's receiver takes. No push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public final class PushManager {

    /** The broadcast to the app: "clientid" the device's client id, or "payload" a message's JSON. */
    public static final String ACTION = "com.igexin.sdk.PUSH";

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean running;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        running = true;
        // one id for this app on this device
        String device = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("clientid", UUID.nameUUIDFromBytes(device.getBytes()).toString().replace("-", "")));
    }

    /** A message for the app, delivered while push is on. */
    public void deliver(Context context, String payload) {
        if (running) {
            context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("payload", payload));
        }
    }

    public void stopService(Context context) {
        running = false;
    }
}
