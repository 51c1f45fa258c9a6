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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
    private Toast toast;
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
        System.out.println("commands: show | tap <id or text> | long <id or text> | type <id> <text> | back | sms <phone> | open <class> | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "show": show(); break;
                    case "tap": act(find(line.trim().substring(4)), false); break;
                    case "long": act(find(line.trim().substring(5)), true); break;
                    case "type": field(find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                    case "back":
                        if (dialog() != null) dialog().onBackPressed(); else top().get().onBackPressed();
                        break;
                    // the text message a phone gets: the code the server last sent to this number
                    case "sms": System.out.println("sms: " + MagicWandApiServer.start().code(words[1])); break;
                    case "open": openClass(words[1]); break;
                    case "quit": return;
                    default: System.out.println("? " + line);
                }
                settle();
                if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
                    toast = ShadowToast.getLatestToast();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println("ok: " + top().get().getClass().getName());
            } catch (Exception e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
        }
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
            if (started != null) {
                pictureApps(activity, started);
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
                    shadowOf(top().get()).receiveResult(new Intent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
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

    /** The screen's dialog in front, else the screen. */
    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && owner == top().get() ? dialog : null;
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
        // a row without a listener of its own taps the switch in it; a text in a list row taps the row
        List<View> inside = new ArrayList<>();
        collect(v, inside);
        for (View child : inside) if (!v.hasOnClickListeners() && child.hasOnClickListeners()) v = child;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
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

    /** The field to type into: the view, or the first field inside it (a row with an unnamed field). */
    private EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View child : all) if (child instanceof EditText) return (EditText) child;
        throw new IllegalArgumentException("no field in " + idName(v));
    }

    private void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Opens a screen by its class name; a fragment (a tab of the home screen) on a screen of its own. */
    private void openClass(String name) throws Exception {
        Class<?> type = Class.forName(name);
        boolean tab = Fragment.class.isAssignableFrom(type);
        open(new Intent().setClassName(RuntimeEnvironment.getApplication(), tab ? FragmentActivity.class.getName() : name), -1);
        if (tab) {
            ((FragmentActivity) top().get()).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, (Fragment) type.getConstructor().newInstance()).commit();
        }
    }

    /**
     * What a device's gallery and crop apps do: the gallery hands back the last screenshot as the chosen
     * picture, the crop app writes the picture to the file asked for.
     */
    private void pictureApps(Activity activity, ShadowActivity.IntentForResult started) throws Exception {
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(started.intent.getAction()) && shots > 0) {
            result.setData(Uri.fromFile(new File("target/screens/screen" + shots + ".png").getAbsoluteFile()));
        } else if ("com.android.camera.action.CROP".equals(started.intent.getAction())) {
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            new File(output.getPath()).getParentFile().mkdirs();
            Files.copy(new File(started.intent.getData().getPath()).toPath(), new File(output.getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            result.putExtra(MediaStore.EXTRA_OUTPUT, output);
        } else {
            return;
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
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
    }
}
