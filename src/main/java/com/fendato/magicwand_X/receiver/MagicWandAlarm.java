/*
 * A broadcast receiver whose onReceive is empty, so each delivered intent is ignored.
 */
package com.fendato.magicwand_X.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MagicWandAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
