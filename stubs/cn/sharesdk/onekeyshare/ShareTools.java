// Stand-in for the ShareSDK one-key-share helper ShareTools: shares through Android's share sheet and reads what to share from the app's preferences.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendato.magicwand_X.MagicWandApplication;

public final class ShareTools {

    private static final ShareTools INSTANCE = new ShareTools();

    private ShareTools() {
    }

    public static ShareTools getInstance() {
        return INSTANCE;
    }

    /**
     * What the server gave to share, as MagicWandHomeMain stores it: invitation code, link, title,
     * text and image; "" for each not yet fetched.
     */
    public static String[] getShareContent() {
        SharedPreferences sp = MagicWandApplication.sp;
        String[] keys = {"invitationCode", "share_url", "share_title", "share_content", "share_image"};
        String[] content = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            content[i] = sp == null ? "" : sp.getString(keys[i], "");
        }
        return content;
    }

    /** Offers the title, text and link to the apps that take shared text; the platform is not reached. */
    public void share(Context context, String platform, String title, String url, String content, String imageUrl) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // no app takes shared text
        }
    }
}
