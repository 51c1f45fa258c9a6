// Stand-in for the UnionPay plug-in's UPPayAssistEx: opens the given (stand-in) PayActivity for a result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class UPPayAssistEx {

    private static final int REQUEST_PAY = 10;

    private UPPayAssistEx() {
    }

    /** The answer comes back to activity.onActivityResult with the extra "pay_result". */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode),
                REQUEST_PAY);
    }
}
