/*
 * Seeds the log upload folder with a small log, an empty file and a 2 MiB file, starts the upload,
 * then pumps the main looper until the small log is gone or ten seconds pass. The cloud stub's
 * shared upload list is read under its own lock to find the received copy, whose bytes must equal
 * what was written, while the empty and large files must remain.
 */
package com.qihoo.smarthome.sweeper.common;

import android.os.Looper;

import com.qihoo.common.log.FileLogger;
import com.qihoo.smarthome.stub.cloud.CloudServer;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log files left in the upload folder go to the cloud at start and are deleted once it took them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class UploadHelperTest {

    @Test
    public void uploadsSmallFilesKeepsEmptyAndTooLargeOnes() throws Exception {
        File dir = new File(FileLogger.getInstance().getLogDir(RuntimeEnvironment.getApplication()), "upload");
        dir.mkdirs();
        // The nanoTime suffix gives a name no earlier run left behind, so the later endsWith match
        // on the stub's upload list picks only this file.
        String name = "crash-" + System.nanoTime() + ".log";
        File log = new File(dir, name);
        byte[] text = "line one\nline two\n".getBytes(StandardCharsets.UTF_8);
        Files.write(log.toPath(), text);
        File empty = new File(dir, "empty.log");
        empty.createNewFile();
        File large = new File(dir, "large.log");
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            // setLength makes a 2 MiB file without writing its bytes; a file this size is expected
            // to stay in the folder.
            f.setLength(2 * 1024 * 1024);
        }

        UploadHelper.startUpload(dir.toString());
        long end = System.currentTimeMillis() + 10000;
        // Polling with a ten second cap lets main-looper callbacks run between checks, and the
        // assertion below turns a timeout into a failure instead of a hang.
        while (log.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("the uploaded file is deleted", !log.exists());
        File received = null;
        synchronized (CloudServer.uploads) {
            for (String path : CloudServer.uploads) if (path.endsWith(name)) received = new File(path);
        }
        assertArrayEquals(text, Files.readAllBytes(received.toPath()));
        assertTrue(empty.exists() && large.exists());
    }
}
