/*
 * Shows one web page in a fragment. onCreate reads the URL, user agent, cookies and three flags
 * from the arguments, and onViewCreated configures the WebView. onUserFirstVisible writes the
 * cookies and loads the page the first time the user sees it. ViewClient sends non-http(s) links
 * to other apps and shows an error area when the main frame fails. ChromeClient drives the
 * progress bar, the refresh spinner, the title callback and the file chooser, whose result returns
 * through onActivityResult. Bridges passed to setJavascriptInterfaces are attached only in
 * onViewCreated.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.common.log.CommonUtils;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.CommonWebView;
import com.qihoo.common.widget.CustomSwipeRefreshLayout;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.common.SweeperUtils;
import com.qihoo.smarthome.sweeper.net.api.ApiClient;
import com.qihoo.smarthome.sweeper2.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewFragment extends BaseFragment
{
    /**
     * Defaults to true, and the "enable_refresh" argument can override it; it is read when the
     * view is built.
     */
    private boolean enableRefresh = true;

    /**
     * Cookie strings written for the page URL just before the first load; a null or empty list
     * leaves the cookie store untouched.
     */
    private List<String> cookies;
    /**
     * The page to show; onCreate resolves a value that starts with a slash against
     * ApiClient.baseUrl.
     */
    private String url;
    /**
     * Appended after a space to the WebView's default user agent in configureWebSettings.
     */
    private String userAgent;
    /**
     * When true, the URLs this fragment loads itself (the first load and Retry) pass through
     * CommonUtils.appendLangParam.
     */
    private boolean appendLangParam = true;
    /**
     * When true, the WebView uses a software layer on API 19 and above.
     */
    private boolean forceSoftwareLayer = true;

    /**
     * Set to null in onDestroyView. goBack, reload and hasScrolled check for that, but the other
     * methods assume the view still exists.
     */
    private CommonWebView webView;

    private TextView retryButton;
    private View errorArea;
    private ProgressBar progressBar;
    private CustomSwipeRefreshLayout swipeRefresh;

    /**
     * Maps each JavaScript name to the object it exposes. It is read once, in onViewCreated.
     */
    private Map<String, Object> javascriptInterfaces = new HashMap<>();

    /**
     * Optional hook that can claim a URL before ViewClient handles it and that receives page
     * titles.
     */
    private Callback titleCallback;
    /**
     * Upload callback saved by onShowFileChooser; onActivityResult answers it and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    // ===========================================================================================
    // Fragment
    // ===========================================================================================

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments every field keeps its default, and url stays null.
        Bundle args = this.getArguments();
        if (args != null) {
            url = args.getString("url");
            // A page named by a path alone is one of the app's own pages on its cloud server.
            if (url != null && url.startsWith("/")) {
                url = ApiClient.baseUrl.replaceAll("/+$", "") + url;
            }
            userAgent = args.getString("useragent");
            cookies = args.getStringArrayList("cookies");
            // Each flag keeps its field's default when its key is missing.
            enableRefresh = args.getBoolean("enable_refresh", enableRefresh);
            forceSoftwareLayer = args.getBoolean("force_software_layer", forceSoftwareLayer);
            appendLangParam = args.getBoolean("key_append_lang_param", appendLangParam);
        }
        Logger.error("mUrl=" + url);
        Logger.error("mUserAgent=" + userAgent);
        Logger.error("mCookies=" + cookies);
        Logger.error("mEnablePullRefresh=" + enableRefresh + ", mForceSoftwareLayer=" + forceSoftwareLayer + ", mAppendLangParam=" + appendLangParam);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.swipe_layout_theme_progress);
        swipeRefresh.setSize(1);
        // Disabling the layout turns pull-to-refresh off; ChromeClient also checks isEnabled
        // before it shows the spinner.
        swipeRefresh.setEnabled(enableRefresh);
        webView = view.findViewById(R.id.common_webview);
        errorArea = view.findViewById(R.id.layout_web_error_area);
        retryButton = view.findViewById(R.id.text_retry);

        return view;
    }

    @Override @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int sdkInt = Build.VERSION.SDK_INT;

        webView.getSettings().setAllowFileAccess(false);
        // configureWebSettings below turns JavaScript back on, and that later call is the one that
        // takes effect.
        webView.getSettings().setJavaScriptEnabled(false);

        // Cache and history are wiped so each fragment starts fresh; together with LOAD_NO_CACHE
        // below, pages come from the network.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // A long press on an image offers save and share through handleLongClick.
        webView.setOnLongClickListener(this::handleLongClick);
        webView.setDownloadListener(this::downloadFile);
        configureWebSettings(webView.getSettings());

        // Bridges are added only when CommonUtils allows it, and each map key becomes the
        // JavaScript name of its object.
        if (CommonUtils.canAddJavascriptInterface()) {
            for (String key : javascriptInterfaces.keySet()) {
                webView.addJavascriptInterface(javascriptInterfaces.get(key), key);
            }
            // These names are then taken out of the page's JavaScript scope.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        if (forceSoftwareLayer && Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Pull-to-refresh reloads the current page, and the layout asks hasScrolled whether the
        // page is scrolled down.
        swipeRefresh.setOnRefreshListener(this::refreshPage);
        swipeRefresh.setCanChildScrollUpCallback(this::hasScrolled);
        retryButton.setOnClickListener(this::reloadPage);
    }

    /**
     * Consumes the long press only for image hits, so other content keeps its normal long-press
     * behaviour. A data: image URL is decoded and, if the decode succeeds, the save/share menu
     * opens. The press is consumed even when decoding returns null.
     */
    private boolean handleLongClick(View v) {
        WebView view = (WebView) v;
        if (view == null) {
            return false;
        }

        WebView.HitTestResult result = view.getHitTestResult();

        int type = result.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }

        if (type == WebView.HitTestResult.IMAGE_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 弹出保存图片的对话框
            String url = result.getExtra();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http://") || url.startsWith("https://")) {

                } else if (url.startsWith("data:")) {
                    Bitmap bitmap = CommonUtils.decodeDataUrl(url);
                    if (null != bitmap) {
                        showImageMenu(bitmap);
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Hands any download the page starts to whichever app handles ACTION_VIEW for that URL. The
     * other download details are ignored, and nothing happens once the fragment is detached.
     */
    private void downloadFile(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (isAdded()) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app opens it; the page stays as it is.
            }
        }
    }

    /**
     * Reloads webView.getUrl() rather than the stored url, so it refreshes the page the user has
     * navigated to. It does not clear the cache as reloadPage does. The spinner is stopped at
     * once, and ChromeClient turns it on again as progress arrives.
     */
    final void refreshPage() {
        Logger.info("onRefresh()");
        // The refresh runs only when the layout reports that its child cannot scroll further up.
        if (!swipeRefresh.canChildScrollUp()) {
            Logger.info("start refreshing");
            webView.loadUrl(webView.getUrl());
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * True when the page is scrolled down at all: scrollY 0 at the top gives false, and 120 gives
     * true. Also returns false once the WebView is destroyed.
     */
    final boolean hasScrolled() {
        if (webView == null) {
            return false;
        }

        int scrollY = webView.getScrollY();
        Logger.verbose("scrollY=" + scrollY);
        return scrollY > 0;
    }

    /**
     * 重新加载网页
     */
    private void reloadPage(View view) {
        // Retry returns to the original url rather than the current about:blank error page.
        // Clearing history first drops the blank page from the back stack.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl(appendLangParam(url));

        // Only the error area is hidden here; the next page's progress controls the bar.
        CommonUtils.setVisibility(View.GONE, errorArea);
    }

    // ===========================================================================================
    // Internal
    // ===========================================================================================

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings settings) {
        // Geolocation, content access and file access are off; JavaScript, DOM storage and
        // databases are on; pages always bypass the cache.
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Text zoom is fixed at 100 percent, so the system font size does not rescale pages.
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, http resources are blocked on https pages; older versions lack
            // this setting.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The argument's value is added after a space, e.g. default "Mozilla/5.0 ..." and "App/1"
        // give "Mozilla/5.0 ... App/1".
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
        Logger.info("UserAgent=" + settings.getUserAgentString());
    }

    private String appendLangParam(String url) {
        // With the flag off the URL comes back unchanged.
        return appendLangParam ? CommonUtils.appendLangParam(url) : url;
    }

    @Override public void onUserFirstVisible() {
        super.onUserFirstVisible();
        // The cookies are written before the first load so they go with that first request; the
        // page does not load when the fragment is created.
        logDebug(this.url);
        webView.loadUrl(appendLangParam(this.url));
    }

    /**
     * Writes each cookie string from the arguments for url into CookieManager, then flushes them
     * to storage through CookieSyncManager.
     */
    public void logDebug(String url) {
        Logger.info("synCookies(url=" + url + ")");
        // A null or empty list returns before anything is cleared or written.
        if (cookies == null || cookies.size() <= 0) {
            return;
        }

        // The sync manager must exist before getInstance().sync() below can be called.
        CookieSyncManager.createInstance(getContext());
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Session cookies are removed first, so leftovers from an earlier session do not mix with
        // these.
        manager.removeSessionCookie();
        Logger.info("before set cookie =" + manager.getCookie(url));
        for (String item : cookies) {
            Logger.info("cookie=" + item);
            manager.setCookie(url, item);
        }
        CookieSyncManager.getInstance().sync();
        Logger.info("after set cookie =" + manager.getCookie(url));
    }

    @Override public void onResume() {
        super.onResume();
        // Keeps the WebView's pause state in step with the fragment's lifecycle.
        webView.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

        } else {
            // A fragment that becomes invisible while resumed reloads its current page; one that
            // is not resumed is left alone.
            if (isResumed()) {
                Logger.error("-----------------  mWebView.reload();  -------------------");
                webView.reload();
            }
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Stops loading, turns off JavaScript and destroys the WebView, then nulls the field. Any
        // exception is only logged, so teardown of the view goes on.
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            Logger.error("onDestroyView -> exception=" + e);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult requestCode:" + requestCode);
        // 2007 is the request code that onShowFileChooser uses, so only file-chooser results are
        // handled here.
        if (requestCode == 2007) {
            Uri[] results = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the platform parses the result, and a cancelled pick gives null.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            } else if (resultCode == Activity.RESULT_OK) {
                // Older versions take the single picked URI; any result other than RESULT_OK
                // leaves results null.
                results = new Uri[] {data.getData()};
            }
            Logger.error("onActivityResult -> upload results = " + Arrays.toString(results));
            if (filePathCallback != null) {
                // The WebView waits for this answer before it can open another chooser. The
                // callback gets one value, null on cancel, and is cleared so a later result cannot
                // reach it.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }

    /**
     * Returns true when it handled the back press by stepping back in history, so the host should
     * close only on false. That happens when the page has no history or the error page is showing.
     */
    public boolean goBack() {
        boolean consumed = false;
        if (webView != null) {
            // On the error page (about:blank) the back press is never consumed.
            if (TextUtils.equals(webView.getUrl(), "about:blank")) {
                consumed = false;
            } else if (webView.canGoBack()) {
                webView.goBack();
                consumed = !TextUtils.equals(webView.getOriginalUrl(), "about:blank");
            }
        }
        return consumed;
    }

    /**
     * Reloads the current page and does nothing after onDestroyView.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    // ===========================================================================================
    // Internal Class
    // ===========================================================================================

    class ChromeClient extends WebChromeClient {

        /**
         * 通知应用程序当前页面加载进度
         */
        @Override public void onProgressChanged(WebView view, int newProgress) {
            Logger.debug("onProgressChanged(newProgress=" + newProgress + ", view=" + view + ")");
            // Progress below 100 shows the spinner when pull-to-refresh is enabled. At 100 the
            // spinner stops and the bar hides until ViewClient shows it for the next http(s) link
            // or error.
            progressBar.setProgress(newProgress);
            if (newProgress < 100) {
                if (swipeRefresh.isEnabled()) {
                    swipeRefresh.setRefreshing(true);
                }
            } else {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 通知应用程序页面标题已更新
         */
        @Override public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.error("onReceivedTitle(title=" + title + ", view=" + view + ")");
            // The title of the about:blank error page is not passed on, so the host keeps the last
            // real title.
            if (!TextUtils.equals(view.getUrl(), "about:blank")) {
                Logger.error("output title " + title);
                if (titleCallback != null) {
                    titleCallback.onTitleChanged(title);
                }
            }
        }

        @Override @Nullable
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = null;
            try {
                Logger.warn("全网搜索  加载视频默认图片");
                // The video poster comes from R.drawable.icon_loading; if decoding throws, the
                // platform default is used.
                bitmap = BitmapFactory.decodeResource(WebViewFragment.this.getResources(), R.drawable.icon_loading);// 设置默认视屏主景图
            } catch (Exception e) {
                Logger.error("全网搜索  加载视频默认图片失败,,,,,,,,,,,,,");
                bitmap = super.getDefaultVideoPoster();
            }
            return bitmap;
        }

        //  <input type=file> starter
        @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Logger.error("onShowFileChooser(filePathCallback=" + filePathCallback + ", fileChooserParams=" + fileChooserParams + ", webView=" + webView + ")");
            // The callback is stored before the chooser launches so that onActivityResult can
            // answer it.
            WebViewFragment.this.filePathCallback = filePathCallback;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.error("getAcceptTypes()=" + Arrays.toString(fileChooserParams.getAcceptTypes()));
                    // From API 21 the chooser intent is built from the page's accepted types;
                    // older versions always ask for an image.
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 2007);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2007);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(getContext(), "Cannot open file chooser", Toast.LENGTH_LONG);
            }

            // Returning false tells the WebView that no chooser opened, because no app could
            // handle the intent.
            return false;
        }

        @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.error("onConsoleMessage("
                    + consoleMessage.sourceId() + ":"
                    + consoleMessage.lineNumber() + " -> "
                    + consoleMessage.message() + ")");

            // Console output is logged with its source and line, then goes on to the default
            // handling.
            return super.onConsoleMessage(consoleMessage);
        }

    }

    class ViewClient extends WebViewClient {

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.error("shouldOverrideUrlLoading(url=" + url + ", view=" + view + ")");

            // The title callback sees each URL first, and returning true there stops the WebView
            // from loading it.
            if (titleCallback != null && titleCallback.shouldOverrideUrl(url)) {
                return true;
            }

            // Schemes other than http and https, such as tel: or mailto:, go to another app. If no
            // app can take the URL, false lets the WebView try to load it.
            if ( (!url.startsWith("http:")) && (!url.startsWith("https:")) ) {
                try {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch(Exception e){
                    e.printStackTrace();
                    return false;
                }
            } else {
                // http(s) links stay in the WebView, and the progress bar shows for the new load.
                progressBar.setMax(100);
                progressBar.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, appendLangParam(url));
            }
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.error("onPageStarted(url=" + url + ", favicon=" + favicon + ", view=" + view + ")");
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.error("onPageFinished(url=" + url + ", view=" + view + ")");
        }

        @SuppressWarnings("deprecation")
        @Override /**已弃用 */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.error("onReceivedError(errorCode=" + errorCode
                    + ", description=" + description
                    + ", failingUrl=" + failingUrl
                    + ", view=" + view + ")");

            // On API 23 and above the request-based overload below forwards main-frame errors here
            // through its super call, so returning here keeps the error page from being shown
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            showErrorPage(view);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Logger.error("onReceivedError(errorCode=" + error.getErrorCode()
                    + ", description=" + error.getDescription()
                    + ", request.getUrl()=" + request.getUrl()
                    + ", isForMainFrame=" + request.isForMainFrame()
                    + ", view=" + view + ")");

            // A failed sub-resource, such as one image, leaves the page as it is; only a failed
            // main frame brings up the error page.
            if (request.isForMainFrame()) { // for main frame, not for sub-frame
                showErrorPage(view);
            }
        }

        /**
         * Swaps the failed page for about:blank, which goBack and onReceivedTitle treat as the
         * error state, and shows the progress bar and the error area with its Retry button.
         */
        private void showErrorPage(WebView view) {
            progressBar.setMax(100);
            view.loadUrl("about:blank");
            CommonUtils.setVisibility(View.VISIBLE, progressBar, errorArea);
        }

    }

    // ===========================================================================================
    // Image Menu
    // ===========================================================================================

    private void showImageMenu(final Bitmap bitmap) {
        // Item 0 saves the bitmap and item 1 shares it; the tapped index goes to onImageMenuClick.
        new AlertDialog.Builder(getContext())
                .setItems(new String[] {"保存图片到本地", "分享图片"},
                        (dialog, which) -> onImageMenuClick(bitmap, dialog, which))
                .show();
    }

    /**
     * A save shows a success or failure toast. A share turns the bitmap into a URI through
     * CommonUtils and opens a system chooser, and any exception there shows a failure toast.
     */
    private void onImageMenuClick(Bitmap bitmap, DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            if (SweeperUtils.saveBitmap(getContext(), bitmap)) {
                ToastUtil.show(getContext(), "保存成功", Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(getContext(), "保存失败", Toast.LENGTH_LONG);
            }
            break;
        case 1:
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, CommonUtils.bitmapToUri(getContext(), bitmap, ""));
                startActivity(Intent.createChooser(shareIntent, "分享图片"));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getContext(), "分享失败", Toast.LENGTH_LONG);
            }
            break;
        default:
            break;
        }
    }
    // ===========================================================================================
    // Getter/Setter
    // ===========================================================================================

    public void setJavascriptInterfaces(Map<String, Object> javascriptInterfaces) {
        // Replaces the whole map; it reaches the page only if called before onViewCreated.
        this.javascriptInterfaces = javascriptInterfaces;
    }

    public void setTitleCallback(Callback titleCallback) {
        // May be null; each place that uses it checks for null first.
        this.titleCallback = titleCallback;
    }

    // ===========================================================================================
    // WebViewFragment.Callback
    // ===========================================================================================

    public interface Callback {
        /**
         * Returns true to take over a URL, and the WebView then does not load it.
         */
        boolean shouldOverrideUrl(String url);
        /**
         * Receives each page title except the one from the about:blank error page.
         */
        void onTitleChanged(String title);
    }

}
