package com.qihoo.smarthome.sweeper.ui.restoremap;

import android.support.v7.widget.RecyclerView;

import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The restore-map list: the robot's finished sweeps leave backups in the cloud; the list renames, favours,
 * deletes and applies them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2400dp") // tall enough for three map rows
public class RestoreMapListFragmentTest {

    private static final String SN = "55041028201B0026";

    private void sweepToTheEnd(AppDriver app, Robot robot) throws Exception {
        robot.elec = 100;
        int before = robot.allTime;
        app.click("layout_start");
        // a finished sweep adds its time to the total and leaves its map as a backup in the cloud
        assertTrue(app.dump(), app.waitUntil(() -> robot.allTime != before, 10000));
        robot.state = Robot.FULL;
        app.settle(1000);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_loading", 0) == null, 10000)); // it takes the taps
    }

    @Test
    public void listRenameFavouriteDeleteAndUseMap() throws Exception {
        Robot robot = Robot.get(SN);
        robot.state = Robot.FULL;
        robot.elec = 100;
        robot.stepsPerTick = 100000;
        AppDriver app = new AppDriver().startMain();
        try {
            sweepToTheEnd(app, robot);
            sweepToTheEnd(app, robot);
        } finally {
            robot.stepsPerTick = 6;
        }
        app.page("map_restore_list", SN);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_use", 1) != null, 10000));

        app.click("text_rename");
        app.text("edit_name", "Upstairs");
        app.click("btn_ok");
        assertTrue(app.dump(), app.waitForText("Upstairs", 5000));

        app.click("text_favorite");
        assertTrue(app.waitUntil(() -> app.top().getString(R.string.map_restore_favorites_success)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Deletes the last row shown. Maps of earlier runs in this JVM may reach below the screen, so the adapter's
        // count tells that the row went.
        int rows = 2;
        while (app.find("text_use", rows) != null) rows++;
        RecyclerView.Adapter<?> list = ((RecyclerView) app.find("recycler_view", 0)).getAdapter();
        int items = list.getItemCount();
        app.click("text_delete", rows - 1);
        app.click("btn_confirm");
        assertTrue(app.dump(), app.waitUntil(() -> list.getItemCount() < items, 5000));
        app.settle(1000); // the rows shown anew fade in

        long mapId = robot.mapId;
        android.app.Activity page = app.top();
        app.click("text_use");
        app.click("btn_confirm");
        assertTrue(app.dump(), app.waitUntil(() -> robot.mapId > mapId, 10000));
        assertTrue(app.waitUntil(page::isFinishing, 5000));
        assertEquals(page.getString(R.string.apply_map_success), ShadowToast.getTextOfLatestToast());
    }
}
