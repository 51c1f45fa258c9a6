// Stand-in for the umeng feedback SDK's FeedbackAgent: opens a mail to write the feedback in, instead of umeng's feedback screen.
package com.umeng.fb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!(context instanceof Activity)) {
            mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(mail);
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }
}
