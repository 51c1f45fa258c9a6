// Stand-in for the WeChat SDK's WXAPIFactory: a WeChat that answers every pay request "cancelled" through the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    private static volatile boolean answerPaid;

    private WXAPIFactory() {
    }

    /** For tests only: makes the stand-in answer "paid" (true) or "cancelled" (false, the default). */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            /** Answers on the main looper by opening the app's entry activity, as WeChat does. */
            @Override
            public boolean sendReq(BaseReq req) {
                final Intent answer = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, answerPaid ? ERR_OK : ERR_USER_CANCEL)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            context.startActivity(answer);
                        } catch (ActivityNotFoundException e) {
                            // no entry activity: the answer is lost, as with WeChat
                        }
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
                        intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)));
                return true;
            }
        };
    }
}
