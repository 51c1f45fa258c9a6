// Stand-in for ShareSDK's ShareSDK: nothing to start and no connection to time, since ShareTools hands shares to Android's share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void setConnTimeout(int timeoutMillis) {
    }

    public static void setReadTimeout(int timeoutMillis) {
    }
}
