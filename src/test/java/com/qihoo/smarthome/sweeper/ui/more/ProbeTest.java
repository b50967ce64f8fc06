package com.qihoo.smarthome.sweeper.ui.more;

import android.os.SystemClock;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver().startMain();
        System.out.println("PROBE status0 " + app.dump().replaceAll("(?s).*text_device_status <TextView> (\"[^\"]*\").*", "$1"));
        app.waitForText("Fully charged", 15000);
        System.out.println("PROBE main " + System.identityHashCode(com.qihoo.smarthome.sweeper.state.SweeperController.getInstance("55041028201B0026").getSweeper()) + "  up=" + SystemClock.uptimeMillis() + " real=" + System.currentTimeMillis());
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> new Throwable("PROBE-STACK").printStackTrace(System.out), 3000);
        app.page("remote_control_v2", "55041028201B0026");
        for (int i = 0; i < 4; i++) {
            System.out.println("PROBE " + i + " up=" + SystemClock.uptimeMillis() + " real=" + System.currentTimeMillis() + " toast=" + ShadowToast.getTextOfLatestToast() + " n=" + ShadowToast.shownToastCount() + " elec=" + com.qihoo.smarthome.sweeper.state.SweeperController.getInstance("55041028201B0026").getSweeper().getBatteryUse());
            app.settle(500);
        }
        System.out.println(app.dump());
    }
}
