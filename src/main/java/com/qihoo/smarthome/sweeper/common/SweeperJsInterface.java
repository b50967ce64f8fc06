/*
 * Exposes methods to page JavaScript, and every method works through the Context given at
 * construction. They copy text to the clipboard, save a bundled asset image to the gallery before
 * opening a scanner app, or load a remote image with Glide and pass it to ShareHelper for an image
 * or webpage share. The copy and share methods catch failures and report them with toasts instead
 * of throwing back to the page.
 */
package com.qihoo.smarthome.sweeper.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.qihoo.common.widget.ToastUtil;

import java.io.IOException;

public class SweeperJsInterface {
    /**
     * shareImage casts this to Activity. A non-Activity context therefore throws
     * ClassCastException inside its try block and ends in the failure toast.
     */
    private Context context;

    public SweeperJsInterface(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public boolean copyText(String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clipboard service still reaches the success toast and returns true.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("sweeper", content);
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(context, "已经复制到剪贴板", Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "复制到剪贴板时出错: " + e, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @JavascriptInterface
    public void openWeChatQrScanner(){
        Bitmap bitmap = SweeperUtils.loadAssetBitmap(context, "icon_official_accounts.png");
        Log.e("SweeperJsInterface", "getImageFromAssetsFile()");
        // The scanner opens only after the save succeeds; a false result ends the call with
        // nothing shown.
        final boolean result = SweeperUtils.saveBitmap(context, bitmap);
        if (result){ // 保存成功
            Log.e("SweeperJsInterface", "saveImageToGallery() ok");
            SweeperUtils.openWeChatScanner(context);
            Log.e("SweeperJsInterface", "openWechatScanner()");
        }
    }

    @JavascriptInterface
    public void shareImage(int shareType, String title, String desc, String imageUrl) {
        Log.e("SweeperJsInterface", "shareImage(shareType=" + shareType
                + ", title=" + title + ", desc=" + desc + ", imageUrl=" + imageUrl + ")");
        // submit().get() blocks the calling thread until Glide has loaded or failed. A failed load
        // surfaces as an exception from get() and lands in the catch below.
        FutureTarget<Bitmap> future = Glide.with(context).asBitmap().load(imageUrl).submit();
        try {
            Bitmap bitmap = future.get();
            Uri imgUri = ShareHelper.saveBitmapUri(context, bitmap);
            if (imgUri == null) {
                throw new IOException("the media store took no picture");
            }
            // Empty title and text are passed here, so the title and desc arguments appear only in
            // the log.
            ShareHelper.shareImageToApp((Activity) context, imgUri, shareType, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "获取分享图片失败!", Toast.LENGTH_LONG);
        }
    }

    @JavascriptInterface
    public void shareWebpage(int shareType, String title, String desc, String webpageUrl, String thumbUrl) {
        Log.e("SweeperJsInterface", "shareWebpage(shareType=" + shareType
                + ", title=" + title + ", desc=" + desc + ", webpageUrl=" + webpageUrl
                + ", thumbUrl=" + thumbUrl + ")");
        FutureTarget<Bitmap> future = Glide.with(context).asBitmap().load(thumbUrl).submit();
        try {
            Bitmap bitmap = future.get();
            String type = ShareHelper.getShareChannelName(shareType);
            // The broadcast's type extra receives the channel name, not the raw shareType.
            ShareHelper.shareWebpage(context, type, title, desc, webpageUrl, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "获取分享缩略图失败!", Toast.LENGTH_LONG);
        }
    }
}
