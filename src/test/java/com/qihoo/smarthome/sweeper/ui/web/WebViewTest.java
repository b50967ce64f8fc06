package com.qihoo.smarthome.sweeper.ui.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fault-help page (Settings) and its in-page links: copy a text, share the map, save the picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WebViewTest {

    @Test
    public void helpPageLinksCopyAndShareTheMap() throws Exception {
        SweepPlanTest.noFirmwarePrompt();
        AppDriver app = new AppDriver().startMain();
        // Closes whichever of these prompts is shown, so that the Settings button can be reached.
        for (String prompt : new String[]{"later_tv", "text_cancel"}) {
            if (app.find(prompt, 0) != null) app.click(prompt);
        }
        app.click("button_share");
        app.click("layout_item_help");
        assertTrue(app.dump(), app.waitForText("Fault help", 5000));
        // The URL the WebView last loaded is the help page that is fetched below.
        String url = shadowOf((WebView) app.find("common_webview", 0)).getLastLoadedUrl();
        // a secure page with the app's bridge loads no plain-http parts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) app.find("common_webview", 0)).getSettings().getMixedContentMode());
        // The same URL is fetched directly so that the served HTML can be inspected.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(url, page.getContentType().startsWith("text/html"));
        String html;
        try (InputStream in = page.getInputStream()) {
            // The "\\A" delimiter makes the Scanner return the whole body as one token, and an
            // empty body would throw there.
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(html, html.contains("\"smarthome://sweeper/tosharemap\""));

        // The str parameter becomes the clipboard text.
        app.link("smarthome://sweeper/clipboard?str=SWEEPER-HELP");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SWEEPER-HELP", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The page drops a share request within 1.5 s of the clock's start (a device's clock counts from boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Sent only after the main clock has passed 1.5 s.
        app.link("smarthome://sweeper/tosharemap");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_share_save_pic", 0) != null, 10000));
        assertTrue(app.dump(), app.waitForText("Share the map your", 5000));
        app.click("layout_share_save_pic");
        // The null check comes first because no toast may have shown yet.
        assertTrue(app.dump(), app.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(".jpg"), 5000));
    }
}
