/*
 * Shows the device's backed-up maps from the server and lets the user delete, rename, favourite or
 * restore one. refreshList pulls the list through a reactive chain that splits the maps by
 * favourite flag, puts a FavoriteGroupItem header before each group, renders a preview per map and
 * hands the flat list to the adapter. Previews are cached by cleanId in pictureCache, so later
 * refreshes reuse them. A restore goes through SweeperController.changeMap under a loading
 * overlay, and the overlay is hidden only by the SweeperListener callbacks for command "21025".
 * The controllers are created in onViewCreated and stopped in onDestroyView.
 */
package com.qihoo.smarthome.sweeper.ui.restoremap

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qihoo.common.log.Logger
import com.qihoo.common.widget.ToastUtil
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment
import com.qihoo.smarthome.sweeper.common.BaseFragment
import com.qihoo.smarthome.sweeper.common.StatHelper
import com.qihoo.smarthome.sweeper.common.SweeperUtils
import com.qihoo.smarthome.sweeper.controller.MapPresenter
import com.qihoo.smarthome.sweeper.controller.SweeperController
import com.qihoo.smarthome.sweeper.controller.SweeperListener
import com.qihoo.smarthome.sweeper.entity.BackupMap
import com.qihoo.smarthome.sweeper.entity.BackupMapItem
import com.qihoo.smarthome.sweeper.entity.BackupMapList
import com.qihoo.smarthome.sweeper.entity.PathInfo
import com.qihoo.smarthome.sweeper.map.MapManager
import com.qihoo.smarthome.sweeper.net.api.LoginApi
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo
import com.qihoo.smarthome.sweeper.net.entity.Head
import com.qihoo.smarthome.sweeper.ui.SweeperFragment
import com.qihoo.smarthome.sweeper.ui.more.ReNameDialogFragment
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView
import com.qihoo.smarthome.sweeper.user.PrefsHelper
import com.qihoo.smarthome.sweeper2.R
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.observables.GroupedObservable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 恢复地图列表fragment
 */
class RestoreMapListFragment : SweeperFragment(), SweeperListener {
    /**
     * Read once from the fragment arguments and handed to the adapter as usingCleanId. It stays
     * null when no arguments were supplied.
     */
    private var cleanId: String? = null
    private var sweeperManager: SweeperController? = null
    private var mapPresenter: MapPresenter? = null

    var adapter: RestoreMapListAdapter? = null
    //loading页面
    private var loadingView: LoadingView? = null
    private var exceptionView: ErrorStateView? = null
    /**
     * Zero for the first load. refreshList sets it to 500 after subscribing, so every later
     * refresh (swipe, retry, delete fallback) holds its result back by half a second.
     */
    private var refreshDelayMillis: Long = 0

    /**
     * Keyed by the backup's cleanId and never cleared here. Because it is a field and not tied to
     * the view, cached previews outlive a view rebuild for as long as this fragment instance
     * lives.
     */
    private val pictureCache: MutableMap<String, PictureDrawable> = mutableMapOf()

    /**
     * This fragment's own MapManager, exposed through getMapManager. It is separate from the
     * managers held by mapPresenter.
     */
    private val mapState = MapManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            cleanId = getString("cleanId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_restore_map_list, container, false)
        setupTitleBar(view, getStringOrEmpty(R.string.restore_map), true, R.drawable.icon_restore_map_tips)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews has to run first: it needs requireView() and creates the adapter that
        // refreshList fills.
        initViews()
        sweeperManager = SweeperController(deviceSn, this)
        mapPresenter = MapPresenter(deviceSn, this)
        mapPresenter?.start()
        sweeperManager?.apply { start(); requestStatus() }

        // The model is read right after requestStatus() is issued, from whatever state the
        // controller holds at that moment.
        val model = sweeperManager?.sweeper?.model
        // For "S6" the presenter's map-selection and error flags are cleared. For any other model,
        // including a null one, the empty-list tips text is swapped for the how_to_save_map_for_s6
        // string and the tips block is hidden.
        if (model == "S6") {
            mapPresenter?.getMapManager()?.setSelectedMapId(false)
            mapPresenter?.getErrorMapManager()?.setHasErrorInSelectedMap(false)
        } else {
            view.findViewById<View>(R.id.layout_empty_list).findViewById<TextView>(R.id.text_tips).setText(R.string.how_to_save_map_for_s6)
            view.findViewById<View>(R.id.layout_empty_list).findViewById<View>(R.id.layout_tips).visibility = View.GONE
        }

        // Fully qualified because the imported SweeperController is a different class from this
        // one.
        val support = com.qihoo.smarthome.sweeper.state.SweeperController.querySweeperSupport(deviceSn)

        // The list is requested only when the restoreMap capability check passes. Otherwise
        // nothing is loaded here.
        if (checkFeatureSupported(support.restoreMap, true)) {
            refreshList()
        }

        StatHelper.incrementStat(context, "1057")
    }

