/*
 * Static helpers for the sweeper screens: status-bar handling, saving bitmaps or raw bytes under a
 * DCIM subfolder and registering them with the media store, and network and browser checks. They
 * also choose a config suffix by locale, format file sizes and domains, read JSON ints, create QR
 * bitmaps and open an external scanner. The only shared state is static fields: the public suffix
 * strings that getRegionSuffix returns and the default size labels. Saving chains from saveBitmap
 * through saveBitmapToGallery to saveJpeg and then insertImageAndBroadcast.
 */
package com.qihoo.smarthome.sweeper.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SweeperUtils {

    /**
     * These suffixes are public and not final, so any caller can reassign them and change what
     * getRegionSuffix and getUsSuffix return.
     */
    public static String usSuffix = "_us";
    public static String twSuffix = "_tw";
    public static String krSuffix = "_kr";
    public static String ruSuffix = "_ru";
    public static String jpSuffix = "_jp";
    public static String czSuffix = "_cz";
    /** The suffix of the default (Chinese) config files. */
    public static final String DEFAULT_SUFFIX = "";

    /**
     * Logs the build brand and model, then returns false for exactly one brand and model pair and
     * true for every other device.
     */
    private static boolean isBrandAllowed() {
        Logger.error("android.os.Build.BRAND=" + android.os.Build.BRAND);
        Logger.error("android.os.Build.MODEL=" + android.os.Build.MODEL);
        return !(TextUtils.equals(android.os.Build.BRAND, "vivo")
                && TextUtils.equals(android.os.Build.MODEL, "vivo X5S L"));
    }

    // 沉浸状态栏，vivo X5S L 上禁止
    public static void applyTranslucentStatusBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19. Below that level, and on the excluded
        // device, the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 19 && isBrandAllowed()) activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // 获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // resolves it to pixels. Any failure along the way leaves the result at 0, so callers
            // get 0 instead of an exception.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Logger.error("getStatusBarHeight=" + statusBarHeight);
        return statusBarHeight;
    }

    public static void fitStatusBarHeight(View view, int top) {
        Logger.error("FitStatusBarHeight(view=" + view + ", top=" + top + ")");
        Logger.error("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Below API 19 the view is left alone, matching applyTranslucentStatusBar, which only lets
        // content draw under the status bar from that level.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            Logger.error("layoutParams=" + params);
            // The offset is added to the current top margin, so calling this twice on one view
            // moves it down twice. Layout params of any other type are left untouched.
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + top,
                        layoutParams.rightMargin, layoutParams.bottomMargin);
                view.setLayoutParams(layoutParams);
            } else if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + top,
                        layoutParams.rightMargin, layoutParams.bottomMargin);
                view.setLayoutParams(layoutParams);
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + top,
                        layoutParams.rightMargin, layoutParams.bottomMargin);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String ass) {
        AssetManager assetManager = context.getAssets();
        Bitmap bmp = null;
        try {
            // Returns null when the asset cannot be opened or decoded.
            InputStream is = assetManager.open(ass);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static File getDcimDir(Context context, String subDir) {
        // The path is built from the primary external storage root, not from the context. With a
        // non-empty subDir, the folder is created if missing and returned whatever mkdirs reports.
        File sdRoot = Environment.getExternalStorageDirectory();
        File dcim = new File(sdRoot, Environment.DIRECTORY_DCIM);
        if (!TextUtils.isEmpty(subDir)) {
            File subDirFile = new File(dcim, subDir);
            if (!subDirFile.exists()) {
                subDirFile.mkdirs();
            }
            return subDirFile;
        }
        return dcim;
    }

    public static boolean saveJpeg(Bitmap bm, File f) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // Uses quality 100. The result is compress's return value, or false on any exception
            // such as a missing parent folder. A stream that was opened is flushed and closed in
            // finally either way.
            result = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean saveBitmapToGallery(Context context, Bitmap bm, File f,
                                              String displayName, String description) {
        // The media-store insert runs only when the file was written, and its own outcome does not
        // change the returned true.
        boolean result = saveJpeg(bm, f);
        if (result) {
            // 其次把文件插入到系统图库
            insertImageAndBroadcast(context, bm, f, displayName, description);
            return true;
        }
        return false;
    }

    public static boolean saveBitmap(Context context, Bitmap bm) {
        // getDcimDir already tries to create the subfolder; this check repeats the attempt if the
        // folder is still absent.
        File dcimDir = getDcimDir(context, "ExampleSweeper");
        if (!dcimDir.exists()) {
            dcimDir.mkdirs();
        }
        // The millisecond timestamp is both the file name and the display name; for example, a
        // time of 123456 ms gives 123456.jpg.
        String displayName = System.currentTimeMillis() + ".jpg";
        return saveBitmapToGallery(context, bm, new File(dcimDir, displayName), displayName, null);
    }

    public static File saveBytesToFile(Context context, byte[] bytes, String ext) {
        File dcimDir = SweeperUtils.getDcimDir(context, "ExampleSweeper");
        // Returns null when the folder is absent and cannot be made, and also when opening or
        // writing the file fails.
        if(!dcimDir.exists() && !dcimDir.mkdir())
            return null;

        String fileName = System.currentTimeMillis() + "." + ext;
        File file = new File(dcimDir, fileName);
        // try-with-resources closes the stream before the scan below runs, so the scanner sees the
        // complete file.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        scanMediaFile(context, file);
        return file;
    }

    /**
     * 文件添加到手机扫描目录
     */
    public static void scanMediaFile(Context context, File file) {
        String mime = getMimeType(file);

        // A null MIME array lets the scanner infer the type from the file extension. The
        // completion callback is empty, so the caller neither waits for the scan nor learns its
        // result.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    public static String getMimeType(File file) {
        // Looks up the type from the file name's extension in the JDK's built-in table; an unknown
        // extension gives null.
        String mime = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        return mime;
    }


    /**
     * 插入到系统相册，并通知系统去更新多媒体库文件
     */
    public static void insertImageAndBroadcast(Context context, Bitmap bm, File f,
                                               String displayName, String description) {
        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, displayName,
                description);

        // insertImage above stores its own copy of the bitmap, and this broadcast separately asks
        // the media scanner to index the file written at f.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
                .fromFile(f)));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, and also when one exists but is not
        // connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * 获取APP版本号
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty versionName becomes an empty string, and a lookup exception returns
            // the initial empty string too, so the result is never null.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    public static String getUsSuffix() {
        return usSuffix;
    }

    public static String getRegionSuffix() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        Logger.error("lang=" + lang + ", country=" + country);
        // Matching ignores case. Chinese with country CN gets no suffix, Chinese with any other
        // country or none gets _tw, and an unlisted language falls back to _us. For example, zh_HK
        // gives _tw and de_DE gives _us.
        if ("zh".equalsIgnoreCase(lang)) {
            if ("cn".equalsIgnoreCase(country)) {
                return "";
            } else {
                return twSuffix;
            }
        } else if ("en".equalsIgnoreCase(lang)) {
            return usSuffix;
        } else if ("ko".equalsIgnoreCase(lang)) {
            return krSuffix;
        } else if ("ru".equalsIgnoreCase(lang)) {
            return ruSuffix;
        } else if ("ja".equalsIgnoreCase(lang)) {
            return jpSuffix;
        } else if ("cs".equalsIgnoreCase(lang)) {
            return czSuffix;
        } else {
            return usSuffix;
        }
    }

    public static boolean isBrowserAvailable(Context context) {
        Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(testIntent,
                PackageManager.GET_RESOLVED_FILTER);
        return infos != null && infos.size() > 0;
    }

    public static final String[] sizeUnits = new String[]{"Bytes", "KB", "MB", "GB", "TB"};

    public static String formatFileSize(long length, String fmt, String[] sizeUnits) {
        DecimalFormat df = new DecimalFormat(fmt);
        long unit = 1024;
        int index = 0;
        long sizeTmp = length;
        // Divides by 1024 until the value drops below 1024 or the last unit is reached, then
        // formats the original length divided by 1024^index. For example, 1536 with "0.0" gives
        // index 1 and 1.5KB, and 0 gives 0.0Bytes. Negative lengths stay in the first unit, and
        // sizeUnits needs at least one entry.
        while (sizeTmp / unit > 0 && index + 1 < sizeUnits.length) {
            index += 1;
            sizeTmp = sizeTmp / unit;
        }
        return df.format(length / Math.pow(unit, index)) + sizeUnits[index];
    }

    public static String formatFileSizeDefault(long length, String fmt) {
        return formatFileSize(length, fmt, sizeUnits);
    }

    public static String getDomainSuffix(String url) {
        String domain = "";
        if(TextUtils.isEmpty(url) || (!url.startsWith("http") && !url.startsWith("https"))) return domain;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && host.contains(".")) {
                domain = host.substring(host.indexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domain;
    }

    public static int getJsonInt(String json, String key) {
        int value = 0;
        try {
            JSONObject obj = new JSONObject(json);
            // A parse error, a missing key or a non-numeric value all yield 0, which callers
            // cannot tell apart from a stored 0.
            value = obj.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//编码
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);//纠错等级L < M < Q < H
        // Encodes the text as UTF-8 with error correction level M and a one-module quiet zone.
        hints.put(EncodeHintType.MARGIN, 1);
        return createQrCodeWithHints(content, width, height, hints);
    }

    public static Bitmap createQrCodeWithHints(String content, int width, int height, HashMap<EncodeHintType, ?> hints) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        BitMatrix matrix = null;
        try {
            // The matrix is requested at the bitmap's exact size, so each pixel maps to one cell.
            // If encoding fails, the untouched, fully transparent bitmap is returned instead of
            // null.
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y,matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 跳转到微信二维码
     */
    public static boolean openWeChatScanner(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Explicitly targets one package's launcher activity with a launcher extra. NEW_TASK
            // is needed because context may not be an Activity.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setComponent(cmp);
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, R.string.no_installed_wechat_app, Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
