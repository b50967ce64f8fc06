/*
 * Shows the backup-map list in restore mode: asks for confirmation or opens a detail page for
 * result, and starts a map change through mapPresenter with the chosen item's download URL and
 * MD5. The outcome comes back through the command callbacks for "21025", which show a toast and
 * hide the loading indicator that restoreMap showed. Favorite toggles go to the server on an IO
 * thread. A failed toggle reverts the item's collection flag and redraws the adapter.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.common.SweeperUtils;
import com.qihoo.smarthome.sweeper.entity.BackupMap;
import com.qihoo.smarthome.sweeper.entity.BackupMapItem;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper2.R;

import java.io.Serializable;

public class MapRestoreListFragment extends MapListFragment {

    @Override
    public void onItemDelete(BackupMapData backupMapData) {
        // Nothing is deleted here. An item with a backup map gets a confirmation dialog, and
        // confirming restores that map over the current one. An item without a backup map is
        // ignored.
        final BackupMapItem item = backupMapData.getItem();
        if (item.getBackupMap() != null) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setMessage(getStringOrEmpty(R.string.restore_map_override_this_map));
            dialog.setCancelText(getStringOrEmpty(R.string.cancel));
            dialog.setConfirmText(getStringOrEmpty(R.string.confirm));
            dialog.setActionListener(new AlertDialogFragment.ActionListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    // Restores before dismissing, using the item captured when the dialog was
                    // built, not the list's current state.
                    restoreMap(item.getCleanId(), item.getBackupMap());
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onDialogDismissed(DialogInterface dialog) {

                }
            });
            // The dialog is hosted by the child fragment manager, so it belongs to this fragment
            // rather than the activity.
            dialog.show(getChildFragmentManager(), "alert_backup_map_dialog");
        }
    }

    @Override
    public void onItemRestore(BackupMapData backupMapData) {
        // The detail page takes the item from lastBackupItem; its apply comes back as 1000.
        lastBackupItem = backupMapData.getItem();
        Bundle args = new Bundle();
        args.putString("sn", deviceSn);
        // The request code 1000 must match the check in onActivityResult, or the detail page's
        // result is dropped.
        FragmentsActivity.startFragmentForResult(this, "map_restore", args, 1000);
    }

    /**
     * Send request (add to collections or remove from collections) to server
     *
     * @param backupMapData backup map
     * @param isFavorite    true for add to collection, otherwise remove from colleciton
     */
    @Override
    @SuppressLint("CheckResult")
    public void onItemRestoreResult(final BackupMapData backupMapData, final boolean isFavorite, final BackupMapAdapter.BackupMapHolder holder) {
        // The item's collection flag is not changed here. Only onCollectionError touches it, to
        // roll it back.
        final BackupMapItem item = backupMapData.getItem();
        (isFavorite ? LoginApi.getInstance().favorite(deviceSn, item.getCleanId())
                : LoginApi.getInstance().unfavorite(deviceSn, item.getCleanId()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(errorInfo -> showFavoriteResult(isFavorite, errorInfo),
                        throwable -> onCollectionError(item, isFavorite, throwable));
    }

    void showFavoriteResult(boolean isFavorite, ErrorInfo errorInfo) {
        // errorInfo is not inspected, so any emitted response counts as success and only the
        // toggle direction picks the message.
        ToastUtil.show(getContext(), isFavorite ? R.string.map_restore_favorites_success : R.string.map_restore_favorites_cancelled, Toast.LENGTH_LONG);
    }

    void onCollectionError(BackupMapItem item, boolean isFavorite, Throwable throwable) {
        // Rolls the flag back to its state before the toggle. A failed favorite leaves 0 and a
        // failed unfavorite leaves 1. The adapter is then refreshed so the row shows it.
        item.setIsCollection(isFavorite ? 0 : 1);
        adapter.notifyDataSetChanged();
        ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_LONG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1000 is handled. The clean id and map come from the extras
        // "cleanId" and "bakupmap".
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            final String cleanId = data.getStringExtra("cleanId");
            Serializable mapStream = data.getSerializableExtra("bakupmap");
            // A missing extra, or one of another type, fails instanceof and no restore starts.
            if ((mapStream instanceof BackupMap)) {
                restoreMap(cleanId, (BackupMap) mapStream);
            }
        }
    }

    private void restoreMap(String cleanId, BackupMap backupMap) {
        // Both values are needed to start a change. When either is null, no request is sent and no
        // loading is shown.
        if (cleanId != null && backupMap != null) {
            mapPresenter.changeMap(cleanId, backupMap.getDownUrl(), backupMap.getMd5());
            showLoading();
        }
        // The stat is counted even when no change was sent.
        StatHelper.incrementStat(getContext(), "1058");
    }


    @Override
    public void onCmdSent(String cmd, String param) {
        // Only command "21025" is handled here, and sending it is only logged.
        if (TextUtils.equals(cmd, "21025")) {
            Logger.error("onSendCmdStart()");
        }
    }

    @Override
    public void onCmdError(String cmd, int errno, String errMsg, String mac) {
        if (TextUtils.equals(cmd, "21025")) {
            Logger.error("onSendCmdFaild()");
            // errno -1 shows a network toast and 212 an offline toast. Any other positive value
            // shows the server's own errMsg. Zero and other negatives show nothing, but loading is
            // still hidden.
            if (errno == -1) {
                ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_LONG);
            } else if (errno == 212) {
                ToastUtil.show(getContext(), R.string.error_sweeper_offline_please_check_network, Toast.LENGTH_LONG);
            } else if (errno > 0) {
                ToastUtil.show(getContext(), errMsg, Toast.LENGTH_LONG);
            }
            hideLoading();
        }
    }

    @Override
    public void onCmdResponse(String cmd, String data, String taskId) {
        if (TextUtils.equals(cmd, "21025")) {
            Logger.error("onResponse(cmd=" + cmd + ", data=" + data + ")");
            // Reads the integer "code" from the response JSON. For example, {"code":-2} picks the
            // MD5 message. Only 0 reloads the backup list, and any unlisted code gets the generic
            // apply-failed message.
            int code = SweeperUtils.getJsonInt(data, "code");
            Logger.error("code=" + code);
            if (code == 0) {
                ToastUtil.show(getContext(), R.string.apply_map_success, Toast.LENGTH_LONG);
                loadBackupList();
            } else if (code == -1) {
                ToastUtil.show(getContext(), R.string.error_downloading_map_retry_later, Toast.LENGTH_LONG);
            } else if (code == -2) {
                ToastUtil.show(getContext(), R.string.error_invalid_md5_retry_later, Toast.LENGTH_LONG);
            } else if (code == -3) {
                ToastUtil.show(getContext(), R.string.error_download_map_failed_retry_later, Toast.LENGTH_LONG);
            } else if (code == -5) {
                ToastUtil.show(getContext(), R.string.not_available_in_firmware_update, Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(getContext(), R.string.error_network_error_apply_map_failed, Toast.LENGTH_LONG);
            }
            hideLoading();
        }
    }

    @Override
    public void onCmdTimeout(String cmd, String mac) {
        if (TextUtils.equals(cmd, "21025")) {
            Logger.error("onSendCmdTimeout()");
            // A timeout shows a fixed literal message rather than a string resource, then hides
            // loading like the other outcomes.
            ToastUtil.show(getContext(), "修改地图指令发送超时", Toast.LENGTH_LONG);
            hideLoading();
        }
    }
}
