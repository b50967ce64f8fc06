package com.qihoo.smarthome.sweeper;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.smarthome.sweeper.huawei.HuaweiMainActivity;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app and the person using it, under Robolectric: launches the plug-in's activities and the services it
 * starts, hands results back, lets time pass in step with the real threads (network, push, stand-ins), and performs
 * the user actions of the start: click ID [N] | text ID TEXT | tap ID X Y | drag ID X1 Y1 X2 Y2 [MS] | back | wait MS |
 * shot FILE.png | dump | page KEY [SN] | link URL.
 */
public class AppDriver {

    /** One started activity, with the request it answers. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    /** The last run's driver: its screens close when the next run opens its first screen, so they stop listening. */
    private static AppDriver last;

    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Activity surfaceReady;
    /** How many toasts the last dump action had shown. */
    private int toastsDumped;
    /** The real time up to which the main looper's clock has been moved on. */
    private long clockSynced = System.currentTimeMillis();

    /**
     * Launches HuaweiMainActivity as the host does for the device's owner: the role is the host's only extra, so the
     * activity takes its built-in device values. The plug-in runs inside the host, which holds the permissions the
     * manifest declares.
     */
    public AppDriver start() throws Exception {
        // Frames come as the clock passes: else each frame an endless animation asks for runs the clock on by a frame,
        // and time-outs fire long before the real network and stand-ins can answer.
        ShadowChoreographer.setPaused(true);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch(new Intent(RuntimeEnvironment.getApplication(), HuaweiMainActivity.class)
                .putExtra("role", "owner"), -1);
        settle(500);
        return this;
    }

    /** Closes the run's screens. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen already closed by the app
            }
        }
        stack.clear();
    }

    /** Starts, agrees to the privacy policy (when it is asked) and waits until the main screen shows the robot's state. */
    public AppDriver startMain() throws Exception {
        start();
        if (find("text_message1", 0) != null) click("btn_confirm");
        if (!waitUntil(() -> find("text_device_status", 0) != null
                && !dump().contains("Querying status") && !dump().contains("Battery 0%"), 45000)) {
            throw new AssertionError("the main screen got no robot state:\n" + dump());
        }
        return this;
    }

    /** Performs one action line of the start, then lets a little time pass. */
    public void perform(String line) throws Exception {
        String[] a = line.trim().split("\\s+", 3);
        if (stack.isEmpty()) {
            System.out.println("  (the plug-in is closed)");
            return;
        }
        try {
            switch (a[0]) {
                case "click":
                    click(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
                    break;
                case "text":
                    text(a[1], a.length > 2 ? a[2] : "");
                    break;
                case "tap": {
                    String[] xy = a[2].split("\\s+");
                    tap(a[1], Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    break;
                }
                case "drag": {
                    String[] p = a[2].split("\\s+");
                    drag(a[1], Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]),
                            Float.parseFloat(p[3]), p.length > 4 ? Long.parseLong(p[4]) : 500);
                    break;
                }
                case "back":
                    back();
                    break;
                case "wait":
                    settle(Long.parseLong(a[1]));
                    break;
                case "shot":
                    shot(a[1]);
                    break;
                case "dump":
                    System.out.print(dump());
                    toastsDumped = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
                    break;
                case "page":
                    page(a[1], a.length > 2 ? a[2] : null);
                    break;
                case "link":
                    link(a[1]);
                    break;
                default:
                    System.out.println("  unknown action " + a[0]);
            }
        } catch (AssertionError e) {
            System.out.println("  " + e.getMessage());
        }
    }

    public void click(String id) throws Exception {
        click(id, 0);
    }

