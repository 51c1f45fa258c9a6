// Stand-in for the Getui push SDK's PushManager: records whether push is on; no push server is reached and no message comes.
package com.igexin.sdk;

import android.content.Context;

public final class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean running;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        running = true;
    }

    public void stopService(Context context) {
        running = false;
    }
}
