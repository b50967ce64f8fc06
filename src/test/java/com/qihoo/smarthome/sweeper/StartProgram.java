package com.qihoo.smarthome.sweeper;

import com.qihoo.smarthome.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: runs the plug-in under Robolectric (its host here). It starts the stand-ins, launches
 * HuaweiMainActivity as the host app does, then performs the user actions of the file given by
 * -Dactions=FILE, one a line (see AppDriver and the README).
 * Run: mvn -q test -Dtest=StartProgram -Dactions=FILE (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        try {
            AppDriver driver = new AppDriver().start();
            String file = System.getProperty("actions");
            if (file == null) return;
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                System.out.println("> " + line.trim());
                driver.perform(line);
            }
        } finally {
            StandIns.stop();
        }
    }
}