    /**
     * A finger taps the middle of the shown part of the view (scrolled into sight first): the view under it takes the
     * tap, or its nearest clickable parent; a disabled one takes it and does nothing.
     */
    public void click(String id, int n) throws Exception {
        View v = shown(id, n);
        Rect r = new Rect();
        if (!v.getLocalVisibleRect(r)) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            settle(100);
            if (!v.getLocalVisibleRect(r)) {
                System.out.println("  (nothing happens: " + id + " is off the screen)");
                return;
            }
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View taker = taker(v.getRootView(), at[0] + r.exactCenterX(), at[1] + r.exactCenterY());
        if (taker == null) {
            System.out.println("  (nothing happens: nothing there takes a tap)");
        } else if (!taker.isEnabled()) {
            System.out.println("  (nothing happens: " + label(taker) + " is disabled)");
        } else if (taker != v && isAncestor(taker, v)) {
            System.out.println("  (" + id + " takes no tap: it goes to " + label(taker) + " around it)");
        } else if (!isAncestor(v, taker)) {
            System.out.println("  (the tap lands on " + label(taker) + ", which covers " + id + ")");
        }
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, r.exactCenterX(), r.exactCenterY());
        touch(v, MotionEvent.ACTION_UP, t, t, r.exactCenterX(), r.exactCenterY());
        settle(600); // a person taps again once what slides or fades has settled
    }

    /** The view that takes a tap at (x, y) of the window: the topmost clickable one under the finger. */
    private static View taker(View v, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x + g.getScrollX() - c.getLeft() - c.getTranslationX();
                float cy = y + g.getScrollY() - c.getTop() - c.getTranslationY();
                boolean under = cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight();
                if (under && c.getVisibility() == View.VISIBLE) {
                    View t = taker(c, cx, cy);
                    if (t != null) return t;
                }
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static boolean isAncestor(View a, View v) {
        while (v != null && v != a) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v == a;
    }

    private static String label(View v) {
        return name(v) != null ? name(v) : v.getClass().getSimpleName();
    }

    /** A finger at (x, y) of v, given to v's window, whose views decide which of them takes it. */
    private void touch(View v, int action, long downTime, long time, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(downTime, time, action, at[0] + x, at[1] + y, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Presses at (x1, y1) of the view, moves to (x2, y2) over ms while the app runs, and lets go. */
    public void drag(String id, float x1, float y1, float x2, float y2, long ms) throws Exception {
        View v = shown(id, 0);
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down, down, x1, y1);
        long steps = Math.max(1, ms / 50);
        for (long i = 1; i <= steps; i++) {
            settle(ms / steps);
            touch(v, MotionEvent.ACTION_MOVE, down, down + ms * i / steps, x1 + (x2 - x1) * i / steps,
                    y1 + (y2 - y1) * i / steps);
        }
        touch(v, MotionEvent.ACTION_UP, down, down + ms, x2, y2);
        settle(600);
    }

    public void text(String id, String text) throws Exception {
        View v = shown(id, 0);
        if (!(v instanceof EditText)) throw new AssertionError("not a text field: " + id);
        ((EditText) v).setText(text);
        settle(300);
    }

    public void tap(String id, float x, float y) throws Exception {
        View v = shown(id, 0);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(600); // as after a click: a person's next tap is no double tap
    }

    /** The system's back goes to the topmost window: a dialog or popup of the top activity first, else the activity. */
    public void back() throws Exception {
        List<View> roots = roots();
        View window = roots.get(roots.size() - 1);
        long t = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        settle(600);
    }

    /** Follows a link in the shown web page (Robolectric's WebView loads no page): its WebViewClient decides. */
    public void link(String url) throws Exception {
        WebView web = null;
        for (View root : roots()) web = firstWebView(root, web);
        if (web == null) throw new AssertionError("no web page shown");
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        settle(300);
    }

    private WebView firstWebView(View v, WebView found) {
        if (found != null || !v.isShown()) return found;
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount() && found == null; i++) found = firstWebView(g.getChildAt(i), null);
        }
        return found;
    }

    /** Starts FragmentsActivity on a page, as the host can. */
    public void page(String key, String sn) throws Exception {
        Bundle args = new Bundle();
        if (sn != null) args.putString("sn", sn);
        launch(FragmentsActivity.createIntent(top(), key, args), -1);
        settle(300);
    }

    private View shown(String id, int n) {
        View v = find(id, n);
        if (v == null) throw new AssertionError("no visible view " + id + (n > 0 ? " " + n : ""));
        return v;
    }

    /** Lets time pass until the condition holds, at most ms; tells whether it held. */
    public boolean waitUntil(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(100);
        }
        return true;
    }

    /** Lets time pass until a shown view has that text, at most ms. */
    public boolean waitForText(String text, long ms) throws Exception {
        return waitUntil(() -> dump().contains("\"" + text), ms);
    }

    public Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    public void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("  (handed to another app: " + intent + ")");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        if (stack.isEmpty() && last != this) {
            if (last != null) last.close();
            last = this;
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity(cls, intent).setup();
        e.requestCode = requestCode;
        stack.add(e);
    }

    /**
     * Lets time pass: the main looper's clock keeps pace with real time, in step with the real threads (network, push,
     * stand-ins), and what the app shows last is drawn before the person looks.
     */
    public void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clockSynced)));
            clockSynced = Math.max(clockSynced, now);
            follow();
            drawFrame();
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        long due = ShadowChoreographer.getNextVsyncTimeNanos() / 1000000 - SystemClock.uptimeMillis();
        if (due > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due));
            clockSynced += due;
        }
    }

    /** A GL screen has no GL thread here: its renderer is given a surface and asked for frames as time passes. */
    private void drawFrame() {
        if (stack.isEmpty() || !(top() instanceof GLSurfaceView.Renderer)) return;
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) top();
        if (surfaceReady != top()) {
            View root = top().getWindow().getDecorView();
            if (root.getWidth() == 0) return; // not laid out yet: no surface
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, root.getWidth(), root.getHeight());
            surfaceReady = top();
        }
        renderer.onDrawFrame(null);
    }

    /** Starts the activities and services the app asked for, and closes the finished activities, handing results back. */
    private void follow() throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() == null) {
                System.out.println("  (service intent for another app: " + service + ")");
                continue;
            }
            String name = service.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                sc = Robolectric.buildService(cls, service).create();
                services.put(name, sc);
            }
            sc.withIntent(service).startCommand(0, ++startId);
        }
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
            Entry e = stack.get(stack.size() - 1);
            if (e.controller.get().isFinishing()) {
                ShadowActivity finished = shadowOf(e.controller.get());
                e.controller.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                if (stack.isEmpty()) {
                    System.out.println("  (the plug-in closed)");
                    return;
                }
                Entry t = stack.get(stack.size() - 1);
                if (e.requestCode >= 0) {
                    shadowOf(t.controller.get()).callOnActivityResult(e.requestCode,
                            finished.getResultCode(), finished.getResultIntent());
                }
                t.controller.resume();
                changed = true;
            }
        }
    }

    /** The shown windows of the top activity (its own, its dialogs' and popups'), bottom first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()
                    && (v == top().getWindow().getDecorView() || activityOf(v.getContext()) == top())) {
                roots.add(v);
            }
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The n-th shown view with that id name, searching the topmost window first. */
    public View find(String idName, int n) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) collect(roots.get(i), id, found);
        return n < found.size() ? found.get(n) : null;
    }

    private void collect(View v, int id, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == id && id != 0) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, found);
        }
    }

    /** The shown views of every window, topmost last: id name, type, text; then the toasts since the last `dump`. */
    public String dump() {
        StringBuilder out = new StringBuilder("  [" + top().getClass().getSimpleName() + "]\n");
        for (View root : roots()) {
            out.append("  -- window\n");
            print(root, out);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(toastsDumped, toasts.size()), toasts.size())) {
            out.append("  -- toast \"").append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text"))
                    .append("\"\n");
        }
        return out.toString();
    }

    /** The view's id name, or null (no id, or one made in code). */
    private static String name(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print(View v, StringBuilder out) {
        if (!v.isShown()) return;
        String name = name(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        if (name != null || hasText || v instanceof Checkable) {
            out.append("  ").append(name != null ? name : "-").append(" <").append(v.getClass().getSimpleName())
                    .append(">").append(hasText ? " \"" + text.toString().replace('\n', ' ') + "\"" : "")
                    .append(v.isSelected() ? " [selected]" : "")
                    .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " [checked]" : "").append(!v.isEnabled() ? " [disabled]" : "")
                    .append("\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), out);
        }
    }

    public void shot(String file) throws Exception {
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int[] at = new int[2];
        for (View root : roots) {
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + new File(file).getAbsolutePath());
    }
}
