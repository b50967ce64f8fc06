package com.qihoo.smarthome.sweeper;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.smarthome.stub.StandIns;
import com.qihoo.smarthome.stub.host.UserProvider;
import com.qihoo.smarthome.sweeper.huawei.HuaweiMainActivity;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the plug-in under Robolectric (its host here). It starts the stand-ins, launches
 * HuaweiMainActivity as the host app does, then performs the user actions of the file given by
 * -Dactions=FILE, one a line:
 * click ID [N] | text ID TEXT | tap ID X Y | back | wait MS | shot FILE.png | dump | page KEY [SN]
 * Run: mvn -q test -Dtest=StartProgram -Dactions=FILE (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartProgram.HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** The plug-in's application as the host runs it: the host's servers and provider are up before it starts. */
    public static class HostedApplication extends SweeperApplication {
        @Override
        public void onCreate() {
            StandIns.start();
            Robolectric.setupContentProvider(UserProvider.class, "com.qihoo.smarthome.user");
            super.onCreate();
            StandIns.start();
        }
    }

    /** One started activity, with the request it answers. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Activity surfaceReady;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            launch(new Intent(RuntimeEnvironment.getApplication(), HuaweiMainActivity.class), -1);
            settle(500);
            String file = System.getProperty("actions");
            List<String> lines = file == null ? new ArrayList<>()
                    : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                perform(line.split("\\s+", 3));
                settle(300);
            }
        } finally {
            StandIns.stop();
        }
    }

    private void perform(String[] a) throws Exception {
        switch (a[0]) {
            case "click": {
                View v = find(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
                if (v == null) System.out.println("  no visible view " + a[1]);
                else v.performClick();
                break;
            }
            case "text": {
                View v = find(a[1], 0);
                if (v instanceof EditText) ((EditText) v).setText(a.length > 2 ? a[2] : "");
                else System.out.println("  no visible text field " + a[1]);
                break;
            }
            case "tap": {
                String[] xy = a[2].split("\\s+");
                View v = find(a[1], 0);
                if (v == null) {
                    System.out.println("  no visible view " + a[1]);
                    break;
                }
                float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(a[1]));
                break;
            case "shot":
                shot(a[1]);
                break;
            case "dump":
                dump();
                break;
            case "page": {
                Bundle args = new Bundle();
                if (a.length > 2) args.putString("sn", a[2]);
                Intent intent = FragmentsActivity.createIntent(top(), a[1], args);
                launch(intent, -1);
                break;
            }
            default:
                System.out.println("  unknown action " + a[0]);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("  (handed to another app: " + intent + ")");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity(cls, intent).setup();
        e.requestCode = requestCode;
        stack.add(e);
    }

    /** Lets time pass: the main looper runs in step with the real threads (network, push, stand-ins). */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            drawFrame();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** A GL screen has no GL thread here: its renderer is given a surface and asked for frames as time passes. */
    private void drawFrame() {
        if (stack.isEmpty() || !(top() instanceof GLSurfaceView.Renderer)) return;
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) top();
        if (surfaceReady != top()) {
            View root = top().getWindow().getDecorView();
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

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()) roots.add(v);
        }
        return roots;
    }

    /** The n-th shown view with that id name, searching the topmost window first. */
    private View find(String idName, int n) {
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

    private void dump() {
        System.out.println("  [" + top().getClass().getSimpleName() + "]");
        for (View root : roots()) {
            System.out.println("  -- window");
            print(root);
        }
    }

    private void print(View v) {
        if (!v.isShown()) return;
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // an id made in code
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        if (name != null || hasText) {
            System.out.println("  " + (name != null ? name : "-") + " <" + v.getClass().getSimpleName() + ">"
                    + (hasText ? " \"" + text.toString().replace('\n', ' ') + "\"" : "")
                    + (v.isSelected() ? " [selected]" : "") + (!v.isEnabled() ? " [disabled]" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }

    private void shot(String file) throws Exception {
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
