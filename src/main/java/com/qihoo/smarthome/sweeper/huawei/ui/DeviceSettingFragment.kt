/*
 * Runs a device settings screen: it wraps rows of a fixed layout in ArrowItem and CheckBoxItem
 * widgets, fills them from a SweeperController's sweeper state and from DeviceApi, and turns row
 * taps into dialogs, page launches or device commands. A controller is created and started in
 * onViewCreated and stopped in onDestroyView, and refreshItems, onSweeperUpdated and the volume
 * dialog read its sweeper snapshot. Name, room, auto-update and removal go through DeviceApi
 * requests whose callback objects update rows, show toasts or broadcast a close action. initItems
 * must run before loadData, because loading writes into the row fields that initItems assigns.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.huawei.a.a.a.b_2
import com.qihoo.common.LocalBroadcastHelper
import com.qihoo.common.log.Logger
import com.qihoo.common.widget.ToastUtil
import com.qihoo.smarthome.sweeper.SweeperApplication
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment
import com.qihoo.smarthome.sweeper.common.StringPickerListDialogFragment
import com.qihoo.smarthome.sweeper.controller.SweeperController
import com.qihoo.smarthome.sweeper.user.PrefsHelper
import com.qihoo.smarthome.sweeper.huawei.DeviceApi
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity
import com.qihoo.smarthome.sweeper.ui.SweeperFragment
import com.qihoo.smarthome.sweeper.ui.listener.OnItemClickListener
import com.qihoo.smarthome.sweeper.ui.panels.ArrowItem
import com.qihoo.smarthome.sweeper.ui.panels.CheckBoxItem
import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity
import com.qihoo.smarthome.sweeper2.R

/**
 * Acts as the shared click listener for every row it keeps in a field. onItemClick compares the
 * tapped item against those fields, so rows built with their own listener bypass it.
 */
class DeviceSettingFragment : SweeperFragment(), ControlButtonBase.OnItemClickListener {

    /**
     * Null until onViewCreated. Every use goes through ?., so a tap or refresh before then, or
     * with no sweeper state, does nothing.
     */
    private var presenter: SweeperController? = null

    /**
     * Read from the "model" argument in onCreate and only written to the debug log by
     * openFaultHelp.
     */
    private var model: String? = null

    /**
     * Assigned in initItems. onItemClick dispatches only on these fields, so a row that is not
     * stored here is never handled there.
     */
    private var deviceNameItem: ArrowItem? = null
    private var roomItem: ArrowItem? = null
    private var deviceInfoItem: ArrowItem? = null
    private var networkInfoItem: ArrowItem? = null

    private var autoUpdateItem: CheckBoxItem? = null
    private var quietHoursItem: ArrowItem? = null
    private var volumeItem: ArrowItem? = null
    private var ledItem: CheckBoxItem? = null

    private var carpetItem: CheckBoxItem? = null
    private var softAlongWallItem: CheckBoxItem? = null

    private var versionItem: ArrowItem? = null

    private var deleteItem: ArrowItem? = null

