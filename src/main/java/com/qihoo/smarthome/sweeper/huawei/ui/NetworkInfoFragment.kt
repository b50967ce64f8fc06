/*
 * Shows the device's network details in three rows that start empty and are filled from a command
 * response. onViewCreated creates and starts a SweeperController for the fragment's deviceSn,
 * builds the rows and then asks the controller for network info. A response with command "21019"
 * is parsed with Gson into SweeperNetworkInfo and written into the rows. The controller lives from
 * onViewCreated until onDestroyView, where it is stopped, so a new one is made each time the view
 * is rebuilt.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.qihoo.common.log.Logger
import com.qihoo.smarthome.sweeper.entity.SweeperNetworkInfo
import com.qihoo.smarthome.sweeper.controller.SweeperController
import com.qihoo.smarthome.sweeper.ui.SweeperFragment
import com.qihoo.smarthome.sweeper.ui.panels.ArrowItem
import com.qihoo.smarthome.sweeper2.R

class NetworkInfoFragment : SweeperFragment() {
	private var presenter: SweeperController? = null

	private var wlanNameItem: ArrowItem? = null
	private var ipAddressItem: ArrowItem? = null
	private var signalItem: ArrowItem? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_network_info_huawei, container, false).apply {
			setupTitleBar(this, "设备网络信息", false)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		presenter = SweeperController(deviceSn, this)
			.also {
				it.start()
			}
		// The rows are built before the query is sent so that updateInfo has items to write to; a
		// response arriving while they were still null would be dropped by the safe calls.
		initItemViews()
		presenter?.queryNetworkInfo()
	}

	override fun onDestroyView() {
		presenter?.stop()
		super.onDestroyView()
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	private fun initItemViews() {
		wlanNameItem = ArrowItem(requireView().findViewById(R.id.layout_item_wlan_name), "WLAN名称", "", null)

		ipAddressItem = ArrowItem(requireView().findViewById(R.id.layout_item_ip_address), "IP地址", "", null)

		signalItem = ArrowItem(requireView().findViewById(R.id.layout_item_signal), "Wi-Fi强度", "", null)
	}

	override fun onCmdResponse(cmd: String?, data: String?, taskid: String?) {
		super.onCmdResponse(cmd, data, taskid)
		Logger.error("onResponse(cmd=$cmd, data=$data, taskid=$taskid)")
		when (cmd) {
			"21019" -> {
				val gson = Gson()
				val info = gson.fromJson(data, SweeperNetworkInfo::class.java)
				updateInfo(info)
			}
		}
	}

	private fun updateInfo(info: SweeperNetworkInfo) {
		wlanNameItem?.setDesc(info.staId)
		ipAddressItem?.setDesc(info.staIp)
		signalItem?.setDesc(info.staSignal.toString())
	}
}
