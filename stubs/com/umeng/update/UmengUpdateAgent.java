// Stand-in for the umeng update SDK's UmengUpdateAgent: every check answers "no update", on the main looper, to the listener set by then.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** The answer is posted, so a listener set right after this call still hears it. */
    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /** Never reached: no check finds a newer version. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
