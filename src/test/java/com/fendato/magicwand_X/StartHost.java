package com.fendato.magicwand_X;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.framework.xmpp.IMChatService;
import com.fendato.magicwand_X.server.ChatArea;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.fendato.magicwand_X.server.TrainingArea;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The host of the start command (tools/start.sh): launches the app from its launcher under Robolectric and
 * lets a person use it from standard input. Not a test: surefire never runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {StartHost.Microphone.class, StartHost.Clock.class})
public class StartHost {

    /**
     * The device's clock: a thread that sleeps waits as long as the wall clock says (the uploads that the app
     * sends a second apart), where the paused looper's clock would jump; the clock itself runs on with the host.
     */
    @Implements(SystemClock.class)
    public static class Clock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The device's microphone: a recorder that is started records into the file it was given. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void start() {
            super.start();
            if (getOutputPath() == null) return;
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // an AMR file's header: sound is not made here
                out.write("#!AMR\n".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int shots;
    private ServiceController<IMChatService> chatService;
    private boolean chatServiceCreated;
    private Toast toastShown;
    private Bitmap frame;
    private NetworkInfo network;
    private long noticeSeen;
    private long clock = System.currentTimeMillis();
    /** After the home key: the app's screens are stopped, none in front. */
    private boolean away;
    /** The URL each web view was last told it finished loading. */
    private final Map<WebView, String> pagesLoaded = new WeakHashMap<>();

    @Test
    public void run() throws Exception {
        MagicWandApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // what a device has: an ANDROID_ID, and bindService creating the chat service it binds
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5ec0e1dd2b1c0a77");
        // the stand-in WeChat (stubs/com/tencent) is installed, as on most phones here
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // its pictures, as the media store lists them (the user lets the app read them)
        ShadowContentResolver.registerProviderInternal("media", new Pictures());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        // and where it is, by GPS (the user lets the app know)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // the speaker: any sound the app plays takes a second, and none is heard
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        chatService = Robolectric.buildService(IMChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMChatService.class),
                chatService.get().onBind(null));
        launch();
        System.out.println("commands: show | tap <id or text>[#n] | long <id or text> | type <id> <text> | swipe left|right|up|down [<id or text>] | swipe <pager id> [back] | hold <id or text> <seconds> | network off|on | week trained|untrained | push <key_type> <key_value> [<title>] | tap notification | home | day | vip <days> | coach <phone> | relaunch | back | quit");
        // the commands are read on another thread: while none comes, the device's clock and main looper run on
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                for (String read; (read = in.readLine()) != null; ) lines.put(read);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            String[] words = line == null ? null : line.trim().split("\\s+", 3);
            try {
                if (line == null) {
                    tick();
                    continue;
                }
                switch (words[0]) {
                    case "show": settle(); show(); break;
                    case "tap": if (line.trim().equals("tap notification")) tapNotification(); else act(find(line.trim().substring(4)), false); break;
                    case "long": act(find(line.trim().substring(5)), true); break;
                    case "hold": press(find(words[1]), Integer.parseInt(words[2]) * 1000L); break;
                    case "type": field(find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                    case "swipe":
                        if (words[1].matches("left|right|up|down")) fling(words[1], words.length > 2 ? find(words[2]) : null);
                        else swipe((ViewPager) find(words[1]), words.length > 2 ? -1 : 1);
                        break;
                    case "push": push(line.trim().split("\\s+", 4)); break;
                    case "back": back(); break;
                    case "network": network(words[1].equals("on")); break;
                    // time passes: the signed-in user's training week ends, its lessons used or not (a try's own call)
                    case "week": TrainingArea.endWeek(signedIn(), words[1].equals("trained")); break;
                    case "day": TrainingArea.endDay(signedIn()); break;
                    case "home": home(); break;
                    // VIP days for the signed-in user, and a coach made of an account: a try's own calls
                    case "vip": MagicWandApiServer.start().grantVip(signedIn(), Integer.parseInt(words[1])); break;
                    case "coach": MagicWandApiServer.start().area(ChatArea.class).coach(MagicWandApiServer.start().id(words[1])); break;
                    case "relaunch": relaunch(); break;
                    case "quit": return;
                    default: System.out.println("? " + line);
                }
                settle();
                System.out.println("ok: " + top().get().getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("error: " + e);
            }
        }
    }

    private long signedIn() {
        return Long.parseLong(MagicWandApplication.sp.getString("ub_id", "0"));
    }

    /** The app started from its launcher, as a finger on its icon does. */
    private void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        open(main, -1);
    }

