/*
 * Base activity that answers the sid.overdue and unauthorized broadcasts with a single alert
 * through showOverdueDialog, and finishes itself when the close-all action arrives. It also lets a
 * visible BaseFragment take the back press first and runs code behind runtime permission checks.
 * Permission handling keeps one pending PermissionCallback and the fixed requestCode:
 * performCodeWithPermission stores the callback, the answer comes back through
 * onRequestPermissionsResult, and the callback is cleared after it runs. Fragment state is dropped
 * from the saved bundle, so a recreated activity restores no fragments from it.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.ActivityStatusBarUtil;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper2.R;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class BaseActivity extends PluginFragmentActivity {
    /**
     * Both actions end in showOverdueDialog. For sid.overdue the broadcast's title and msg are
     * used only when both are non-empty; otherwise the generic login-again text is shown with no
     * title.
     */
    private BroadcastReceiver overdueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.qihoo.smarthome.sid.overdue")) {
                final String title = intent.getStringExtra("title");
                final String msg = intent.getStringExtra("msg");
                Logger.error("title=" + title);
                Logger.error("msg=" + msg);
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
                    showOverdueDialog(title, msg);
                } else {
                    showOverdueDialog(null, getString(R.string.invalid_user_info_login_again));
                }
            } else if (TextUtils.equals(action, "com.qihoo.smarthome.unauthorized")) {
                showOverdueDialog(null, getString(R.string.invalid_user_info_login_again));
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastHelper, so it
     * stays registered for the whole life of the activity, including while paused or stopped.
     */
    private BroadcastReceiver destroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.qihoo.smarthome.destory.all.activtys")) {
                finish();
            }
        }
    };

    /**
     * Non-null while an overdue dialog is up; showOverdueDialog checks it to show only one at a
     * time, and the dismissal callback sets it back to null.
     */
    private AlertDialogFragment overdueDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ConfigContextWrapper(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStatusBarUtil.setStatusBarColor(this, android.R.color.white);
        ActivityStatusBarUtil.setStatusBarDarkMode(this, true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo.smarthome.destory.all.activtys");
        LocalBroadcastHelper.getInstance(this).registerReceiver(destroyReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without the support library's fragment entry in the bundle, a recreated activity revives
        // no fragments, so any fragments must be added again by code.
        if (outState != null) {
            //保存的数据中，移除fragment数据
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo.smarthome.sid.overdue");
        filter.addAction("com.qihoo.smarthome.unauthorized");
        com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(this), overdueReceiver, filter);
    }

    @Override
    protected void onPause() {
        com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(this), overdueReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(destroyReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The shown page takes the press first (BaseFragment.interceptBackPress).
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Fragments are asked in the order getFragments returns them, and hidden ones or ones
            // that are not a BaseFragment are skipped; if none returns true, normal back handling
            // runs.
            if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).interceptBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    protected void showOverdueDialog(String title, String msg){
        // A second broadcast while the dialog is up is ignored, because the field is still set.
        if (overdueDialog == null){
            overdueDialog = new AlertDialogFragment();
            overdueDialog.setTitle(title);
            overdueDialog.setTitleColor(Color.parseColor("#222222"));
            overdueDialog.setTitleSize(18);
            overdueDialog.setMessage(msg);
            overdueDialog.setMessageColor(Color.parseColor("#666565"));
            overdueDialog.setMessageSize(14);
            overdueDialog.setConfirmText(getString(R.string.confirm));
            // An empty cancel label together with defaultButtons false keeps onCreate from filling
            // it in, so only the confirm button is shown.
            overdueDialog.setCancelText("");
            overdueDialog.setDefaultButtons(false);
            overdueDialog.setActionListener(new AlertDialogFragment.ActionListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                }

                // Runs on any dismissal of the dialog, including a tap on its empty area, not only
                // after confirm.
                @Override
                public void onDialogDismissed(DialogInterface dialog) {
                    com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(BaseActivity.this), new Intent("com.qihoo.smarthome.global.UserTokenOverdue"));
                    com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(BaseActivity.this), new Intent("com.qihoo.smarthome.destory.all.activtys"));
                    // Cleared last so a later broadcast can create a fresh dialog.
                    overdueDialog = null;
                }
            });
            overdueDialog.show(getSupportFragmentManager(), "alert_overdue_dialog");
        }
    }

    /**
     * Calls onGranted at once when there is nothing to ask (below API 23, or all permissions
     * already granted); otherwise it requests them and the answer arrives in
     * onRequestPermissionsResult. With no permissions it returns without calling or storing the
     * callback. Only one callback is kept, so a second call before the first answer replaces it.
     */
    public void performCodeWithPermission(@NonNull String permissionTip, PermissionCallback permissionCallback, @NonNull String... permissions) {
        if (permissions.length == 0) {
            return;
        }

        this.permissionCallback = permissionCallback;
        if (Build.VERSION.SDK_INT >= 23 && !hasAllPermissions(permissions)) {
            requestPermissionsWithRationale(permissionTip, requestCode, permissions);
        } else {
            if (this.permissionCallback != null) {
                this.permissionCallback.onGranted();
                this.permissionCallback = null;
            }
        }
    }

    private boolean hasAllPermissions(String[] permissions) {
        boolean remains = false;
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array counts as all granted.
            if (ActivityCompat.checkSelfPermission(this, permission) != 0) {
                remains = true;
                break;
            }
        }

        return !remains;
    }

    private void requestPermissionsWithRationale(String rationale, int requestCode, final String[] permissions) {
        // Requests directly when the system reports that any permission needs a rationale, or when
        // no rationale text is given. Otherwise the rationale is shown first in a dialog whose
        // confirm button makes the request. Closing that dialog without confirming makes no
        // request, and the stored callback is not called.
        if (shouldShowRationale(permissions) || TextUtils.isEmpty(rationale)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(getString(R.string.confirm), (dialog, which) -> requestPermissions(permissions, requestCode, dialog, which))
                    .show();
        }
    }

    /**
     * Takes the dialog and button arguments of DialogInterface.OnClickListener along with the
     * captured values so it can back the lambda above; the dialog and button are not used.
     */
    void requestPermissions(String[] permissions, int requestCode, DialogInterface d, int which) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private boolean shouldShowRationale(String[] permissions) {
        boolean askRationale = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                askRationale = true;
                break;
            }
        }
        return askRationale;
    }

    private PermissionCallback permissionCallback;
    /**
     * Fixed code that onRequestPermissionsResult matches to recognise answers to requests made
     * here; any other code goes to the superclass.
     */
    private int requestCode = 88;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grandResults) {
        if (requestCode == this.requestCode) {
            // An empty result array, which the system gives when a request is interrupted, fails
            // verifyPermissions and takes the denied path with its toast.
            if (verifyPermissions(grandResults)) {
                // The callback is cleared after each answer so it runs at most once per request.
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                    permissionCallback = null;
                }
            } else {
                ToastUtil.show(this, R.string.no_permission_to_run, Toast.LENGTH_LONG);
                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                    permissionCallback = null;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grandResults);
        }
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //判断权限是否打开
    public boolean selfPermissionGranted(String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getTargetSdkVersion returns 0 when the package lookup fails, which sends this check
            // to PermissionChecker.
            if (getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(this, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    public interface PermissionCallback{
        void onGranted();
        void onDenied();
    }

    public int getTargetSdkVersion() {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }



    /**
     * Wraps the base context given to attachBaseContext; createConfigurationContext ignores
     * overrideConfiguration and returns the result of a_2.b().
     */
    private class ConfigContextWrapper extends ContextWrapper{
        public ConfigContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Context createConfigurationContext(Configuration overrideConfiguration) {
            return com.qihoo360.replugin.a_2.b();
        }
    }
}