    override fun onDestroyView() {
        sweeperManager?.stop()
        mapPresenter?.stop()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Toggles the tips panel and stores the new state. If the panel was VISIBLE it becomes GONE
     * and false is saved, so initViews keeps it hidden next time.
     */
    override fun onPlusClick() {
        super.onPlusClick()
        requireView().findViewById<LinearLayout>(R.id.layout_tips).also {
            val visible = (it.visibility == View.VISIBLE)
            it.setVisibility(if (visible) View.GONE else View.VISIBLE)
            PrefsHelper.setRestoreMapFirstShow(context, !visible)
        }
    }

    fun initViews() {
        exceptionView = ErrorStateView(requireView().findViewById(R.id.layout_exception))
        loadingView = LoadingView(requireView().findViewById(R.id.layout_loading))

        requireView().findViewById<LinearLayout>(R.id.layout_tips).also {
            it.visibility = if (PrefsHelper.isRestoreMapFirstShow(context)) View.VISIBLE else View.GONE
        }

        requireView().findViewById<ImageView>(R.id.image_tips_close).setOnClickListener {
            onPlusClick()
        }

        // Each callback receives the clicked list item and its adapter position and passes the
        // wrapped BackupMapItem on.
        adapter = RestoreMapListAdapter(context).apply {
            usingCleanId = cleanId
            deleteListener = { item, index ->
                confirmDelete(item.backupMapItem, index)
            }
            renameListener = { item, index ->
                showRenameDialog(item.backupMapItem,index)
            }
            favoriteListener = { item, index ->
                toggleFavorite(item.backupMapItem, index)
            }
            // The position is ignored because a restore does not edit the row; on success the host
            // activity is finished instead.
            useListener = { item, _ ->
                confirmOverride(item.backupMapItem)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).also {
            it.setColorSchemeResources(R.color.swipe_layout_theme_progress)
            // refreshList turns the swipe spinner off straight away and shows the loading overlay
            // in its place.
            it.setOnRefreshListener {
                refreshList()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun refreshList() {
        // Resets every state view so that only the loading overlay is visible while the request
        // runs.
        showLoading()
        exceptionView?.hide()
        requireView().findViewById<View>(R.id.layout_empty_list).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).setRefreshing(false)

        // The chain runs as follows. A response with a non-zero errno is dropped by SuccessFilter,
        // which leaves the stream empty; toList then emits an empty list and the completion
        // handler shows the empty layout, not the retry view. Items are grouped by isCollection,
        // and a header is emitted when the first item with that flag arrives. Headers and items
        // then keep their arrival order. toList buffers everything, so by the time the adapter
        // gets the list each header's count is final.
        LoginApi.getInstance().getBackupMapList(deviceSn, "", 10)
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .filter(SuccessFilter)
                .map(DataExtractor)
                .flatMapObservable(ListFlattener)
                .groupBy(CollectionFlagMapper)
                .flatMap(GroupProcessor)
                .doOnNext { loadPreview(it) }
                .toList()
                .toObservable()
                .delay(refreshDelayMillis, TimeUnit.MILLISECONDS)
                .doFinally { hideLoading() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ list ->
                    Logger.error("list=$list")
                    // The whole list is replaced and redrawn; no item-level diff is done.
                    adapter?.setItems(list)
                    adapter?.notifyDataSetChanged()
                }, { error ->
                    Logger.error("error=$error")
                    // Only a thrown error, such as a network failure, reaches this retry view. Its
                    // retry action reruns the whole refresh.
                    exceptionView?.showLoadFailed(object :ErrorStateView.RetryAction{
                        override fun run() {
                            refreshList()
                        }
                    })
                }, {
                    // The empty layout is shown only after completion, once the adapter really
                    // holds zero rows.
                    adapter?.apply {
                        if (itemCount == 0) {
                            view?.findViewById<View>(R.id.layout_empty_list)?.visibility = View.VISIBLE
                        }
                    }
                })
        refreshDelayMillis = 500
    }

    /**
     * Headers pass through untouched. For a map item the preview is either built or taken from the
     * cache. Height is 0.56 of the screen width, so a width of 1080 px gives a height of 604 px
     * (604.8 truncated). Before rendering, the record is tagged with the item's cleanId and its
     * position array is copied into a PathInfo. Because the chain subscribes on the io scheduler,
     * this runs off the main thread.
     */
    private fun loadPreview(item: RestoreListItem) {
        if (item is RestoreMapItem) {
            val cleanId = item.backupMapItem.cleanId
            if (!pictureCache.containsKey(cleanId)) {
                val width = resources.displayMetrics.widthPixels
                val mapInfo = item.backupMapItem.record
                mapInfo.cleanId = cleanId
                val path = PathInfo()
                path.posArray = mapInfo.posArray
                val picture = mapPresenter?.createPicture(width, (width * 0.56f).toInt(), mapInfo, path, -1)
                val pic = PictureDrawable(picture)
                item.preview = pic
                pictureCache[cleanId] = pic
                Logger.error("generate map pic")
            } else {
                item.preview = pictureCache[cleanId]
                Logger.error("get map pic from cache")
            }
        }
    }

    fun showLoading() {
        loadingView?.postShow()
        // The overlay uses half-transparent black (alpha 127 of 255).
        loadingView?.setBackgroundColor(Color.argb(127, 0, 0, 0))
    }

    fun hideLoading() {
        loadingView?.showDefault()
    }

    override fun getMapManager(): MapManager {
        return mapState
    }

    @SuppressLint("CheckResult")
    fun confirmDelete(backupMapItem: BackupMapItem, c: Int) {
        AlertDialogFragment.Builder().apply {
            withMessage(getString(R.string.delete_map_confirm))
            withMessageCentered(true)
            withClickListener(DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The API takes a JSON array of ids, so one id "abc" becomes ["abc"].
                    val mapIdJson = "[\"" + backupMapItem.cleanId + "\"]"
                    LoginApi.getInstance().delBackupMap(deviceSn, mapIdJson)
                            .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Logger.error("errorInfo=$it")
                                if (it.errno == 0) {
                                    val listAdapter = adapter
                                    // If removeItem reports failure, the whole list is reloaded.
                                    // Otherwise the empty layout is shown once the last row is
                                    // gone. With a null adapter neither branch runs.
                                    if (listAdapter != null && !listAdapter.removeItem(c)) {
                                        refreshList()
                                    } else if (listAdapter?.itemCount == 0) {
                                        view?.findViewById<View>(R.id.layout_empty_list)?.visibility = View.VISIBLE
                                    }
                                } else {
                                    ToastUtil.show(context, it.errmsg, Toast.LENGTH_LONG)
                                }
                            }, {
                                Logger.error("throwable=$it")
                                ToastUtil.show(context, R.string.error_network_anomaly, Toast.LENGTH_LONG)
                            })
                }
            })
        }.build().show(childFragmentManager, "dialog_delete_restore_map")
    }

    @SuppressLint("CheckResult")
    fun showRenameDialog(backupMapItem: BackupMapItem, c: Int) {
        val bundle = Bundle()
        bundle.putString("sn", deviceSn)
        bundle.putString("title", getString(R.string.edit_map_name))
        bundle.putString("hint", getString(R.string.input_map_name))
        bundle.putString("name", backupMapItem.mapName)
        val renameFragment = ReNameDialogFragment()
        renameFragment.arguments = bundle
        renameFragment.setOnRenameListener(object : ReNameDialogFragment.OnRenameListener {
            override fun onRename(fragment: DialogFragment, name: String?) {
                fragment.dismissAllowingStateLoss()
                LoginApi.getInstance().renBackupMap(deviceSn, backupMapItem.cleanId, name)
                        .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.error("errorInfo=$it")
                            if (it.errno == 0) {
                                backupMapItem.mapName = name
                                adapter?.refreshItem(c)
                                ToastUtil.show(context, getString(R.string.edit_success), Toast.LENGTH_SHORT)
                            } else {
                                ToastUtil.show(context, it.errmsg, Toast.LENGTH_LONG)
                            }
                        }, {
                            Logger.error("throwable=$it")
                            ToastUtil.show(context, R.string.error_network_anomaly, Toast.LENGTH_LONG)
                        })
            }
        })
        renameFragment.show(childFragmentManager, "dialog_restore_map_rename")
    }

    @SuppressLint("CheckResult")
    fun toggleFavorite(backupMapItem: BackupMapItem, c: Int) {
        val single: Single<ErrorInfo>
        if (backupMapItem.isCollection == 0) {
            single = LoginApi.getInstance().collectBackupMap(deviceSn, backupMapItem.cleanId)
        } else {
            single = LoginApi.getInstance().uncollectBackupMap(deviceSn, backupMapItem.cleanId)
        }
        single.compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.errno == 0) {
                        if (backupMapItem.isCollection == 0) {
                            backupMapItem.isCollection = 1
                            ToastUtil.show(context, R.string.map_restore_favorites_success, Toast.LENGTH_LONG)
                        } else {
                            backupMapItem.isCollection = 0
                            ToastUtil.show(context, R.string.map_restore_favorites_cancelled, Toast.LENGTH_LONG)
                        }
                        adapter?.refreshItem(c)
                    } else {
                        ToastUtil.show(context, it.errmsg, Toast.LENGTH_LONG)
                    }
                }, {
                    ToastUtil.show(context, R.string.error_network_anomaly, Toast.LENGTH_LONG)
                })
    }

    /**
     * Only the positive button starts the restore; cancel does nothing.
     */
    fun confirmOverride(backupMapItem: BackupMapItem) {
        AlertDialogFragment.Builder().apply {
            withMessage(getStringOrEmpty(R.string.restore_map_override_this_map))
            withCancelText(getStringOrEmpty(R.string.cancel))
            withConfirmText(getStringOrEmpty(R.string.confirm))

            withClickListener(DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    applyBackupMap(backupMapItem.cleanId, backupMapItem.backupMap)
                }
            })
        }.build().show(childFragmentManager, "alert_backup_map_dialog")
    }

    /**
     * If either the id or the backup map is null, no command is sent and no overlay appears, but
     * the stat is still counted. After a send, the overlay stays up until one of the "21025"
     * callbacks hides it.
     */
    private fun applyBackupMap(cleanId: String?, backupMap: BackupMap?) {
        if (cleanId != null && backupMap != null) {
            sweeperManager?.changeMap(cleanId, backupMap.downUrl, backupMap.md5)
            showLoading()
        }
        StatHelper.incrementStat(context, "1058")
    }

    override fun onMapRectChanged(rect: Rect?) {

    }

    override fun onCmdSent(cmd: String?, label: String?) {
        if (cmd == "21025") {
            Logger.error("onSendCmdStart()")
        }
    }

    /**
     * The reply's "code" field picks the message. 0 means success: a toast is shown and the host
     * activity is finished. -1, -2, -3 and -5 each have their own message, and every other value
     * falls back to the generic apply-failed text. The overlay is hidden in every case.
     */
    override fun onCmdResponse(cmd: String, data: String, label: String?) {
        if (cmd == "21025") {
            Logger.error("onResponse(cmd=$cmd, data=$data)")
            val code = SweeperUtils.getJsonInt(data, "code")
            Logger.error("code=$code")
            if (code == 0) {
                ToastUtil.show(context, R.string.apply_map_success, Toast.LENGTH_LONG)
                finishHostActivity()
            } else if (code == -1) {
                ToastUtil.show(context, R.string.error_downloading_map_retry_later, Toast.LENGTH_LONG)
            } else if (code == -2) {
                ToastUtil.show(context, R.string.error_invalid_md5_retry_later, Toast.LENGTH_LONG)
            } else if (code == -3) {
                ToastUtil.show(context, R.string.error_download_map_failed_retry_later, Toast.LENGTH_LONG)
            } else if (code == -5) {
                ToastUtil.show(context, R.string.not_available_in_firmware_update, Toast.LENGTH_LONG)
            } else {
                ToastUtil.show(context, R.string.error_network_error_apply_map_failed, Toast.LENGTH_LONG)
            }
            hideLoading()
        }
    }

    /**
     * errno -1 and 212 have their own messages, and any other positive errno shows the server
     * text. Zero or other negative values show no toast, but the overlay is still hidden.
     */
    override fun onCmdError(cmd: String?, errno: Int, errMsg: String?, label: String?) {
        if (cmd == "21025") {
            Logger.error("onSendCmdFaild()")
            if (errno == -1) {
                ToastUtil.show(context, R.string.error_network_anomaly, Toast.LENGTH_LONG)
            } else if (errno == 212) {
                ToastUtil.show(context, R.string.error_sweeper_offline_please_check_network, Toast.LENGTH_LONG)
            } else if (errno > 0) {
                ToastUtil.show(context, errMsg, Toast.LENGTH_LONG)
            }
            hideLoading()
        }
    }

    override fun onCmdTimeout(cmd: String?, label: String?) {
        if (cmd == "21025") {
            Logger.error("onSendCmdTimeout()")
            ToastUtil.show(context, "修改地图指令发送超时", Toast.LENGTH_LONG)
            hideLoading()
        }
    }

    override fun onMapUpdated() {

    }

    override fun onMapReset() {

    }


    /**
     * Lets through only responses whose errno is 0.
     */
    private object SuccessFilter : Predicate<Head<BackupMapList>> {
        override fun test(head: Head<BackupMapList>): Boolean {
            return head.errno == 0
        }
    }

    private object DataExtractor : Function<Head<BackupMapList>, BackupMapList> {
        override fun apply(head: Head<BackupMapList>): BackupMapList {
            return head.data
        }
    }

    /**
     * Emits each entry of the list one by one so they can be grouped.
     */
    private object ListFlattener : Function<BackupMapList, ObservableSource<BackupMapItem>> {
        override fun apply(data: BackupMapList): ObservableSource<BackupMapItem> {
            return Observable.fromIterable(data.list)
        }
    }

    /**
     * The group key is the raw isCollection value, so every distinct value gets its own header.
     */
    private object CollectionFlagMapper : Function<BackupMapItem, Int> {
        override fun apply(item: BackupMapItem): Int {
            return item.isCollection
        }
    }

    private object GroupProcessor : Function<GroupedObservable<Int, BackupMapItem>, ObservableSource<RestoreListItem>> {
        override fun apply(group: GroupedObservable<Int, BackupMapItem>): ObservableSource<RestoreListItem> {
            // A new header is created per group, with a count of 0. It is emitted first and counts
            // up as each item of its group passes, e.g. three favourites leave count at 3. Because
            // the header is already emitted, readers see the final number only after the toList
            // buffering in refreshList.
            val header = FavoriteGroupItem(group.key!!, 0)
            return group.map<RestoreListItem> {
                header.count++
                RestoreMapItem(it)
            }.startWith(header)
        }
    }
}
