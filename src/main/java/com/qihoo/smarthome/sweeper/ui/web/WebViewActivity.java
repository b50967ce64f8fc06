/*
 * Shows a web page inside a WebViewFragment and also runs a share-map flow. The static launch
 * helpers and Options write settings into intent extras. onCreate reads those extras, picks a
 * fullscreen or titled layout, and hands the same extras to the fragment. It also registers a
 * script interface and intercepts three custom URL prefixes: share map, copy to clipboard and
 * feedback broadcast. A share-result broadcast reloads the page. In share-only mode no page is
 * built: a reactive chain yields a sorted list of share info, onShareMapLoaded shows a dialog for
 * its first entry or a no-map dialog, and dismissing the dialog finishes the activity.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper.cache.XCCacheManager;
import com.qihoo.smarthome.sweeper.common.BaseActivity;
import com.qihoo.smarthome.sweeper.common.SweeperJsInterface;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.UserInfo;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.sharemap.NoMapDialogFragment;
import com.qihoo.smarthome.sweeper.ui.sharemap.ShareMapDialogFragment;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;
import com.qihoo.smarthome.sweeper2.R;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    /**
     * Builds an argument Bundle whose keys match those read by onCreate and the fragment; each
     * setter writes one key and returns this for chaining, and the constructor always presets the
     * user agent key.
     */
    public static class Options {

        private Bundle args = new Bundle();

        public Options() {
            args.putString("useragent", "SweepingRobot");
        }

        public Options setForceSoftwareLayer(boolean forceSoftwareLayer) {
            args.putBoolean("force_software_layer", forceSoftwareLayer);
            return this;
        }

        /**
         * 是否给 url 后面追加 lang 参数
         */
        public Options setAppendLangParam(boolean appendLangParam) {
            args.putBoolean("key_append_lang_param", appendLangParam);
            return this;
        }

        public Options setEnableRefresh(boolean value) {
            args.putBoolean("enable_refresh", value);
            return this;
        }

        /**
         * The cookies key first gets the flag; when isAdd is true and user info is found, the same
         * key is overwritten with the cookie list, because a Bundle keeps one value per key.
         */
        public Options setCookies(Context context, boolean isAdd) {
            args.putBoolean("cookies", isAdd);
            if (isAdd) {
                UserInfo userInfo = UserInfoRepository.getInstance(context).getUserInfo();
                if (userInfo != null) {
                    args.putStringArrayList("cookies", create360MallCookies(userInfo));
                }
            }
            return this;
        }

        /**
         * Returns the live Bundle rather than a copy, so setter calls made after this still change
         * what the caller holds.
         */
        public Bundle getBundle() {
            return args;
        }
    }

    private TitleBar titleBar;
    private boolean fullscreen;
    private boolean hasTitleBar;
    private String title;
    private WebViewFragment webViewFragment;
    private ClipboardManager clipboardManager;

    /**
     * Stays true unless the launch extras say otherwise, letting page titles replace the title bar
     * text.
     */
    private boolean enableHtmlTitle = true;

    /**
     * When true, only the share-map dialog is shown, with no page, and the activity finishes once
     * that dialog is dismissed.
     */
    private boolean openShareMapDialogOnly = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Without extras, every field keeps its Java default, so hasTitleBar stays false and title
        // stays null; these differ from the defaults used when the extras are read.
        if (args != null) {
            fullscreen = args.getBoolean("fullscreen", false);
            hasTitleBar = args.getBoolean("hasTitleBar", true);
            enableHtmlTitle = args.getBoolean("enableHtmlTitle", true);

            openShareMapDialogOnly = args.getBoolean("openShareMapDialogOnly", false);

            title = args.getString("title", "");
        }
        // Share-only mode returns before any layout, fragment or receiver is set up, so
        // webViewFragment stays null; onBackPressed and onDestroy are written to cope with that
        // state.
        if (openShareMapDialogOnly) {
            requestShareMap();
            return;
        }
        if (fullscreen) {
            setContentView(R.layout.activity_webview_fullscreen);
            View backView = findViewById(R.id.button_back);
            // Without a title bar, the fullscreen layout's back button is hidden, leaving the
            // system back key as the only way back.
            if (hasTitleBar)
                backView.setOnClickListener(
                        BackViewClickAdapter.create(this)
                );
            else
                backView.setVisibility(View.GONE);
        } else {
            // Only this layout creates titleBar; in fullscreen it stays null, which is why
            // onTitleChanged checks it.
            setContentView(R.layout.activity_webview);
            titleBar = new TitleBar(findViewById(R.id.layout_common_tile));
            titleBar.setTitle(title);
            titleBar.setBackListener(BackButtonClickAdapter.create(this));
        }

        // If the lookup fails, clipboardManager stays null; the clipboard prefix is then still
        // consumed, but nothing is copied.
        try {
            clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (Exception e) {
            Logger.error("e=" + e.toString());
        }

        //webview and javascript interface
        Map<String, Object> map = new HashMap<>();
        // Page scripts reach SweeperJsInterface under the name sweeper.
        map.put("sweeper", new SweeperJsInterface(this));

        webViewFragment = new WebViewFragment();
        webViewFragment.setJavascriptInterfaces(map);
        // The fragment receives the activity's own extras, so keys such as url, cookies,
        // force_software_layer and enable_refresh set by the launch helpers or Options reach it
        // directly.
        webViewFragment.setArguments(args);
        webViewFragment.setTitleCallback(new WebViewFragment.Callback() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                Logger.error("onInterceptUrl(url=" + url + ")");
                //共享地图
                if (TextUtils.equals(url, "smarthome://sweeper/tosharemap")) {
                    requestShareMap();
                    return true;
                } else if (url != null && url.startsWith("smarthome://sweeper/clipboard?str=")) {
                    if (clipboardManager != null) {
                        // The text after the prefix is copied as it stands, with no URL decoding:
                        // a URL ending in str=AB%20C puts AB%20C on the clipboard.
                        String content = url.substring("smarthome://sweeper/clipboard?str=".length());
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("sweeper", content));
                    }
                    return true;
                } else if (url != null && url.startsWith("smarthome://feedback?model=")) {
                    // The model text after the prefix goes out in a plugin-local broadcast with
                    // the feedback action; nothing here waits for a reply.
                    String model = url.substring("smarthome://feedback?model=".length());
                    Intent intent = new Intent("com.qihoo.smarthome.open.feedback.ACTION");
                    intent.putExtra("model", model);
                    Object broadcastManager = PluginLocalBroadcastManager.getInstance(WebViewActivity.this);
                    PluginLocalBroadcastManager.sendBroadcast(broadcastManager, intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onTitleChanged(String title) {
                Logger.error("onReceivedTitle(title=" + title + ")");
                // the fullscreen layout has no title bar
                if (hasTitleBar && enableHtmlTitle && titleBar != null) {
                    titleBar.setTitle(title);
                }
            }

        });
        // commitAllowingStateLoss lets the transaction run even after the activity state is saved,
        // accepting that this change may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, webViewFragment).commitAllowingStateLoss();

        //register receiver
        PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(this), shareResultReceiver, new IntentFilter("com.qihoo.smarthome.share.result.ACTION"));
    }

    /**
     * Time of the last accepted share-map request, in elapsedRealtime milliseconds; because it
     * starts at 0, the first request passes once the device has been up for 1.5 seconds.
     */
    private long lastClickTime = 0;

    /**
     * Reloads the page whenever a share-result broadcast arrives, whatever its extras hold; the
     * isAdded check skips the reload while the fragment is not attached.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.qihoo.smarthome.share.result.ACTION")) {
                String from = intent.getStringExtra("from");
                String result = intent.getStringExtra("result");

                if (webViewFragment.isAdded()) {
                    webViewFragment.reload();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Web history is walked first. The activity closes only when goBack reports there is
        // nothing left, or at once in share-only mode, which has no page.
        if (webViewFragment == null || !webViewFragment.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Both back handlers go through onBackPressed, so a tap walks web history before closing, just
     * like the system back key.
     */
    void onBackButtonClick(View v) {
        onBackPressed();
    }

    void onBackViewClick(View v) {
        onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // The receiver is registered only outside share-only mode, so the unregister call is
        // skipped in that mode to match.
        if (!openShareMapDialogOnly) {
            PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(this), shareResultReceiver);
        }
        super.onDestroy();
    }

    /**
     * Opens a normal page with the title bar shown, software layer forced, refresh enabled, no
     * cookies and no extra intent flags.
     */
    public static void startWebView(Context context, String url, String title) {
        startWebViewWithOptions(context, url, title, false, true, false, true, true, 0);
    }

    /**
     * Fullscreen variant that keeps the title bar flag on, so the back button shows, with refresh
     * on and no cookies.
     */
    public static void startWebViewWithFullscreen(Context context, String url, String title, boolean bForceSoftwareLayer) {
        startWebViewWithOptions(context, url, title, true, bForceSoftwareLayer, false, true, true, 0);
    }

    public static void startWebViewWithOptions(Context context, String url, String title,
                                               boolean bFullScreen, boolean bForceSoftwareLayer, boolean bUseCookie, boolean bEnableRefresh,
                                               boolean bHasTitleBar, int flag) {
        Logger.error("startActivity(url=" + url + ", title=" + title + ""
                + ", bFullScreen=" + bFullScreen + ""
                + ", bForceSoftwareLayer=" + bForceSoftwareLayer + ""
                + ", bUseCookie=" + bUseCookie + ""
                + ", bEnableRefresh=" + bEnableRefresh + ")");

        // Each key here must match a key read by onCreate or the fragment; enableHtmlTitle is not
        // set, so onCreate reads true and page titles replace the given title.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("fullscreen", bFullScreen);
        intent.putExtra("title", title);
        intent.putExtra("hasTitleBar", bHasTitleBar);
        intent.putExtra("url", url);
        intent.putExtra("force_software_layer", bForceSoftwareLayer);
        intent.putExtra("enable_refresh", bEnableRefresh);
        intent.addFlags(flag);
        // Cookies are attached only when user info exists; otherwise the page opens without them
        // and no error is raised.
        if (bUseCookie) {
            UserInfo userInfo = UserInfoRepository.getInstance(context).getUserInfo();
            if (userInfo != null) {
                intent.putStringArrayListExtra("cookies", createCookies(userInfo));
            }
        }
        context.startActivity(intent);
    }

    public static void startWebViewWithExtras(Context context, String title, String rawUrl, Bundle extras, int flag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("fullscreen", false);
        intent.putExtra("title", title);
        intent.putExtra("hasTitleBar", true);
        intent.putExtra("enableHtmlTitle", false);
        intent.putExtra("url", rawUrl);
        // Caller extras are added after the presets, so any of these keys in extras override them;
        // without an override, enableHtmlTitle false keeps the given title.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    /**
     * Unlike startWebViewWithExtras, this leaves enableHtmlTitle unset, so onCreate reads true and
     * page titles replace the given title unless extras set the key to false.
     */
    public static void startWebViewWithExtrasNoHtmlTitle(Context context, String title, String rawUrl, Bundle extras, int flag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("fullscreen", false);
        intent.putExtra("title", title);
        intent.putExtra("hasTitleBar", true);
        intent.putExtra("url", rawUrl);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    /**
     * Builds the cookie strings used by startWebViewWithOptions: T and t carry the same getT
     * value, Q and q carry the same getQ value, and only Q is sent without httponly.
     */
    private static ArrayList<String> createCookies(UserInfo ui) {
        Logger.error("createCookies(userInfo=" + ui + ")");
        ArrayList<String> cookies = new ArrayList<>();
        cookies.add("qid=" + ui.getQid() + ";path=/;domain=360.cn; httponly");
        cookies.add("t=" + ui.getT() + ";path=/;domain=360.cn; httponly");
        cookies.add("q=" + ui.getQ() + ";path=/;domain=360.cn; httponly");
        cookies.add("T=" + ui.getT() + ";path=/;domain=360.cn; httponly");
        cookies.add("Q=" + ui.getQ() + ";path=/;domain=360.cn;");
        return cookies;
    }

    /**
     * Uses the same values as createCookies plus sid. Here Q, q and sid lack httponly.
     */
    public static ArrayList<String> create360MallCookies(UserInfo ui) {
        Logger.error("create360MallCookies(userInfo=" + ui + ")");
        ArrayList<String> cookies = new ArrayList<>();
        cookies.add("T=" + ui.getT() + ";path=/;domain=360.cn; httponly");
        cookies.add("Q=" + ui.getQ() + ";path=/;domain=360.cn;");
        cookies.add("qid=" + ui.getQid() + ";path=/;domain=360.cn; httponly");
        cookies.add("t=" + ui.getT() + ";path=/;domain=360.cn; httponly");
        cookies.add("q=" + ui.getQ() + ";path=/;domain=360.cn;");
        cookies.add("sid=" + ui.getSessionId() + ";path=/;domain=360.cn;");
        return cookies;
    }

    @SuppressLint("CheckResult")
    private void requestShareMap() {
        // Debounces repeated requests: a call at 10000 ms runs; a call at 11000 ms is 1000 ms
        // later, under 1500, so it is ignored; a call at 11600 ms is 1600 ms after the last
        // accepted one, so it runs.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        // A list source is flattened into single items, and each item is mapped and filtered. The
        // survivors are gathered into one list ordered by the comparator, and the two consumers
        // receive that list or the error. No subscribeOn or observeOn is applied, so the chain
        // runs synchronously on the thread that calls this method.
        Flowable.create(SweeperListSource.getInstance(), BackpressureStrategy.BUFFER)
                .flatMap(ListToFlowable.getInstance())
                .map(SweeperMapper.create(this))
                .filter(SharePredicate.getInstance())
                .toSortedList(MapAreaComparator.getInstance())
                .subscribe(ShareMapLoadedConsumer.create(this), ShareMapErrorConsumer.create(this));
    }

    /**
     * Emits the whole sweeper list as a single item and then completes, so a consumer of this
     * stream has to flatten it to reach individual sweepers.
     */
    static void emitSweeperInfo(FlowableEmitter emitter) {
        List<Sweeper> sweepers = SweeperController.loadAll();
        emitter.onNext(sweepers);
        emitter.onComplete();
    }

    /**
     * True only for a non-null, non-empty sn; buildSweepShareInfo returns an info without sn when
     * no map is found, so such entries fail this test.
     */
    static boolean hasSerialNumber(SweepShareInfo shareInfo) {
        String sn = shareInfo.getSn();
        return !TextUtils.isEmpty(sn);
    }

    /**
     * Orders by map area, largest first, and counts a missing info or map as area 0. Example: a
     * 100x50 map (5000) against an 80x80 map (6400) gives 6400 - 5000 = 1400, so the second map
     * sorts ahead.
     */
    static int compareMapArea(SweepShareInfo shareInfo, SweepShareInfo shareInfo2) {
        int area1 = 0;
        int area2 = 0;
        if (shareInfo != null && shareInfo.getMapInfo() != null) {
            area1 = shareInfo.getMapInfo().getWidth() * shareInfo.getMapInfo().getHeight();
        }
        if (shareInfo2 != null && shareInfo2.getMapInfo() != null) {
            area2 = shareInfo2.getMapInfo().getWidth() * shareInfo2.getMapInfo().getHeight();
        }
        return area2 - area1;
    }

    void onShareMapLoaded(List<SweepShareInfo> sweepShareInfos) {
        Logger.error("startShareMap -> accept(sweepShareInfos=" + sweepShareInfos + ")");
        // Only the first entry is shown; under compareMapArea's descending order that is the
        // largest map, and an empty list shows the no-map dialog instead.
        if (sweepShareInfos.size() > 0) {
            SweepShareInfo shareInfo = sweepShareInfos.get(0);
            ShareMapDialogFragment.showDialog(
                    getSupportFragmentManager(),
                    shareInfo, shareInfo.getSweeperPos(), shareInfo.isShowSmartArea(), null)
                    .setDismissListener(
                            DismissAdapter.create(this));
        } else {
            NoMapDialogFragment.showNoMapDialog(getSupportFragmentManager())
                    .setDismissListener(
                            DismissAdapter.create(this));
        }
    }

    void onShareMapError(Throwable throwable) {
        Logger.error("startShareMap -> accept(throwable=" + throwable + ")");
        // Only a NullPointerException shows the no-map dialog; any other error is only logged, and
        // no dialog appears.
        if (throwable instanceof NullPointerException) {
            NoMapDialogFragment.showNoMapDialog(getSupportFragmentManager())
                    .setDismissListener(
                            DismissAdapter.create(this));
        }
    }

    void onShareMapDialogDismissed(DialogInterface dialog) {
        // In share-only mode the activity has no page of its own, so closing the dialog finishes
        // it; otherwise the web page stays open.
        if (openShareMapDialogOnly) {
            finish();
        }
    }

    SweepShareInfo buildSweepShareInfo(Sweeper sweeper) {
        Logger.error("getSweepShareInfo(sweeper=" + sweeper + ")");

        // The cache is checked first, under the keys sn + "_mapInfo" and sn + "_pathInfo"; the
        // controller is used only when no map is cached.
        String sn = sweeper.getSn();
        //最新地图
        MapInfo mapInfo = XCCacheManager
                .getInstance(SweeperApplication.getInstance())
                .getObject(sn + "_mapInfo", MapInfo.class);
        //最新轨迹
        PathInfo pathInfo = XCCacheManager
                .getInstance(SweeperApplication.getInstance())
                .getObject(sn + "_pathInfo", PathInfo.class);

        // Without a cached copy, the map and path the robot last sent in this session are used.
        if (mapInfo == null) {
            // Any cached path is replaced as well, so the map and path used below always come from
            // the same source.
            mapInfo = SweeperController.getInstance(sn).getMapInfo();
            pathInfo = SweeperController.getInstance(sn).getPathInfo();
        }
        // A missing map yields an empty info with no sn rather than null.
        if (mapInfo == null) {
            Logger.error("getSweepShareInfo return empty map");
            return new SweepShareInfo();
        }

        SweepShareInfo info = new SweepShareInfo();
        info.setSn(sn);
        info.setSweepArea(sweeper.getArea());

        //cleantime
        int cleanTime = sweeper.getTime() / 60;
        // Integer division drops the remainder: a time of 125 gives 2.
        info.setCleanTime(cleanTime);

        //mapinfo
        info.setMapInfo(mapInfo);
        //PathInfo
        if (pathInfo != null && pathInfo.getPosArray() != null) {
            // The path stays unset when no path was found or when it has no position array.
            info.setPath(pathInfo.getPosArray());
        }
        //pos
        info.setSweeperPos(new PointF(sweeper.getPosX(), sweeper.getPosY()));
        // Only a value of exactly 1 turns the smart-area display on; 0 or any other value turns it
        // off.
        info.setShowSmartArea(sweeper.getShowSmartArea() == 1 ? true : false);

        Logger.error("getSweepShareInfo return " + info);
        return info;
    }
}
