package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the Android TV device and its launcher, on top of Robolectric: it does the host's
 * part and no more. It starts activities and services the app asks for (explicit intents, or
 * implicit ones its manifest resolves; CLEAR_TOP brings an activity already in the stack back),
 * keeps the back stack, runs the main looper, dispatches remote-control keys to the window that
 * has focus (a showing dialog's, else the top activity's), and draws the top window to a PNG.
 * Intents for other apps (installer, settings) are only reported.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStartId;

    public Device() {
        // The TV's storage is mounted (Robolectric reports it removed), so files the app keeps
        // there, such as crash traces, are written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public Activity launch(Intent intent) {
        launchIntent(intent);
        settle();
        return current();
    }

    /** The activity that the manifest names for MAIN and LAUNCHER. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return new Intent(main).setClassName(app, found.get(0).activityInfo.name);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The dialog that shows on top, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public Window window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow() : current() == null ? null : current().getWindow();
    }

    public View focused() {
        Window window = window();
        return window == null ? null : window.getCurrentFocus();
    }

    /** Runs what is due on the main looper and follows the activities and services it starts. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!followOnce()) return;
        }
    }

    /** Advances the clock by ms, running what falls due, and follows the app. */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Runs the looper in real time until the condition holds; false on timeout. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long last = System.currentTimeMillis(), end = last + timeoutMs;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            long now = System.currentTimeMillis();
            idleFor(now - last);
            last = now;
        }
    }

    /** One press (down and up) of a key, dispatched to the window that has focus. */
    public void press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        dispatch(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
        settle();
    }

    /**
     * Holds a key down: the press, then `repeats` auto-repeats (the first marked as a long press, as
     * Android marks it), then the release.
     */
    public void hold(int keyCode, int repeats) {
        long now = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        for (int i = 1; i <= repeats; i++) {
            dispatch(new KeyEvent(now, now + 50L * i, KeyEvent.ACTION_DOWN, keyCode, i, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, i == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
        }
        dispatch(new KeyEvent(now, now + 50L * (repeats + 1), KeyEvent.ACTION_UP, keyCode, 0));
        settle();
    }

    private void dispatch(KeyEvent event) {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(event);
        } else if (current() != null) {
            current().dispatchKeyEvent(event);
        }
    }

    /** The current activity, the dialog if any, and the focused view's id name and text. */
    public String describe() {
        Activity activity = current();
        Dialog dialog = dialog();
        View focus = focused();
        StringBuilder s = new StringBuilder("activity=").append(activity == null ? "-" : activity.getClass().getSimpleName());
        s.append(" dialog=").append(dialog == null ? "-" : dialog.getClass().getSimpleName());
        s.append(" focus=").append(focus == null ? "-" : idName(focus));
        if (focus instanceof TextView) s.append(" \"").append(((TextView) focus).getText()).append('"');
        return s.toString();
    }

    /**
     * Whether the app is waiting on the network, as a device's activity indicator would tell:
     * okhttp names a thread after the URL it is fetching while the call runs.
     */
    public static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) return true;
        }
        return false;
    }

    /** The texts that the top window shows, to tell when the screen changes. */
    public String screenText() {
        StringBuilder s = new StringBuilder();
        Window window = window();
        if (window != null) collectText(window.getDecorView(), s);
        return s.toString();
    }

    private static void collectText(View view, StringBuilder s) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) s.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), s);
        }
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) return view.getClass().getSimpleName();
        // An id the code set (no resource package in its top byte) has no name.
        if ((view.getId() >>> 24) == 0) return view.getClass().getSimpleName() + "#" + view.getId();
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }

    /** Draws the activity's window with the dialog's over it into a PNG. */
    public void screenshot(File png) throws IOException {
        Activity activity = current();
        if (activity == null) return;
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends every activity and service, top first. */
    public void shutdown() {
        while (!stack.isEmpty()) finishTop();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        settle();
    }

    private boolean followOnce() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            launchIntent(intent);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(serviceClass(intent));
            if (service != null) service.destroy();
            changed = true;
        }
        ActivityController<? extends Activity> top = stack.peek();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                if (controller == top) controller.pause().stop();
                controller.destroy();
                changed = true;
            }
        }
        if (top != null && stack.peek() != top && !stack.isEmpty()) stack.peek().restart().resume().visible();
        return changed;
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        top.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void launchIntent(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("host: intent for another app: " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("host: no activity " + name);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                if (it.next().get().getClass() == cls) {
                    while (stack.peek().get().getClass() != cls) finishTop();
                    stack.peek().newIntent(intent).resume().visible();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        followFocus(controller.get());
        stack.push(controller);
    }

    /**
     * Robolectric's Activity.getCurrentFocus() answers only what its shadow was told, where a
     * device's answers the window's focused view (which the app's key navigation starts from).
     */
    private static void followFocus(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((before, now) -> shadowOf(activity).setCurrentFocus(now));
    }

    private String serviceClass(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = serviceClass(intent);
        if (name == null) {
            System.out.println("host: no service for " + intent);
            return;
        }
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++serviceStartId);
        } catch (ClassNotFoundException e) {
            System.out.println("host: no service " + name);
        }
    }
}
