/*
 * Robolectric test that sets Build.MODEL through ShadowBuild for each model and checks
 * ARUtils.isArSupported.
 */
package com.huawei.hiardemo.java.c;

import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ARUtilsTest {

    /** Only the black list of models refuses AR (by the prefix before '-', any case); the other list decides nothing. */
    @Test
    public void blackListedModelsHaveNoAr() {
        for (String model : new String[]{"LYA-AL00", "hma-l29", "EVR"}) {
            ShadowBuild.setModel(model);
            assertFalse(model, ARUtils.isArSupported(RuntimeEnvironment.getApplication()));
        }
        // LYAX-AL00 starts with LYA but its part before '-' differs, so it is allowed. An empty
        // model and an empty prefix are allowed too, while EVR, which has no '-', is refused on
        // its whole name.
        for (String model : new String[]{"TAS-AN00", "ELS-N04", "LYAX-AL00", "", "-AL00"}) {
            ShadowBuild.setModel(model);
            assertTrue(model, ARUtils.isArSupported(RuntimeEnvironment.getApplication()));
        }
    }
}