    /**
     * Without arguments, model stays null.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            model = it.getString("model")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_device_setting, container, false)
        setupTitleBar(root, getString(R.string.device_settings), false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new controller is built for each created view, using the serial from SweeperFragment,
        // and is paired with stop() in onDestroyView.
        presenter = SweeperController(deviceSn, this)
        presenter?.start()

        // initItems first, because loadData and refreshItems write into the fields it assigns.
        initItems()
        loadData()
    }

    override fun onDestroyView() {
        // Stops the controller before the view is torn down, matching the start in onViewCreated.
        presenter?.stop()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initItems() {
        // Each section header is a shared layout with its own text_title view, so the title is
        // looked up inside the section container rather than directly on the root.
        requireView().findViewById<View>(R.id.layout_base_setting).findViewById<TextView>(R.id.text_title).text = getString(R.string.base_settings)

        // The name and room texts are only initial values. refreshItems replaces the name, and the
        // room is replaced when getDeviceRoomName succeeds.
        deviceNameItem = ArrowItem(requireView().findViewById(R.id.layout_item_device_name), getString(R.string.device_name), "扫地机", this)
        roomItem = ArrowItem(requireView().findViewById(R.id.layout_item_device_room), getString(R.string.device_location), "客厅", this)
        deviceInfoItem = ArrowItem(requireView().findViewById(R.id.layout_item_device_info), getString(R.string.device_info), "", this)
        networkInfoItem = ArrowItem(requireView().findViewById(R.id.layout_item_network_info), getString(R.string.device_network_info), "", this)

        autoUpdateItem = CheckBoxItem(requireView().findViewById(R.id.layout_item_auto_update), getString(R.string.auto_update), this)
        // Hidden unless the user is the owner, the same check used for the delete row.
        autoUpdateItem?.setItemVisible(DeviceApi.isOwner)

        requireView().findViewById<View>(R.id.layout_device_option).findViewById<TextView>(R.id.text_title).text = getString(R.string.device_options)

        quietHoursItem = ArrowItem(requireView().findViewById(R.id.layout_item_quiet_hours), getString(R.string.sound_mode), "", this)
        // Shows "50%" until refreshItems formats the real volume from the sweeper state.
        volumeItem = ArrowItem(requireView().findViewById(R.id.layout_item_set_volume), getString(R.string.set_volume), "50%", this)
        ledItem = CheckBoxItem(requireView().findViewById(R.id.layout_item_led_switch), getString(R.string.led_switch), this)

        carpetItem = CheckBoxItem(requireView().findViewById(R.id.layout_item_carpet_mode), getString(R.string.carpet_mode_switch), this)
        softAlongWallItem = CheckBoxItem(requireView().findViewById(R.id.layout_item_soft_along_wall), getString(R.string.no_collision_mode), this)

        requireView().findViewById<View>(R.id.layout_other).findViewById<TextView>(R.id.text_title).text = getString(R.string.other)
        requireView().findViewById<View>(R.id.layout_other).findViewById<TextView>(R.id.text_title)
                .setOnClickListener { onOtherClick() }
        // Marks the section title red while the application flag is set
         if (SweeperApplication.getInstance().mFileLogEnabled) {
            requireView().findViewById<View>(R.id.layout_other).findViewById<TextView>(R.id.text_title)
                    .setTextColor(Color.RED)
        }

        // These rows carry their own click listeners and are not kept in fields, so onItemClick
        // never handles them.
        ArrowItem(requireView().findViewById(R.id.layout_item_service_info),getString(R.string.privacy_and_terms_of_service), "",ControlButtonBase.OnItemClickListener { openPrivacyPolicy() })
        ArrowItem(requireView().findViewById(R.id.layout_item_refused_to_clause),getString(R.string.refused_to_clause), "",ControlButtonBase.OnItemClickListener { showRefuseDialog() })
        ArrowItem(requireView().findViewById(R.id.layout_item_help),getString(R.string.fault_help_information), "", ControlButtonBase.OnItemClickListener { openFaultHelp() })

        // Has its own listener, which currently does nothing, and its arrow is hidden.
        versionItem = ArrowItem(requireView().findViewById(R.id.layout_item_version), getString(R.string.version_info), getString(R.string.plugin_version) + "V8.6.3", ControlButtonBase.OnItemClickListener { onVersionClick() })
        versionItem?.setArrowVisible(false)

        deleteItem = ArrowItem(requireView().findViewById(R.id.layout_item_delete_device), getString(R.string.remove_deivce), "", this)
        // Only owners see the remove row, so non-owners can never reach confirmRemoveDevice.
        deleteItem?.setItemVisible(DeviceApi.isOwner)
    }

    /**
     * Fills rows synchronously from local state, then asks DeviceApi for the room name
     * asynchronously.
     */
    private fun loadData() {
        refreshItems()
        autoUpdateItem?.setChecked(DeviceApi.autoUpdateEnabled)

        // The a override logs and, only on errorCode 0, shows the returned room name. The b
        // override only logs, so on failure the room row keeps its initial text.
        DeviceApi.getDeviceRoomName(DeviceApi.hostData, object : b_2 {
            override fun a(errorCode: Int, errMsg: String?, response: String?) {
                Logger.error("onSuccess(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                if (errorCode == 0) {
                    roomItem?.setDesc(response)
                }
            }

            override fun b(errorCode: Int, errMsg: String?, response: String?) {
                Logger.error("onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
            }
        })
    }

    private fun refreshItems() {
        // With no sweeper state yet, every row keeps its initial value until a later refresh.
        presenter?.sweeper?.let {
            deviceNameItem?.setDesc(it.title)

            // Each flag counts as on only when it equals 1; any other value unchecks the box.
            ledItem?.setChecked(it.led == 1)
            carpetItem?.setChecked(it.autoBoost == 1)
            softAlongWallItem?.setChecked(it.soft == 1)

            // The stored volume is a tenth of the shown percentage, e.g. vol 5 shows "50%".
            volumeItem?.setDesc("${it.vol * 10}%")
        }
    }

    /**
     * Entry point for every row created with this as its listener.
     */
    override fun onItemClick(item: ControlButtonBase?) {
        // Ignore repeated taps within 800 ms
        if (isRepeatClick(800)) {
            return
        }

        // A tapped item that matches none of the fields is ignored.
        when (item) {
            deviceNameItem -> showSetNameDialog()
            roomItem -> showRoomPicker()

            deviceInfoItem -> openDeviceInfo()
            networkInfoItem -> openNetworkInfo()

            autoUpdateItem -> toggleAutoUpdate()
            quietHoursItem -> openQuietHours()
            volumeItem -> showVolumeDialog()
            ledItem -> toggleLed(ledItem!!)

            carpetItem -> toggleCarpet(carpetItem!!)
            softAlongWallItem -> toggleSoftAlongWall(softAlongWallItem!!)

            deleteItem -> confirmRemoveDevice(deleteItem!!)
        }
    }

    private fun showSetNameDialog() {
        if (DeviceApi.isOwner) {
            val bundle = Bundle()
            // Passes the row's current text to the dialog under "oldName".
            bundle.putString("oldName", this.deviceNameItem?.getDesc().toString())
            val dialog = SetDeviceNameDialogFragment()
            dialog.arguments = bundle
            dialog.setOnNameConfirmListener(object : SetDeviceNameDialogFragment.OnNameConfirmListener {
                override fun onConfirm(name: String) {
                    // The confirmed name goes to renameDevice, which rejects an empty string
                    // before any request.
                    renameDevice(name)
                }
            })
            dialog.show(childFragmentManager, "dialog_set_device_name")
        } else {
            // Shared devices get an explanation instead of the rename dialog.
            showNotSupportedDialog()
        }
    }

    private fun showRoomPicker() {
        if (DeviceApi.isOwner) {
            val hostRoomNames = ArrayList<String>()
            // Room choices come from DeviceApi.permissions. When that is null or empty, five
            // built-in room names are offered instead.
            DeviceApi.permissions?.forEach {
                hostRoomNames.add(it)
            }

            val rooms = if (hostRoomNames.isEmpty()) {
                listOf(
                        getStringOrEmpty(R.string.living_room),
                        getStringOrEmpty(R.string.master_bedroom),
                        getStringOrEmpty(R.string.bedroom),
                        getStringOrEmpty(R.string.second_bedroom),
                        getStringOrEmpty(R.string.study_room)
                )
            } else {
                hostRoomNames
            }

            // Preselects the current room. If the row's text is not in the list, indexOf gives -1.
            val index = rooms.indexOf(roomItem?.getDesc())

            val bundle = Bundle().also {
                it.putStringArrayList("display_list", ArrayList(rooms))
                it.putInt("index", index)
                it.putString("title", getStringOrEmpty(R.string.placement))
            }

            val fragment = StringPickerListDialogFragment()
            fragment.arguments = bundle
            fragment.setOnItemClickListener(object : OnItemClickListener {

                override fun onItemClick(index: Int) {
                    // The picker's index refers to the same rooms list that was passed as
                    // "display_list".
                    val room = rooms[index]
                    renameRoom(room)
                }
            })
            fragment.show(childFragmentManager, "dialog_set_device_room")

        } else {
            showNotSupportedDialog()
        }
    }

    /**
     * Single-button notice with a no-op click listener, shown for owner-only actions.
     */
    private fun showNotSupportedDialog() {
        AlertDialogFragment.Builder()
                .withMessage(getString(R.string.this_operation_is_not_supported_on_shared_devices))
                .withMessageCentered(true)
                .withConfirmText(getStringOrEmpty(R.string.I_know))
                .withDefaultButtons(false)
                .withClickListener(DialogInterface.OnClickListener { _, _ -> })
                .build()
                .show(childFragmentManager, "dialog_not_support")
    }

    private fun openDeviceInfo() {
        DeviceApi.openDeviceInfoPage()
    }

    private fun openNetworkInfo() {
        DeviceApi.openNetworkInfoPage()
    }

    /**
     * Sends the checkbox's current state. Both callbacks only log, so the checkbox is not reverted
     * when the request fails.
     */
    private fun toggleAutoUpdate() {
        autoUpdateItem?.let {
            DeviceApi.changeAutoUpdateStatus(DeviceApi.hostData, it.isChecked, object : b_2 {
                override fun a(errorCode: Int, errMsg: String?, response: String?) {
                    Logger.error("onSuccess(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                }

                override fun b(errorCode: Int, errMsg: String?, response: String?) {
                    Logger.error("onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                }
            })
        }
    }

    private fun openQuietHours() {
        val bundle = Bundle().also {
            // The quiet hours page gets the device serial under "sn" and is opened by the fragment
            // key "quiet_hours_v2".
            it.putString("sn", deviceSn)
        }
        FragmentsActivity.startFragment(context, "quiet_hours_v2", bundle)
    }

    private fun showVolumeDialog() {
        // The dialog opens only when sweeper state exists, since it starts from the current vol.
        presenter?.sweeper?.let { sweeper ->
            val bundle = Bundle().also {
                it.putInt("vol", sweeper.vol)
            }
            val fragment = SetDeviceVolumeDialogFragment()
            fragment.arguments = bundle
            fragment.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(index: Int) {
                    // The picker index is zero-based and levels start at 1. For example, index 4
                    // sends setVolume(5) and shows "50%", the same format refreshItems uses.
                    presenter?.setVolume(index + 1)
                    volumeItem?.setDesc("${(index + 1) * 10}%")
                }
            })
            fragment.show(childFragmentManager, "dialog_device_volume")
        }
    }

    private fun toggleLed(item: CheckBoxItem) {
        // LED and carpet take the checkbox state as a Boolean, while soft-along-wall below takes 1
        // or 0.
        presenter?.setLedEnabled(item.isChecked)
    }

    private fun toggleCarpet(item: CheckBoxItem) {
        presenter?.setCarpetMode(item.isChecked)
    }

    private fun toggleSoftAlongWall(item: CheckBoxItem) {
        presenter?.setSoftAlongWall(if (item.isChecked) 1 else 0)
    }

    /**
     * Removal runs only when the positive button is pressed; any other button just closes the
     * dialog.
     */
    private fun confirmRemoveDevice(item: ArrowItem) {
        AlertDialogFragment.Builder()
                .withMessage(getString(R.string.the_device_will_removed_from_homepage))
                .withMessageCentered(true)
                .withClickListener(DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // deleteDeviceAndExit closes the screens only after the request reports
                        // errorCode 0.
                        this.deleteDeviceAndExit()
                    }
                })
                .build()
                .show(childFragmentManager, "alert_dialog_unbind")
    }

    private fun onVersionClick() {}
    private fun onOtherClick() {}

    private fun openPrivacyPolicy() {
        // Same web options as openFaultHelp: refresh enabled, no language parameter and no forced
        // software layer.
        val bundle: Bundle = WebViewActivity.Options()
                .setForceSoftwareLayer(false)
                .setAppendLangParam(false)
                .setEnableRefresh(true)
                .bundle
        WebViewActivity.startWebViewWithExtras(context, getString(R.string.privacy_and_terms_of_service),
                getStringOrEmpty(R.string.url_user_agreement),
                bundle, 0)
    }

    /**
     * Confirming resets the stored privacy flag for this device to 0. It then sends the same local
     * broadcast that a successful device removal sends.
     */
    private fun showRefuseDialog() {
        AlertDialogFragment.Builder()
                .withMessage(getString(R.string.refused_to_clause_content))
                .withClickListener(DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        PrefsHelper.setPrivacyPolicyFlag(context, DeviceApi.deviceSn, 0)
                        LocalBroadcastHelper.getInstance(context!!).sendBroadcast(Intent("com.qihoo.smarthome.destory.all.activtys"))
                    }
                })
                .build()
                .show(childFragmentManager, "dialog_refused_to_clause")
    }

    private fun openFaultHelp() {
        Logger.debug("model==$model")
        val bundle = WebViewActivity.Options()
                .setForceSoftwareLayer(false)
                .setAppendLangParam(false)
                .setEnableRefresh(true)
                .bundle
        WebViewActivity.startWebViewWithExtras(context, this.getString(R.string.fault_help_information),
                getStringOrEmpty(R.string.url_fault_help_information), bundle, 0)
    }

    /**
     * A sweeper update refreshes only the name row. The switches and volume are refreshed through
     * onPropertyChanged.
     */
    override fun onSweeperUpdated() {
        super.onSweeperUpdated()
        presenter?.sweeper?.let {
            deviceNameItem?.setDesc(it.title)
        }
    }

    override fun onPropertyChanged(key: String?, value: String?) {
        super.onPropertyChanged(key, value)
        // Only key "20001" triggers a full refreshItems; all other keys are ignored.
        when (key) {
            "20001" -> {
                refreshItems()
            }
        }
    }

    /**
     * An empty name shows a failure toast without calling DeviceApi. Otherwise the a override
     * renames the sweeper in the state-package SweeperController on errorCode 0, and the b
     * override shows a toast.
     */
    private fun renameDevice(name: String) {
        if (name.isNotEmpty()) {
            DeviceApi.setDeviceName(DeviceApi.hostData, name, object : b_2 {
                override fun a(errorCode: Int, errMsg: String?, response: String?) {
                    Logger.error("onSuccess(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                    if (errorCode == 0) {
                        // This state controller is looked up by serial and is a separate class
                        // from the presenter's SweeperController. The name row updates later
                        // through onSweeperUpdated.
                        com.qihoo.smarthome.sweeper.state.SweeperController.getInstance(deviceSn).renameSweeper(name)
                    }
                }

                override fun b(errorCode: Int, errMsg: String?, response: String?) {
                    Logger.error("onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                    ToastUtil.show(context, R.string.modify_name_failed, Toast.LENGTH_LONG)
                }
            })
        } else {
            ToastUtil.show(context, getString(R.string.modify_device_name_failed), Toast.LENGTH_LONG)
        }
    }

    /**
     * The room row changes only when the request returns errorCode 0. On failure, the raw error
     * details are shown in a long toast.
     */
    private fun renameRoom(name: String) {
        DeviceApi.setDeviceRoomName(DeviceApi.hostData, name, object : b_2 {
            override fun a(errorCode: Int, errMsg: String?, response: String?) {
                Logger.error("onSuccess(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                if (errorCode == 0) {
                    roomItem?.setDesc(name)
                }
            }

            override fun b(errorCode: Int, errMsg: String?, response: String?) {
                Logger.error("onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                ToastUtil.show(context, "setDeviceRoomName -> onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)", Toast.LENGTH_LONG)
            }
        })
    }

    /**
     * Called only from the positive button of confirmRemoveDevice.
     */
    private fun deleteDeviceAndExit() {
        DeviceApi.deleteDevice(DeviceApi.hostData, object : b_2 {
            override fun a(errorCode: Int, errMsg: String?, response: String?) {
                Logger.error("onSuccess(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                // Only errorCode 0 means the device was removed, and a detached page has no context left to close.
                if (errorCode == 0) {
                    context?.let { LocalBroadcastHelper.getInstance(it).sendBroadcast(Intent("com.qihoo.smarthome.destory.all.activtys")) }
                }
            }

            override fun b(errorCode: Int, errMsg: String?, response: String?) {
                Logger.error("onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)")
                // On failure, the raw error details are shown and the screen stays open.
                ToastUtil.show(context, "deleteDevice -> onFailure(errorCode=$errorCode, errMsg=$errMsg, response=$response)", Toast.LENGTH_LONG)
            }
        })
    }

}
