/*
 * Opens the room settings from the main screen's room tab, renames the first listed room and
 * follows the name to the shared robot. An empty name is refused with a toast while the dialog
 * stays open for a second try. The accepted name shows in the row at once, but reaches the robot
 * only after the settings are saved. The robot's rooms are then searched for the name in the
 * encoded form they carry it in.
 */
package com.qihoo.smarthome.sweeper.ui.dialog;

import android.util.Base64;
import android.widget.TextView;

import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Room settings from the main screen's room tab: a room renamed there is saved to the robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SetRoomAttributeDialogFragmentTest {

    @Test
    public void renameRoomReachesRobot() throws Exception {
        AppDriver app = new AppDriver().startMain();
        app.click("tab_room_sweep");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_set_sweep_attribute", 0) != null, 10000));
        app.click("layout_set_sweep_attribute");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_name", 0) != null, 5000));
        app.click("text_name");
        // An empty field makes the refused case; the dialog stays, so the next text goes into the
        // same field.
        app.text("edit_room_name", "");
        app.click("btn_ok");
        assertEquals(app.top().getString(R.string.room_name_failed), ShadowToast.getTextOfLatestToast());
        app.text("edit_room_name", "Study");
        app.click("btn_ok");
        assertEquals("Study", ((TextView) app.find("text_name", 0)).getText().toString());
        app.click("image_plus");
        // A confirm prompt may come before the save; it is tapped only when shown, so the test
        // runs either way.
        if (app.find("btn_confirm", 0) != null) app.click("btn_confirm");
        // The robot's rooms hold names as Base64 without line breaks, so the name is encoded the
        // same way before the search.
        String name = Base64.encodeToString("Study".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Robot robot = Robot.find("55041028201B0026");
        // The save is sent asynchronously and the robot's rooms may still be null, so the wait
        // checks for null before searching.
        assertTrue(app.dump(), app.waitUntil(() -> robot.rooms != null && robot.rooms.toString().contains(name), 10000));
    }
}