    /** The app left and started again from its icon: its screens closed; its process, files and servers kept. */
    private void relaunch() throws Exception {
        if (!away) top().pause().stop();
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
        requestCodes.clear();
        launch();
    }

    /**
     * Between commands: the device's clock and main looper run on with the wall clock, and the screens that the
     * app opens or closes meanwhile are handled.
     */
    private void tick() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        webEngine();
        frame();
        Activity activity = top().get();
        if (activity.isFinishing() || shadowOf(activity).peekNextStartedActivityForResult() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || !chatServiceCreated && !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
            settle();
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The intent with an int extra given as key=number, as another app could start the screen. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // a screen that the manifest makes singleTask, already open, is brought back rather than made again
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
                bringBack(stack.get(i), intent);
                return;
            }
        }
        if (!stack.isEmpty() && !away) top().pause().stop();
        away = false;
        // the screens that finished are destroyed before the next one is created, as on a device
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
                requestCodes.remove(i);
            }
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        inFront();
    }

    /** As a device does for a singleTask screen: the screens above it close, and it takes the intent (onNewIntent) and comes to the front. */
    private void bringBack(ActivityController<? extends Activity> screen, Intent intent) {
        boolean stopped = away || screen != top();
        if (!away) top().pause();
        if (!away && screen != top()) top().stop();
        while (screen != top()) {
            stack.remove(stack.size() - 1).destroy();
            requestCodes.remove(requestCodes.size() - 1);
        }
        if (stopped) screen.restart();
        screen.newIntent(intent).resume();
        away = false;
        inFront();
    }

    /** The device's home key: the app's screen paused and stopped, and the launcher the running task. */
    private void home() {
        if (!away) top().pause().stop();
        away = true;
        runningTask(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
    }

    /**
     * What the device's web engine tells a web view's clients once it loaded a URL: its progress reached 100 and the
     * page finished (no page is rendered here).
     */
    private void webEngine() {
        List<View> all = new ArrayList<>();
        collectAll(top().get().getWindow().getDecorView(), all);
        for (View v : all) {
            if (!(v instanceof WebView) || shadowOf((WebView) v).getLastLoadedUrl() == null) continue;
            WebView web = (WebView) v;
            String url = web.getUrl();
            if (url == null || url.equals(pagesLoaded.put(web, url))) continue;
            if (shadowOf(web).getWebChromeClient() != null) shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
    }

    /** The device's running task: the app's screen in front (a chat message then raises no notification). */
    private void inFront() {
        runningTask(top().get().getComponentName());
    }

    private void runningTask(ComponentName topActivity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = topActivity;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Runs what the main looper holds, opens the screens the app started and closes the ones it finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // the device's clock runs with the wall clock: delayed work and animations, such as a pager's
            // scroll, come due
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(200, now - clock)));
            clock = now;
            webEngine();
            frame();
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
            if (started != null) {
                pictureApps(activity, started);
                continue;
            }
            if (activity.isFinishing() && stack.size() > 1) {
                int code = requestCodes.remove(requestCodes.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (code >= 0) {
                    shadowOf(top().get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                top().restart().resume();
                inFront();
                continue;
            }
            if (activity.isFinishing()) {
                if (round < 40) {
                    // another thread of the app may still start its next screen (a logout finishes them all first)
                    Thread.sleep(50);
                    continue;
                }
                System.out.println("the app has closed");
                System.exit(0);
            }
            Thread.sleep(50);
            if (round > 2) return;
        }
    }

    /** Draws the screen, as a device does each frame: a scroll moves on when its view is drawn. */
    private void frame() {
        View decor = root();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // each frame has its own time, as on a device: a view's animation moves on and ends
            Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(frame));
        }
    }

    /** The dialog showing over the top screen, if any: it takes the taps and the back key. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (d.isShowing() && (!(owner instanceof Activity) || owner == top().get())) return d;
        }
        return null;
    }

    /** A popup window (a drop-down menu) showing over the screen, if any: it takes the taps and the back key. */
    private View popup() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).getClass().getSimpleName().equals("PopupDecorView")) return windows.get(i);
        }
        return null;
    }

    private View root() {
        if (popup() != null) return popup();
        return dialog() != null ? dialog().getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    /** A finger put on the middle of a view, held there for some milliseconds, then lifted (a talk button records while held). */
    private void press(View v, long millis) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0);
        root().dispatchTouchEvent(down);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) settle();
        MotionEvent up = MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The device's network switched off (as in flight mode) or on again. */
    private void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && connectivity.getActiveNetworkInfo() != null) network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** A message from the push service, as the try writes it: its key_type, key_value and title. */
    private void push(String[] words) throws Exception {
        PushManager.getInstance().deliver(RuntimeEnvironment.getApplication(), new JSONObject().put("key_type", words[1])
                .put("key_value", words[2]).put("title", words.length > 3 ? words[3] : "").toString());
    }

    /** A finger on the notification that show lists: it goes away when the app asked so, and opens what it holds. */
    private void tapNotification() throws Exception {
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification last = null;
        for (StatusBarNotification n : notices.getActiveNotifications()) if (last == null || n.getNotification().when >= last.getNotification().when) last = n;
        if (last == null) throw new IllegalStateException("no notification");
        if ((last.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notices.cancel(last.getTag(), last.getId());
        last.getNotification().contentIntent.send();
    }

    /** The back key, as the device sends it: down, then up. */
    private void back() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (popup() != null) popup().dispatchKeyEvent(key); else if (dialog() != null) dialog().dispatchKeyEvent(key); else top().get().dispatchKeyEvent(key);
        }
    }

    /** A finger drawn across the middle of the screen, or of the given view (a list row, a wheel): to the left or right, or up or down (a pull). */
    private void fling(String way, View on) {
        View v = root();
        int[] onAt = new int[2], rootAt = new int[2];
        if (on != null) { on.getLocationInWindow(onAt); v.getLocationInWindow(rootAt); }
        float left = onAt[0] - rootAt[0], top = onAt[1] - rootAt[1];
        float width = on != null ? on.getWidth() : v.getWidth(), height = on != null ? on.getHeight() : v.getHeight();
        boolean across = way.equals("left") || way.equals("right"), back = way.equals("left") || way.equals("up");
        float from = back ? 0.8f : 0.2f, to = back ? 0.2f : 0.8f;
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float at = from + (to - from) * i / 10;
            MotionEvent event = MotionEvent.obtain(start, start + i * 20, action, left + width * (across ? at : 0.5f),
                    top + height * (across ? 0.5f : at), 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A swipe to the next page of a pager, or to the previous one. */
    private void swipe(ViewPager pager, int by) {
        pager.setCurrentItem(pager.getCurrentItem() + by, true);
    }

    private String idName(View v) {
        try {
            // an id the code set itself (setId(1000)) names no resource
            return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The first visible view of this id name or text; "key#n" the n-th, where rows repeat an id. */
    private View find(String key) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        boolean numbered = key.matches(".+#\\d+");
        String name = numbered ? key.substring(0, key.lastIndexOf('#')) : key;
        int nth = numbered ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : 1;
        int seen = 0;
        for (View v : all) if (name.equals(idName(v)) && ++seen == nth) return v;
        seen = 0;
        for (View v : all) if (v instanceof TextView && name.equals(((TextView) v).getText().toString()) && ++seen == nth) return v;
        // a picture with neither id nor text is found by its class: the one on top
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            if (idName(v).isEmpty() && v.hasOnClickListeners() && name.equals(v.getClass().getSimpleName())) return v;
        }
        // a cell of a list or grid with neither id nor text: the n-th of its class
        seen = 0;
        for (View v : all) if (idName(v).isEmpty() && v.getParent() instanceof AdapterView && name.equals(v.getClass().getSimpleName()) && ++seen == nth) return v;
        throw new IllegalArgumentException("no visible view " + key);
    }

    private void act(View v, boolean longPress) throws Exception {
        // a row without a listener of its own taps the switch in it; a tap on a list row's text that takes
        // no taps itself is a tap on the row
        List<View> inside = new ArrayList<>();
        collect(v, inside);
        for (View child : inside) if (!v.hasOnClickListeners() && child.hasOnClickListeners()) v = child;
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        // a text in a row that takes the tap (a settings row) is a tap on the row
        if (row.getParent() instanceof AdapterView || (!v.isClickable() && row.isClickable())) v = row;
        // a row that takes taps itself (a listener of its own) takes them as on a device; else the list does
        if (v.getParent() instanceof AdapterView && (longPress || !v.hasOnClickListeners())) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            if (longPress) {
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                if (l != null) l.onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                else v.performLongClick();
            } else {
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        } else if (!longPress && v.isEnabled() && !v.isClickable()) {
            // a view that watches touches itself (a video's surface) gets the finger, as on a device
            press(v, 0);
        } else if (!(longPress ? v.isLongClickable() : v.isClickable())) {
            System.out.println("takes no " + (longPress ? "long press" : "tap") + " now");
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

    /**
     * What a device's gallery, crop and camera apps do: the gallery hands back the last screenshot as the chosen
     * picture, the crop app writes the picture to the file asked for, the camera hands back a recorded clip; what
     * other apps are handed is printed.
     */
    private void pictureApps(Activity activity, ShadowActivity.IntentForResult started) throws Exception {
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(started.intent.getAction()) && shots > 0) {
            result.setData(Uri.fromFile(new File("target/screens/screen" + shots + ".png").getAbsoluteFile()));
        } else if ("com.android.camera.action.CROP".equals(started.intent.getAction()) && started.intent.getBooleanExtra("return-data", false)) {
            // asked for the picture itself: it comes back as a bitmap of the size asked for
            byte[] file = Files.readAllBytes(new File(started.intent.getData().getPath()).toPath());
            Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
            result.putExtra("data", Bitmap.createScaledBitmap(picture, started.intent.getIntExtra("outputX", 150), started.intent.getIntExtra("outputY", 150), true));
        } else if ("com.android.camera.action.CROP".equals(started.intent.getAction())) {
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            new File(output.getPath()).getParentFile().mkdirs();
            Files.copy(new File(started.intent.getData().getPath()).toPath(), new File(output.getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            result.putExtra(MediaStore.EXTRA_OUTPUT, output);
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(started.intent.getAction())) {
            // the camera app records a clip (bytes that stand for its frames: nothing decodes video here)
            File clip = new File("target/screens/clip" + System.currentTimeMillis() + ".mp4").getAbsoluteFile();
            Files.write(clip.toPath(), new byte[64 * 1024]);
            result.setData(Uri.fromFile(clip));
        } else {
            // another app of the device (a market, a mail, a share target) takes it
            System.out.println("another app opens: " + started.intent);
            return;
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** The device's media store: its pictures are the screenshots taken so far, newest first, and the first as a GIF. */
    private class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor pictures = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (int i = shots; i > 0; i--) pictures.addRow(new Object[] {new File("target/screens/screen" + i + ".png").getAbsolutePath()});
            // and one moving picture: the first screenshot kept as a GIF
            if (shots > 0) pictures.addRow(new Object[] {new File("target/screens/screen1.gif").getAbsolutePath()});
            return pictures;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private void collectAll(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
    }

    private void collect(View v, List<View> out) {
        // a view out of sight (another page of a pager) is not visible
        // (a web view has no size here, as no web engine lays it out)
        if (v.getVisibility() != View.VISIBLE || !(v.getGlobalVisibleRect(new Rect()) || v instanceof WebView)) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** What a web view shows: the page it loaded, or the text of the HTML it was given (no web engine runs here). */
    private String webPage(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        if (web.getUrl() != null && (data == null || !web.getUrl().equals(data.baseUrl))) return web.getUrl();
        return data == null ? "" : data.data.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private void show() throws Exception {
        System.out.println("screen: " + top().get().getClass().getName() + (popup() != null ? " (a menu shows)" : dialog() != null ? " (a dialog shows)" : ""));
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toastShown) {
            toastShown = ShadowToast.getLatestToast();
            String said = ShadowToast.getTextOfLatestToast();
            if (said == null && toastShown.getView() != null) {
                // a toast of its own view (the level-up toast): the texts in it
                List<View> inside = new ArrayList<>();
                collectAll(toastShown.getView(), inside);
                said = "";
                for (View v : inside) if (v instanceof TextView) said += ((TextView) v).getText() + " ";
            }
            System.out.println("  toast \"" + (said == null ? "" : said.trim()) + "\"");
        }
        // the status bar: a notification the app posted since the last look
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notices).getAllNotifications()) {
            if (n.when > noticeSeen) {
                noticeSeen = n.when;
                System.out.println("  notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all) {
            String id = idName(v);
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            if (id.isEmpty() && text.isEmpty() && !v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) continue;
            if (v instanceof WebView) text = webPage((WebView) v);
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
        if (shots == 1) {
            ImageIO.write(ImageIO.read(file), "gif", new File("target/screens/screen1.gif"));
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
