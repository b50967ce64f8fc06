/*
 * Shows the cleaning settings of every room in a full-screen dialog anchored to the bottom, and
 * lets the user change, rename, reset and save them. onCreate takes the SweepAreaList and two
 * flags from the arguments and works on a clone, so the caller's list stays unchanged until a
 * listener callback hands the edited copy back. setupViews wires the header buttons and gives the
 * adapter the clone's own area list, so in-place edits and renames land in the object that is
 * later reported. Save reports with reset false and closes; reset reports with reset true and
 * stays open; back or a tap on the root closes without reporting.
 */
package com.qihoo.smarthome.sweeper.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qihoo.common.log.CloneUtil
import com.qihoo.common.log.DialogStatusBarUtil
import com.qihoo.common.widget.ToastUtil
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment
import com.qihoo.smarthome.sweeper.entity.SweepArea
import com.qihoo.smarthome.sweeper.entity.SweepAreaList
import android.support.v4.app.DialogFragment
import com.qihoo.smarthome.sweeper.user.PrefsHelper
import com.qihoo.smarthome.sweeper2.R

class SetRoomAttributeDialogFragment : BaseDialogFragment() {
    private var adapter: RoomAttributeAdapter? = null
    private var listener: AttributeChangeListener? = null
    lateinit var sweepAreaList: SweepAreaList
    private var sweeping = false
    private var supportWaterPump = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The arguments must carry the list under "data"; the two flags default to false when
            // absent.
            sweepAreaList = args.getSerializable("data") as SweepAreaList
            sweeping = args.getBoolean("isSweeping")
            supportWaterPump = args.getBoolean("supportWaterPump")
        }
        // Cloning detaches edits from the caller's objects, so closing without saving discards
        // them.
        sweepAreaList = CloneUtil.clone(sweepAreaList) as SweepAreaList
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested before the layout is returned, since a window feature has to be set before the
        // dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        DialogStatusBarUtil.setStatusBarColor(dialog, android.R.color.white)
        DialogStatusBarUtil.setStatusBarDarkMode(dialog, true)
        return inflater.inflate(R.layout.dialog_set_room_attribute_style2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen)
        val w = dialog.window
        if (w != null) {
            val lp = w.attributes
            // Anchors the window to the bottom and stretches it to the full screen; the
            // transparent background lets the layout draw its own panel.
            lp.gravity = Gravity.BOTTOM
            w.attributes = lp
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    public override fun onStart() {
        super.onStart()
        // Zero dim keeps the screen behind from darkening.
        dialog?.window?.setDimAmount(0f)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupViews() {
        val view = view
        if (view != null) {
            // A tap on the root view, outside any child that handles clicks, closes the dialog
            // without reporting changes.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            })
        }
        (view!!.findViewById<View>(R.id.image_back) as ImageView).setImageResource(R.drawable.icon_button_cancel)
        (view.findViewById<View>(R.id.image_back) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Back closes without calling the listener, so edits on the clone are dropped.
                dismissAllowingStateLoss()
            }
        })

        (view.findViewById<View>(R.id.text_title) as TextView).setText(R.string.sweep_strategy)
        (view.findViewById<View>(R.id.image_plus) as ImageView).setImageResource(R.drawable.icon_button_confirm)
        (view.findViewById<View>(R.id.image_plus) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveAttributes()
            }
        })
        (view.findViewById<View>(R.id.text_reset) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resetToDefaults()
            }
        })

        // Passes the clone's list itself, so the edits made in the adapter are the ones
        // saveAttributes sends.
        adapter = RoomAttributeAdapter(sweepAreaList.value)
        adapter?.sweeping = sweeping
        adapter?.waterPumpSupported = supportWaterPump
        // Set before the adapter is attached so bind sees these values from the first row.
        adapter?.onNameClick = { area -> renameRoom(area) }
        (view.findViewById<View>(R.id.recycler_view) as RecyclerView).setLayoutManager(LinearLayoutManager(context))
        (view.findViewById<View>(R.id.recycler_view) as RecyclerView).setAdapter(adapter)
    }

    /**
     * Opens the rename dialog in the child fragment manager with the current name; on a change the
     * name is written to the area and the whole list redrawn.
     */
    private fun renameRoom(area: SweepArea) {
        val dialog = RenameRoomDialogFragment()
        dialog.arguments = Bundle().also { it.putString("name", area.base64Name) }
        dialog.setOnNameChangedListener(object : RenameRoomDialogFragment.OnNameChangedListener {
            override fun onNameChanged(dialog: DialogFragment, name: String) {
                area.setBase64Name(name)
                adapter?.notifyDataSetChanged()
                dialog.dismissAllowingStateLoss()
            }
        })
        dialog.show(childFragmentManager, "dialog_rename_room")
    }

    private fun resetToDefaults() {
        // Refused while sweeping, matching the clean-times row that the adapter disables in that
        // state.
        if (sweeping) {
            ToastUtil.showToast(context, R.string.can_not_set_room_attribute_default_in_sweeping, Toast.LENGTH_LONG)
            return
        }
        val areaList = sweepAreaList.value
        for (area in areaList) {
            // Reset writes the unset values, which the adapter shows as auto, low and 1 without
            // storing them.
            area.windMode = null
            area.waterPump = 0
            area.cleanTimes = 0
        }
        adapter?.notifyDataSetChanged()
        ToastUtil.showToast(context, R.string.restored_to_default_settings, Toast.LENGTH_LONG)
        // Reports with reset true and leaves the dialog open, unlike saveAttributes.
        listener?.onAttributeChanged(sweepAreaList, true)
    }

    private fun saveAttributes() {
        // On the first save a notice is shown; on the positive button the flag is cleared before
        // calling saveAttributes again, so that second call takes the else branch instead of
        // showing the notice once more. Any other button saves nothing and keeps the dialog open.
        if (PrefsHelper.isFirstSetRoomAttribute(context)) {
            AlertDialogFragment.Builder()
                    .withTitle(getString(R.string.save_plan))
                    .withMessage(getString(R.string.save_room_attribute_tips))
                    .withMessageCentered(true)
                    .withClickListener(object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                PrefsHelper.setFirstSetRoomAttribute(context, false)
                                saveAttributes()
                            }
                        }
                    }).build().show(childFragmentManager, "dialog_save_room_attrib")
        } else {
            // With no listener set, the edits are simply dropped on close.
            listener?.onAttributeChanged(sweepAreaList, false)
            dismissAllowingStateLoss()
        }
    }

    /**
     * reset is true when the list was cleared by resetToDefaults and false for a normal save.
     */
    interface AttributeChangeListener {
        fun onAttributeChanged(sweepAreaList: SweepAreaList, reset: Boolean)
    }

    fun setListener(listener: AttributeChangeListener?) {
        this.listener = listener
    }
}
