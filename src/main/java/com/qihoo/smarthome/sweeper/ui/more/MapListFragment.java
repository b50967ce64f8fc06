/*
 * Abstract screen that lists the backed-up maps of a device and hands item actions to subclasses.
 * When the view is created, it starts two presenters and checks restore support. It then streams
 * the backup list: responses with a nonzero errno are dropped, each item is rendered into a
 * PictureDrawable thumbnail through the track presenter, and items are appended to the adapter one
 * at a time. Loading, error and empty views change with the stream's subscribe, error, completion
 * and finally events. The static fields share state with other screens: MapRestoreFragment reads
 * and clears lastBackupItem, and restoreCache keeps adapter items per serial when the view is
 * destroyed.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.entity.BackupMapItem;
import com.qihoo.smarthome.sweeper.entity.BackupMapList;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepRecordData;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperController;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

import io.reactivex.Flowable;

import java.util.List;
import java.util.WeakHashMap;

public abstract class MapListFragment extends SweeperFragment implements SweeperListener {

    /**
     * A handoff slot that the map detail screen reads and clears in its onCreate; it is also
     * cleared here in onDestroyView.
     */
    public static BackupMapItem lastBackupItem;

    /**
     * Keyed by device serial with weak keys, so an entry may go away once its key string is no
     * longer strongly held elsewhere.
     */
    public static WeakHashMap<String, List<BackupMapData>> restoreCache = new WeakHashMap<>();

    private ErrorStateView exceptionView;

    private LoadingView loadingView;

    private RecyclerView recyclerView;

    /**
     * This type comes from the controller package and is separate from state.SweeperController,
     * which is used below for the support query.
     */
    public SweeperController mapPresenter;

    private MapPresenter trackPresenter;

    public BackupMapAdapter adapter;

    private View emptyView;

    private MapManager mapManager = new MapManager();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and its listeners exist before onCreateView, so initViews can attach a fully
        // wired adapter.
        this.adapter = new BackupMapAdapter(this);
        this.adapter.setOnMapActionListener(this::dispatchRestore);
        this.adapter.setOnCollectionListener(this::restoreHolderItem);
    }

    // 0: use this map (onItemDelete confirms the restore), 1: map detail (onItemRestore)
    void dispatchRestore(int action, BackupMapData data) {
        if (action == 1) {
            onItemRestore(data);
            return;
        }
        // Any action other than 0 or 1 is ignored.
        if (action == 0) {
            onItemDelete(data);
        }
    }

    /**
     * Only reorders the adapter's arguments into the order that onItemRestoreResult expects.
     */
    private void restoreHolderItem(BackupMapAdapter.BackupMapHolder holder, boolean success, BackupMapData data) {
        onItemRestoreResult(data, success, holder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map_restore_list, container, false);
        setupTitleBar(root, getStringOrEmpty(R.string.restore_map), false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Both presenters are started here and stopped in onDestroyView; the track presenter is
        // also needed later to render thumbnails.
        this.mapPresenter = new SweeperController(this.deviceSn, this);
        this.trackPresenter = new MapPresenter(this.deviceSn, this);
        this.trackPresenter.start();
        this.mapPresenter.start();

        SweeperSupport support = com.qihoo.smarthome.sweeper.state.SweeperController.querySweeperSupport(deviceSn);
        // The support entry is dereferenced directly, so the store must already hold one for
        // deviceSn.
        if (checkFeatureSupported(support.getRestoreMap(), true)) {
            // The list loads only when the support check passes; otherwise the adapter stays
            // empty.
            loadBackupList();
        }
        StatHelper.incrementStat(getContext(), "1057");
    }

    @Override
    public void onDestroyView() {
        lastBackupItem = null;
        // Caches only a non-empty list, and only when this serial has no cached entry yet, so an
        // existing cached list is never replaced here.
        if (adapter.getItemCount() > 0 && restoreCache.get(deviceSn) == null) {
            restoreCache.put(deviceSn, adapter.getItems());
        }
        this.trackPresenter.stop();
        this.mapPresenter.stop();
        super.onDestroyView();
    }

    private void initViews(View root) {
        this.exceptionView = new ErrorStateView(root.findViewById(R.id.layout_exception));
        this.loadingView = new LoadingView(root.findViewById(R.id.layout_loading));
        this.emptyView = root.findViewById(R.id.layout_empty_list);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
    }

    @SuppressLint("CheckResult")
    final void loadBackupList() {
        // Clearing first means a retry from the error view starts from an empty list instead of
        // appending duplicates.
        adapter.clearItems();
        adapter.notifyDataSetChanged();

        Sweeper sweeper = mapPresenter.getSweeper();
        if (sweeper != null && TextUtils.equals("S6", sweeper.getModel())) {
            trackPresenter.getTrackToggle().setEnabled(false);
            trackPresenter.getCleanToggle().setEnabled(false);
        } else {
            ((TextView) emptyView.findViewById(R.id.text_tips)).setText(R.string.how_to_save_map_for_s6);
            emptyView.findViewById(R.id.layout_tips).setVisibility(View.GONE);
        }
        // A response with a nonzero errno is filtered out, so the stream completes with no items
        // and the empty state shows. Each list item becomes a rendered wrapper on the io thread,
        // and listTransformer adds the loading hooks. On the main thread, items are appended, an
        // error shows the retry view, and completion checks for empty.
        LoginApi.getInstance().fetchBackupMaps(deviceSn, "", 10)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .filter(MapListFragment::isSuccess)
                .map(Head::getData)
                .flatMap(MapListFragment::toObservable)
                .map(this::buildItemWrapper)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(this.listTransformer())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onItemAdded, this::onLoadError, this::showEmptyState);
    }

    /**
     * False for a null response or any nonzero errno.
     */
    private static boolean isSuccess(Head<?> wrapper) {
        return wrapper != null && wrapper.getErrno() == 0;
    }

    static org.reactivestreams.Publisher<BackupMapItem> toObservable(BackupMapList list) {
        return Flowable.fromIterable(list.getList());
    }

    final void onItemAdded(BackupMapData wrapper) {
        Logger.error("accept(backupMapWapper=" + wrapper + ")");
        this.adapter.addItem(wrapper);
        // The new item is always last; for example, after the third add the count is 3, so
        // position 2 is notified.
        this.adapter.notifyItemInserted(this.adapter.getItemCount() - 1);
    }

    void onLoadError(Throwable throwable) {
        Logger.error("accept(throwable=" + throwable + ")");
        this.exceptionView.showLoadFailed(this::loadBackupList);
    }

    /**
     * The empty view appears only if no item was added; the exception view is hidden either way.
     */
    final void showEmptyState() {
        if (this.adapter.getItemCount() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        this.exceptionView.hide();
    }

    BackupMapData buildItemWrapper(BackupMapItem item) {
        // The thumbnail is screen width by 0.56 of it; on a 1080 px screen, 1080 * 0.56 = 604.8,
        // which is truncated to 604.
        int paintSize = getResources().getDisplayMetrics().widthPixels;
        int paintWidth = paintSize;
        int paintHeight = (int) (paintWidth * 0.56f);
        SweepRecordData record = item.getRecord();
        // The item's cleanId is copied into the record before rendering, so the record carries it
        // along with its positions.
        record.setCleanId(item.getCleanId());
        PathInfo pathInfo = new PathInfo();
        pathInfo.setPosArray(record.getPosArray());
        Picture picture = this.trackPresenter.createPicture(paintWidth, paintHeight, record, pathInfo, -1);
        return new BackupMapData(item, new PictureDrawable(picture));
    }

    <T> org.reactivestreams.Publisher<T> subscribeList(Flowable<T> flowable) {
        // onSubscribeStart shows the loading view when the stream is subscribed, and doFinally
        // hides it after completion, error or cancel.
        return flowable
                .doOnSubscribe(this::onSubscribeStart)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(this::onLoadFinally);
    }

    /**
     * Wraps subscribeList as a FlowableTransformer so that loadBackupList can apply it with
     * compose.
     */
    private <T> io.reactivex.FlowableTransformer<T, T> listTransformer() {
        return this::subscribeList;
    }

    private void onSubscribeStart(org.reactivestreams.Subscription subscription) {
        Logger.error("doOnSubscribe()");
        this.loadingView.postShow();
        // The list load uses a fully transparent overlay, while showLoading uses a half-dark one
        // with alpha 127.
        this.loadingView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.exceptionView.hide();
        this.emptyView.setVisibility(View.GONE);
    }

    final void onLoadFinally() {
        Logger.error("doFinally()");
        hideLoading();
    }

    public abstract void onItemDelete(BackupMapData wrapper);

    public abstract void onItemRestoreResult(BackupMapData wrapper, boolean success, BackupMapAdapter.BackupMapHolder holder);

    public abstract void onItemRestore(BackupMapData data);

    /**
     * The list has no map view, so these map callbacks do nothing.
     */
    @Override
    public void onMapReset() {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapRectChanged(Rect userRect) {

    }

    @Override
    public MapManager getMapManager() {
        return this.mapManager;
    }

    /**
     * For subclasses: alpha 127 dims the screen with half-transparent black while the loading view
     * shows.
     */
    public void showLoading() {
        this.loadingView.postShow();
        this.loadingView.setBackgroundColor(Color.argb(127, 0, 0, 0));
    }

    public void hideLoading() {
        this.loadingView.showDefault();
    }
}
