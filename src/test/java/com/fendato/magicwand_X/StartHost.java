package com.fendato.magicwand_X;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.framework.xmpp.IMChatService;
import com.fendato.magicwand_X.server.MagicWandApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The host of the start command (tools/start.sh): launches the app from its launcher under Robolectric and
 * lets a person use it from standard input. Not a test: surefire never runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int shots;
    private ServiceController<IMChatService> chatService;
    private boolean chatServiceCreated;

    @Test
    public void run() throws Exception {
        MagicWandApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // what a device has: an ANDROID_ID, and bindService creating the chat service it binds
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5ec0e1dd2b1c0a77");
        chatService = Robolectric.buildService(IMChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMChatService.class),
                chatService.get().onBind(null));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        open(main, -1);
        System.out.println("commands: show | tap <id or text> | long <id or text> | type <id> <text> | swipe <id or text> | back | sms <phone> | open <activity> [key=number] | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "show": show(); break;
                    case "tap": act(find(line.trim().substring(4)), false); break;
                    case "long": act(find(line.trim().substring(5)), true); break;
                    case "type": ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                    case "back":
                        Dialog dialog = ShadowDialog.getLatestDialog();
                        if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == top().get()) dialog.onBackPressed(); else top().get().onBackPressed();
                        break;
                    case "swipe": swipe(find(line.trim().substring(6))); break;
                    case "sms": System.out.println("sms: " + MagicWandApiServer.start().code(words[1])); break;
                    case "open": open(extra(new Intent().setClassName(app, words[1]), words.length > 2 ? words[2] : ""), -1); break;
                    case "quit": return;
                    default: System.out.println("? " + line);
                }
                settle();
                System.out.println("ok: " + top().get().getClass().getName());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** The intent with an int extra given as key=number, as another app or adb would start the screen. */
    private static Intent extra(Intent intent, String pair) {
        return pair.contains("=") ? intent.putExtra(pair.split("=")[0], Integer.parseInt(pair.split("=")[1])) : intent;
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) top().pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Runs what the main looper holds, opens the screens the app started and closes the ones it finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!chatServiceCreated && !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
                chatServiceCreated = true;
                chatService.create();
                continue;
            }
            Activity activity = top().get();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.intent.getComponent() != null) {
                open(started.intent, started.requestCode);
                continue;
            }
            if (plain != null && plain.getComponent() != null) {
                open(plain, -1);
                continue;
            }
            if (activity.isFinishing() && stack.size() > 1) {
                int code = requestCodes.remove(requestCodes.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (code >= 0) {
                    shadowOf(top().get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                top().restart().resume();
                continue;
            }
            if (activity.isFinishing()) {
                System.out.println("the app has closed");
                System.exit(0);
            }
            Thread.sleep(50);
            if (round > 2) return;
        }
    }

    /** The window in front: a dialog the screen shows, or else the screen. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == top().get() ? dialog.getWindow() : top().get().getWindow()).getDecorView();
    }

    private static Context owner(Context context) {
        return context instanceof ContextWrapper && !(context instanceof Activity) ? owner(((ContextWrapper) context).getBaseContext()) : context;
    }

    private String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private View find(String key) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all) if (key.equals(idName(v))) return v;
        for (View v : all) if (v instanceof TextView && key.equals(((TextView) v).getText().toString())) return v;
        throw new IllegalArgumentException("no visible view " + key);
    }

    private void act(View v, boolean longPress) {
        // a touch goes to the nearest view that takes it
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            if (longPress) {
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                if (l != null) l.onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
            } else {
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        } else if (longPress) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** Drags the list row that holds v from its right edge to the left, as a finger would. */
    private void swipe(View v) {
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        View list = (View) v.getParent();
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10, step = list.getWidth() / 6f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 5 * step, y, 0));
    }

    private void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private void show() throws Exception {
        System.out.println("screen: " + top().get().getClass().getName());
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all) {
            String id = idName(v);
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            if (id.isEmpty() && text.isEmpty()) continue;
            System.out.println("  " + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\""));
        }
        View decor = root();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/screen" + (++shots) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
