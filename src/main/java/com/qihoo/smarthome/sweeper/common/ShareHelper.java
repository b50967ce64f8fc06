/*
 * Shares content in two ways. A webpage share goes out as a broadcast whose extras hold the text
 * fields and a JPEG thumbnail. An image share first stores the bitmap in the media store to get a
 * Uri, checks that the target package is installed, then hands the Uri to SystemShare aimed at a
 * fixed component. The shareType values 0, 1 and 2 choose the component, the missing-app toast and
 * the channel name, so these three lookups must stay in step.
 */
package com.qihoo.smarthome.sweeper.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper2.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

import share.system.core.SystemShare;

public class ShareHelper {

    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Uses quality 80 of 100. The whole JPEG is held in memory and later travels as an Intent
        // extra, so a large bitmap makes a large broadcast.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    public static void shareWebpage(Context context, String type, String title, String desc, String webpageUrl, Bitmap bitmap) {
        // Compressed to JPEG here because doShareWebpage sends "format" = "jpeg" with the bytes.
        byte[] jpegBytes = toJpegBytes(bitmap);
        doShareWebpage(context, type, title, desc, webpageUrl, jpegBytes);
    }

    public static void doShareWebpage(Context context, String type, String title, String desc, String webpageUrl, byte[] bytes) {
        Logger.error("doShareWebpage(type=" + type + ", title=" + title
                + ", desc=" + desc + ", webpageUrl=" + webpageUrl + ")");

        // sendBroadcast returns at once and reports nothing back, so the caller never learns
        // whether any receiver handled the share.
        Intent shareIntent = new Intent("com.qihoo.smarthome.share.ACTION");
        shareIntent.putExtra("from", "sweeper");
        shareIntent.putExtra("type", type);
        shareIntent.putExtra("shareContentType", "webpage");
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("text", desc);
        shareIntent.putExtra("webpageUrl", webpageUrl);
        shareIntent.putExtra("format", "jpeg");
        shareIntent.putExtra("bitmap", bytes);
        context.sendBroadcast(shareIntent);
    }

    public static Uri saveBitmapUri(Context context, Bitmap map) {
        // The millisecond timestamp keeps titles distinct between calls. insertImage returns null
        // when the store could not take the image, and that null is passed on instead of being
        // parsed.
        String name = "examplemap" + System.currentTimeMillis() + ".jpg";
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), map, name, "des");
        return uri == null ? null : Uri.parse(uri);
    }

    public static void shareImageToApp(Activity activity, Uri imgUri, int shareType,
                                       String title, String text) {
        if (imgUri == null) return;//分享的内容

        // 分享APP包名
        String shareapk = "";

        // 分享APP的类名
        String shareclassname = "";
        // Any shareType other than 0, 1 or 2 leaves both names empty. The installed check below
        // then fails and the method returns without showing a toast.
        if (shareType == 0) {
            shareapk = "com.tencent.mm";
            shareclassname = "com.tencent.mm.ui.tools.ShareImgUI";
        } else if (shareType == 1) {
            shareapk = "com.tencent.mm";
            shareclassname = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        } else if (shareType == 2) {
            shareapk = "com.sina.weibo";
            shareclassname = "com.sina.weibo.composerinde.ComposerDispatchActivity";
        }
        boolean installed = ensureAppInstalled(activity, shareapk, shareType);
        if (!installed) return;

        // Reached only after the package check has passed.
        new SystemShare.Builder(activity).setShareType(shareType)//分享类型
                .setContentType("image/*")//分享数据类型
                .setContentUri(imgUri)//分享的内容
                .setTargetComponent(shareapk, shareclassname)//分享APP的包名和类名
                .setTitle(title)//分享标题
                .setText(text)//分享内容
                .build().share();//构建分享数据并进行分享
    }

    /**
     * Returns the check result unchanged. Types 0 and 1 share one missing-app message, type 2 has
     * its own, and other types stay silent.
     */
    private static boolean ensureAppInstalled(Context context, String shareapk, int shareType) {
        boolean installed = isPackageInstalled(context, shareapk);
        if (!installed) {
            if (shareType == 0 || shareType == 1) {
                ToastUtil.show(context, R.string.no_installed_wechat_app, Toast.LENGTH_LONG);
            } else if (shareType == 2) {
                ToastUtil.show(context, R.string.no_installed_webo_app, Toast.LENGTH_LONG);
            }
        }
        return installed;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Searches every installed package in order; a null list counts as not installed.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if(packages != null){
            for(int i = 0; i < packages.size(); i++){
                if(packageName.equals(packages.get(i).packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any value other than 0 or 1, including negative values, maps to the third channel name,
     * whereas shareImageToApp does nothing for such types.
     */
    public static String getShareChannelName(int shareType) {
        if (shareType == 0) {
            return "wechat_talk";
        } else if (shareType == 1) {
            return "wechat_friends";
        } else {
            return "weibo";
        }
    }
}
