/*
 * Shows a firmware-version screen with three read-only rows for the firmware, hardware and SDK
 * versions, each an ArrowItem with a fixed value and no click listener. onCreateView inflates the
 * layout and sets up its title bar, and onViewCreated fills the rows once requireView() can return
 * the inflated view.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qihoo.smarthome.sweeper.ui.BaseTitleFragment
import com.qihoo.smarthome.sweeper.ui.panels.ArrowItem
import com.qihoo.smarthome.sweeper2.R

class FirmwareVersionFragment : BaseTitleFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_firmware_version, container, false).apply {
            setupTitleBar(this, "固件版本", false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every id used here must exist in fragment_firmware_version, since findViewById returns null
     * for a missing id.
     */
    private fun initItems() {
        ArrowItem(requireView().findViewById(R.id.layout_item_firmware_version), "固件版本", "123", null)

        ArrowItem(requireView().findViewById(R.id.layout_item_hardware_version), "硬件版本", "456", null)

        ArrowItem(requireView().findViewById(R.id.layout_item_sdk_version), "SDK版本", "789", null)
    }
}
