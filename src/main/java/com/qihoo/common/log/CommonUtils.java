package com.qihoo.common.log;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;

import com.qihoo.http.AppConfig;

import java.util.Locale;

public class CommonUtils {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dipToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /** Text with simple HTML markup (<b>, <br>, <font>) as styled text. */
    public static CharSequence formatText(String text) {
        return text == null ? "" : Html.fromHtml(text);
    }

    /** The phone's IMEI, or "" when it may not be read. */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isDebugMode() {
        return AppConfig.debugMode;
    }

    /** True on screens at least 600 dp wide at their narrowest. */
    public static boolean isTabletLayout() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** addJavascriptInterface is safe from Android 4.2 on. */
    public static boolean canAddJavascriptInterface() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** The image of a "data:image/...;base64,..." URL, or null. */
    public static Bitmap decodeDataUrl(String url) {
        int comma = url == null ? -1 : url.indexOf(',');
        if (comma < 0 || !url.substring(0, comma).endsWith(";base64")) {
            return null;
        }
        byte[] bytes = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** The URL with the phone's language as the lang parameter, e.g. lang=zh_CN. */
    public static String appendLangParam(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("lang", Locale.getDefault().toString()).build().toString();
    }

    /** Saves the bitmap to the gallery and returns its content Uri (null on failure). */
    public static Uri bitmapToUri(Context context, Bitmap bitmap, String title) {
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
        return uri == null ? null : Uri.parse(uri);
    }
}
