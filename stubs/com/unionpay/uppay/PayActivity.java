// Stand-in for the UnionPay plug-in's PayActivity: closes at once, answering "cancel" (or "success" when a test asks).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static volatile boolean answerPaid;

    /** For tests only: makes the stand-in answer "success" instead of "cancel" (the default). */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", answerPaid ? "success" : "cancel"));
        finish();
    }
}
