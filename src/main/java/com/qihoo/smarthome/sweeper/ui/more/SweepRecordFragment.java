/*
 * Lists one device's sweep records and deletes them on request. loadRecords fetches the list off
 * the main thread and fills the adapter. On completion the loader is hidden and the empty view is
 * shown for a list with no rows; a failure offers a retry. A delete request stores the record and
 * its position as pending and shows a confirmation. Confirming sends the delete with that
 * position, and cancelling clears it. The result removes the row and clears the pending state.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

import java.util.List;

/**
 * The sweep records of one device (page "sweep_record", arg sn). A record opens on the history
 * map; its delete button or a long press asks before deleting it on the server.
 */
public class SweepRecordFragment extends SweeperFragment {

    private SweepRecordAdapter adapter;
    private ErrorStateView exceptionView;
    private LoadingView loadingView;
    private View emptyView;

    /**
     * The record awaiting confirmation and its row; null and -1 mean none.
     */
    private SweepRecordItem pendingItem;
    private int pendingPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sweep_record, container, false);
        setupTitleBar(root, getString(R.string.sweep_record), false);
        exceptionView = new ErrorStateView(root.findViewById(R.id.layout_exception));
        loadingView = new LoadingView(root.findViewById(R.id.layout_loading));
        emptyView = root.findViewById(R.id.layout_empty_list);
        adapter = new SweepRecordAdapter(deviceSn);
        adapter.setItemSwipeFilter(SweepRecordSwipeFilter.create(this));
        adapter.setItemLongPressFilter(SweepRecordLongPressFilter.create(this));
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRecords();
    }

    void loadRecords() {
        // Resets the screen before each fetch, so a retry after a failure starts from the loading
        // state.
        loadingView.postShow();
        exceptionView.hide();
        emptyView.setVisibility(View.GONE);
        LoginApi.getInstance().getSweepRecords(deviceSn)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showRecords, SweepRecordFailureConsumer.create(this), SweepRecordCompleteAction.create(this));
    }

    private void showRecords(Head<List<SweepRecordItem>> head) {
        // errno 0 means success. Otherwise the server's message is shown and the current list
        // stays as it was.
        if (head.getErrno() == 0) {
            adapter.setItems(head.getData());
        } else {
            ToastUtil.show(getContext(), head.getErrmsg(), Toast.LENGTH_LONG);
        }
    }

    void onRequestComplete() {
        loadingView.showDefault();
        // Example: after the last record is deleted the count is 0 and the empty view appears.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void handleError(Throwable throwable) {
        Logger.error("sweep records -> " + throwable);
        loadingView.showDefault();
        // Passes loadRecords as the action of the load-failed view.
        exceptionView.showLoadFailed(this::loadRecords);
    }

    boolean handleItemSwipe(SweepRecordItem item, int position) {
        // Stored before the dialog opens, because the dialog's buttons act only on the pending
        // record.
        pendingItem = item;
        pendingPosition = position;
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setMessage(getStringOrEmpty(R.string.delete_sweep_record_tips));
        dialog.setCancelText(getStringOrEmpty(R.string.cancel));
        dialog.setConfirmText(getStringOrEmpty(R.string.confirm));
        dialog.setActionListener(new AlertDialogFragment.ActionListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                // dismissAllowingStateLoss does not throw if the fragment state was already saved.
                dialog.dismissAllowingStateLoss();
                SweepRecordDeleteConfirmAction.create(SweepRecordFragment.this).run();
            }

            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                SweepRecordCancelAction.create(SweepRecordFragment.this).run();
            }

            @Override
            public void onDialogDismissed(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), "dialog_delete_sweep_record");
        // true tells the long-press handler that the press was consumed.
        return true;
    }

    boolean handleItemLongPress(SweepRecordItem item, int position) {
        // A long press asks for the same confirmation as the delete button.
        return handleItemSwipe(item, position);
    }

    void deletePending() {
        // Nothing to delete if cancel has already cleared the pending record.
        if (pendingItem == null) {
            return;
        }
        loadingView.postShow();
        // pendingPosition is captured here, so the result uses it even if the list changes
        // meanwhile.
        LoginApi.getInstance().deleteSweepRecord(deviceSn, pendingItem.getSweepId())
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(SweepRecordDeleteResultConsumer.create(this, pendingPosition), SweepRecordFailureConsumer.create(this));
    }

    void clearPending() {
        pendingItem = null;
        pendingPosition = -1;
    }

    /** What the two buttons of the delete confirmation do. */
    static void onDeleteConfirmed(SweepRecordFragment fragment) {
        fragment.deletePending();
    }

    static void onDeleteCancelled(SweepRecordFragment fragment) {
        fragment.clearPending();
    }

    void handleResult(int position, ErrorInfo errorInfo) {
        loadingView.showDefault();
        // Cleared before branching, so after a failed delete the user must ask again to retry.
        clearPending();
        if (errorInfo.getErrno() == 0) {
            // removeItem ignores a position outside the list.
            adapter.removeItem(position);
            ToastUtil.show(getContext(), R.string.delete_ok, Toast.LENGTH_SHORT);
            // Refreshes the loader and the empty view for the shorter list.
            onRequestComplete();
        } else {
            ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_LONG);
        }
    }
}
