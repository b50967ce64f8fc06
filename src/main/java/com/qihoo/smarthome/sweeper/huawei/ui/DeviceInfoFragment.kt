/*
 * Shows a device-information screen as a list of labelled rows, each an ArrowItem bound to a row
 * layout in fragment_device_info. onCreateView inflates the layout and sets up the title bar, then
 * onViewCreated fills the rows. Four rows only display text, while the firmware row also opens
 * another screen through FragmentsActivity when tapped.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qihoo.smarthome.sweeper.huawei.DeviceApi
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity
import com.qihoo.smarthome.sweeper.ui.SweeperFragment
import com.qihoo.smarthome.sweeper.ui.panels.ArrowItem
import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase
import com.qihoo.smarthome.sweeper2.R

class DeviceInfoFragment : SweeperFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_info, container, false).apply {
            setupTitleBar(this, "设备信息", false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rows are filled here rather than in onCreateView because initItems reads views through
        // requireView(), which throws until onCreateView has returned a view.
        initItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 设备信息列表项
     */
    private fun initItems() {
        ArrowItem(requireView().findViewById(R.id.layout_item_manufactor), "厂家名称", "ACME-KT3QZ8", null)

        ArrowItem(requireView().findViewById(R.id.layout_item_device_mac), "MAC地址", "00:00:00:00:00:00", null)

        // The serial number is the only row value read from DeviceApi at run time; the other
        // values are fixed strings.
        val deviceSn = DeviceApi.deviceSn
        ArrowItem(requireView().findViewById(R.id.layout_item_device_sn), "序列号", deviceSn, null)

        ArrowItem(requireView().findViewById(R.id.layout_item_device_model), "设备型号", "X90", null)

        ArrowItem(requireView().findViewById(R.id.layout_item_firmware_version), "固件版本", "V1.2.3",
            object : ControlButtonBase.OnItemClickListener {
                override fun onItemClick(item: ControlButtonBase?) {
                    FragmentsActivity.startFragment(context, "firmware_info")
                }
            })
    }
}
