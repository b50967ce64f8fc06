/*
 * Edits or deletes one quiet-hours period of a sweeper, chosen by an index into a list that the
 * arguments pass in together with the timer list. Four wheels pick the start and end hour and
 * minute, and any wheel change redraws a summary that marks an end falling on the next day. Saving
 * first checks that start and end differ. If an unlocked timer starts inside the period, it asks
 * whether to keep that timer, then writes the times into a new or existing SweepStrategy and calls
 * the inherited applySettings. A send error or timeout re-enables the buttons for a retry. A local
 * broadcast either finishes the screen once its pending task is reported as set, or replaces both
 * lists.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.qihoo.common.LocalBroadcastHelper
import com.qihoo.common.log.Logger
import com.qihoo.common.widget.ToastUtil
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment
import com.qihoo.smarthome.sweeper.common.adapter.NumberWheelAdapter
import com.qihoo.smarthome.sweeper.entity.SweepStrategy
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView
import com.qihoo.smarthome.sweeper.ui.timingsettings.TimingSettingsFragment
import com.qihoo.smarthome.sweeper2.R
import java.util.ArrayList
import java.util.Calendar

class QuietHoursEditerFragment : TimingSettingsFragment() {

    /**
     * Created in initWheels on the layout_loading view. It is shown while a command is in flight
     * and reset on the errno, send-error and timeout paths.
     */
    private var loadingView: LoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the lists stay as inherited and selectedIndex keeps -1. If the Bundle
        // exists but has no "index" key, getInt returns 0, which selects the first period when the
        // list has one.
        arguments?.let {
            selectedIndex = it.getInt("index")
            // Both keys must hold ArrayList values, because a cast to a non-null type fails on a
            // missing or null extra.
            timerList = it.getSerializable("timer") as java.util.ArrayList<SweepStrategy?>

            quietHoursList = it.getSerializable("quiethours") as java.util.ArrayList<SweepStrategy?>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_quiet_hours_editer_huawei, container, false).apply {
            setupTitleBar(this, getString(R.string.sound_mode), false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWheels()

        // Registered here and removed in onDestroyView, so broadcasts reach the fragment only
        // while its view exists. A recreated view registers again.
        val filter = IntentFilter().apply { addAction("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST") }
        LocalBroadcastHelper.getInstance(context!!).registerReceiver(sweepReceiver, filter)
    }

    override fun onDestroyView() {
        LocalBroadcastHelper.getInstance(context!!).unregisterReceiver(sweepReceiver)
        super.onDestroyView()
    }


    private fun initWheels() {
        // Every view here is looked up through requireView, so this must run after onCreateView
        // has returned the layout.
        loadingView = LoadingView(requireView().findViewById(R.id.layout_loading))

        requireView().findViewById<WheelView>(R.id.wheel_start_hour).setCyclic(true)
        requireView().findViewById<WheelView>(R.id.wheel_start_minute).setCyclic(true)

        requireView().findViewById<WheelView>(R.id.wheel_end_hour).setCyclic(true)
        requireView().findViewById<WheelView>(R.id.wheel_end_minute).setCyclic(true)

        requireView().findViewById<WheelView>(R.id.wheel_start_hour).setItemsVisible(7)
        requireView().findViewById<WheelView>(R.id.wheel_start_minute).setItemsVisible(7)

        requireView().findViewById<WheelView>(R.id.wheel_end_hour).setItemsVisible(7)
        requireView().findViewById<WheelView>(R.id.wheel_end_minute).setItemsVisible(7)


        requireView().findViewById<WheelView>(R.id.wheel_start_hour).setLabel(getString(R.string.hour_hint))
        requireView().findViewById<WheelView>(R.id.wheel_start_minute).setLabel(getString(R.string.minute_hint))

        requireView().findViewById<WheelView>(R.id.wheel_end_hour).setLabel(getString(R.string.hour_hint))
        requireView().findViewById<WheelView>(R.id.wheel_end_minute).setLabel(getString(R.string.minute_hint))

        requireView().findViewById<WheelView>(R.id.wheel_start_hour).b(false)
        requireView().findViewById<WheelView>(R.id.wheel_start_minute).b(false)

        requireView().findViewById<WheelView>(R.id.wheel_end_hour).b(false)
        requireView().findViewById<WheelView>(R.id.wheel_end_minute).b(false)

        // Hour wheels get NumberWheelAdapter(0) and minute wheels get NumberWheelAdapter(1).
        // Elsewhere currentItem is read back directly as the hour or minute value, so a wheel
        // position must equal the number it shows.
        requireView().findViewById<WheelView>(R.id.wheel_start_hour).setAdapter(NumberWheelAdapter(0))
        requireView().findViewById<WheelView>(R.id.wheel_start_minute).setAdapter(NumberWheelAdapter(1))

        requireView().findViewById<WheelView>(R.id.wheel_end_hour).setAdapter(NumberWheelAdapter(0))
        requireView().findViewById<WheelView>(R.id.wheel_end_minute).setAdapter(NumberWheelAdapter(1))

        // Any wheel change redraws the summary, so text_time_tips follows all four wheels.
        requireView().findViewById<WheelView>(R.id.wheel_start_hour)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) = refreshTimeText()
            })
        requireView().findViewById<WheelView>(R.id.wheel_start_minute)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) = refreshTimeText()
            })
        requireView().findViewById<WheelView>(R.id.wheel_end_hour)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) = refreshTimeText()
            })
        requireView().findViewById<WheelView>(R.id.wheel_end_minute)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) = refreshTimeText()
            })

        // Cancel leaves without sending anything and without touching the lists.
        requireView().findViewById<ImageView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishHostActivity()
            }
        })

        requireView().findViewById<ImageView>(R.id.btn_set_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSaveRequested()
            }
        })

        requireView().findViewById<TextView>(R.id.text_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDeleteDialog()
            }
        })

        // A new period starts as 22:00 to 08:00 and hides the delete link. An existing one loads
        // its stored seconds into the wheels.
        if (isIndexOutOfRange()) {
            // 新建
            setStartWheels(22, 0)
            setEndWheels(8, 0)

            requireView().findViewById<TextView>(R.id.text_delete).visibility = View.GONE

        } else {
            // 编辑
            val strategy: SweepStrategy = quietHoursList!![selectedIndex]
            setStartTime(strategy.startTime)
            setEndTime(strategy.endTime)

            requireView().findViewById<TextView>(R.id.text_delete).visibility = View.VISIBLE
        }
    }


    /**
     * True when there is no list or selectedIndex lies outside it, such as -1 or an index equal to
     * the size. Callers treat this as creating a new period.
     */
    private fun isIndexOutOfRange(): Boolean = quietHoursList == null
            || (selectedIndex < 0 || selectedIndex >= quietHoursList!!.size)

    /**
     * Converts seconds since midnight to wheel positions. For example, 30600 gives h = 30600 /
     * 3600 = 8 and m = 30600 / 60 % 60 = 510 % 60 = 30, which is 08:30. Leftover seconds below a
     * minute are dropped.
     */
    private fun setStartTime(startTime: Long) {
        val h = startTime / 3600
        val m = startTime / 60 % 60
        setStartWheels(h.toInt(), m.toInt())
    }


    /**
     * Same split as setStartTime: 79200 gives hour 22 and minute 0.
     */
    private fun setEndTime(endTime: Long) {
        val h = endTime / 3600
        val m = endTime / 60 % 60
        setEndWheels(h.toInt(), m.toInt())
    }

    /**
     * Refreshes the summary itself after moving the wheels instead of relying on the selection
     * listeners.
     */
    private fun setStartWheels(h: Int, m: Int) {
        requireView().findViewById<WheelView>(R.id.wheel_start_hour).currentItem = h
        requireView().findViewById<WheelView>(R.id.wheel_start_minute).currentItem = m

        refreshTimeText()
    }

    private fun setEndWheels(h: Int, m: Int) {
        requireView().findViewById<WheelView>(R.id.wheel_end_hour).currentItem = h
        requireView().findViewById<WheelView>(R.id.wheel_end_minute).currentItem = m

        refreshTimeText()
    }

    /**
     * 根据当前时间，更新时间提示
     */
    private fun refreshTimeText() {
        // Returns early when the fragment is not added, because the lookups and string reads below
        // need an attached fragment with a view.
        if (!isAdded) return

        val startHour = requireView().findViewById<WheelView>(R.id.wheel_start_hour).currentItem // 小时
        val startMinute = requireView().findViewById<WheelView>(R.id.wheel_start_minute).currentItem // 分钟

        val endHour = requireView().findViewById<WheelView>(R.id.wheel_end_hour).currentItem // 小时
        val endMinute = requireView().findViewById<WheelView>(R.id.wheel_end_minute).currentItem // 分钟

        var format = "%02d:%02d-%02d:%02d"

        // An end earlier than the start means the period runs past midnight. For example, 22:00 to
        // 08:00 prints as 22:00-, then the next_day text, then 08:00, while 09:00 to 12:00 prints
        // plainly. Equal times use the plain form.
        if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {
            format = "%02d:%02d-${getStringOrEmpty(R.string.next_day)}%02d:%02d"
        }

        requireView().findViewById<TextView>(R.id.text_time_tips).text =
            String.format(format, startHour, startMinute, endHour, endMinute)
    }


    /**
     * Seconds since midnight from the start wheels, in the same unit as SweepStrategy.startTime.
     * For example, 22:30 gives 22 * 3600 + 30 * 60 = 81000.
     */
    private fun getStartSeconds(): Int {
        val startHour = requireView().findViewById<WheelView>(R.id.wheel_start_hour).currentItem // 小时
        val startMinute = requireView().findViewById<WheelView>(R.id.wheel_start_minute).currentItem // 分钟

        return startHour * 3600 + startMinute * 60
    }

    private fun getEndSeconds(): Int {
        val endHour = requireView().findViewById<WheelView>(R.id.wheel_end_hour).currentItem // 小时
        val endMinute = requireView().findViewById<WheelView>(R.id.wheel_end_minute).currentItem // 分钟

        return endHour * 3600 + endMinute * 60
    }

    /**
     * Only the confirm button acts. Cancelling leaves the list unchanged.
     */
    private fun showDeleteDialog() {
        AlertDialogFragment.Builder()
            .withMessage(getString(R.string.is_delete_the_quiet_hours))
            .withConfirmText(getString(R.string.confirm))
            .withCancelText(getString(R.string.cancel))
            .withMessageCentered(true).withClickListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            // A new entry has no stored item to remove. Its delete link is also
                            // hidden in initWheels. After a failed send the item is already gone,
                            // so a retry resends the list without removing another one.
                            if (canSave && isIndexOutOfRange()) return

                            // The entry is removed only once. canSave turns false, so later
                            // confirms or saves send the shortened list without removing or
                            // editing anything else.
                            if (canSave && quietHoursList != null && selectedIndex < quietHoursList!!.size) {
                                quietHoursList!!.removeAt(selectedIndex)
                                canSave = false
                            }

                            Logger.error("set mQuietHoursList=${quietHoursList}, mSelectedIndex=${selectedIndex}")

                            // The loading view stays up and the delete link stays disabled until a
                            // send error or timeout restores them, or the screen finishes.
                            loadingView?.postShow()

                            requireView().findViewById<TextView>(R.id.text_delete).isEnabled = false

                            applySettings()
                        }
                    }
                }
            }).build().show(childFragmentManager, "alert_set_time_dialog")
    }

    private fun onSaveRequested() {
        // Equal start and end are refused first; for example, 08:00 and 08:00 both give 28800.
        // Such a period has no length, and isTimeInRange treats it as containing no time.
        if (getStartSeconds() == getEndSeconds()) {
            AlertDialogFragment.Builder()
                .withMessage(getString(R.string.error_quiet_hours_on_and_off_time_can_not_equal))
                .withConfirmText(getString(R.string.confirm))
                .withCancelText("")
                .withDefaultButtons(false)
                .withClickListener(NoOpDialogClickListener)
                .build()
                .show(childFragmentManager, "quiet_hours_warn_dialog")

        } else {
            // When an unlocked timer starts inside the period, the user chooses between two
            // options. Keeping the timer saves the period. Cancelling the timer opens the
            // sweep_plan screen for this device without saving.
            if (hasConflictingTimer()) {
                // 告警
                AlertDialogFragment.Builder()
                    .withMessage(getString(R.string.whether_cancel_the_timer))
                    .withCancelText(getString(R.string.cancel_timer))
                    .withConfirmText(getString(R.string.reserve))
                    .withClickListener(object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // 保留
                                    saveStrategy()
                                }

                                DialogInterface.BUTTON_NEGATIVE -> {
                                    // 取消
                                    // 跳转到“扫地机定时”界面
                                    val args = Bundle().apply {
                                        putString("sn", deviceSn)
                                    }
                                    FragmentsActivity.startFragment(context, "sweep_plan", args)
                                }
                            }
                        }
                    })
                    .build()
                    .show(childFragmentManager, "alert_set_time_dialog")
            } else {
                saveStrategy()
            }
        }
    }

    // 检测是否有冲突的定时任务
    private fun hasConflictingTimer(): Boolean {
        // Checks each unlocked timer and returns true on the first one whose start falls in the
        // chosen period. Locked timers are skipped.
        val startSeconds = getStartSeconds().toLong()
        val endSeconds = getEndSeconds().toLong()

        timerList?.forEach {
            if (it.isUnlock) {
                var startTime = it.startTime

                // A timer with no repeat period and a start above 86400 is read as epoch seconds.
                // Its local hour and minute become seconds since midnight; for example, a
                // timestamp at 07:30 local time becomes 27000. Other start values are used as
                // seconds since midnight directly.
                if ((it.period == null || it.period.size == 0) && startTime > 24 * 3600) {
                    // 一次性时间（时间戳）
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = startTime * 1000

                    val h = calendar.get(Calendar.HOUR_OF_DAY)
                    val m = calendar.get(Calendar.MINUTE)

                    Logger.error("${h}:${m}")

                    startTime = h * 3600L + m * 60
                }

                val inRange = isTimeInRange(startSeconds, endSeconds, startTime)
                if (inRange) return inRange
            }
        }

        return false
    }

    /**
     * Tests the half-open range from startTime up to, but not including, endTime. Without a
     * midnight crossing, 09:00-12:00 (32400 to 43200) includes 32400 but not 43200. Equal bounds
     * contain no time.
     */
    private fun isTimeInRange(startTime: Long, endTime: Long, time: Long): Boolean {
        Logger.error("startTime=$startTime, time=$time, endTime=$endTime")
        if (startTime < endTime) {
            Logger.error("没有跨天的情况")
            if (startTime <= time && time < endTime) {
                return true;
            } else {
                return false;
            }
        } else if (startTime > endTime) {
            Logger.error("跨天的情况")
            if ((startTime <= time && time < 24 * 3600) || (0 <= time && time < endTime)) {
                // The start is inside and the end outside. For example, with 22:00-08:00 timers
                // at 22:00 (79200) and 23:00 (82800) are inside, but one at 08:00 (28800) is not.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private fun saveStrategy() {
        // A new entry is appended to quietHoursList and keeps its index, so a retry edits it in
        // place, as an edit changes the stored SweepStrategy. Either way, the whole list is what
        // applySettings sends. Once delete has removed the entry, the list is resent as it is.
        if (canSave) {
            val strategy: SweepStrategy

            if (isIndexOutOfRange()) {
                // 新建
                if (quietHoursList == null) {
                    quietHoursList = ArrayList()
                }

                strategy = SweepStrategy()
                quietHoursList!!.add(strategy)
                selectedIndex = quietHoursList!!.size - 1
            } else {
                // 编辑原有数据
                strategy = quietHoursList!![selectedIndex]
            }

            // 设置
            strategy.startTime = getStartSeconds().toLong()
            strategy.endTime = getEndSeconds().toLong()
            // Every saved period, new or edited, is written with setActive(false) and isUnlock set
            // to true.
            strategy.setActive(false)
            strategy.isUnlock = true
        }

        // The loading view and the disabled OK button stay until the broadcast finishes the screen
        // or an error path restores them.
        loadingView?.postShow()

        requireView().findViewById<ImageView>(R.id.btn_set_ok).isEnabled = false

        applySettings()
    }

    override fun onSendCmdSuccess(cmd: String, errorInfo: ErrorInfo, taskid: String) {
        Logger.error("onSendCmdSuccess(cmd=$cmd, errorInfo=$errorInfo, taskid=$taskid)")
        // An errno of 0 means the command was accepted, so startTimeout runs and the receiver's
        // "set" broadcast can finish the screen. Any other errno shows its errmsg and re-enables
        // OK for another try.
        if (errorInfo.errno == 0) startTimeout()
        else {
            ToastUtil.show(context, errorInfo.errmsg, Toast.LENGTH_SHORT)

            loadingView?.showDefault()

            requireView().findViewById<ImageView>(R.id.btn_set_ok).isEnabled = true
        }
    }

    override fun onSendCmdError(cmd: String, throwable: Throwable) {
        Logger.error("onSendCmdError(cmd=$cmd, throwable=$throwable)")
        ToastUtil.show(context, R.string.error_network_anomaly, Toast.LENGTH_SHORT)
        // A retry takes the wheels' times again. A new entry is not added twice, because saving
        // set selectedIndex to it.

        loadingView?.showDefault()

        // Both controls are re-enabled, because either a save or a delete may have sent the failed
        // command.
        requireView().findViewById<ImageView>(R.id.btn_set_ok).isEnabled = true
        requireView().findViewById<TextView>(R.id.text_delete).isEnabled = true
    }

    /**
     * Extends the inherited error handling: it restores the loading view and both controls as
     * onSendCmdError does, then reports a request timeout.
     */
    override fun showLoadError() {
        super.showLoadError()

        loadingView?.showDefault()

        requireView().findViewById<ImageView>(R.id.btn_set_ok).isEnabled = true
        requireView().findViewById<TextView>(R.id.text_delete).isEnabled = true

        ToastUtil.show(context, R.string.error_request_timeout, Toast.LENGTH_SHORT)
    }

    /**
     * Lets the equal-times warning close without doing anything.
     */
    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // No operation
        }
    }

    /**
     * Position of the edited period in quietHoursList. A value of -1, or any other out-of-range
     * value, means a new period. saveStrategy then points this at the newly appended entry.
     */
    private var selectedIndex: Int = -1

    /**
     * True until delete removes the entry. After that, saveStrategy and delete skip their list
     * changes and only resend.
     */
    private var canSave = true

    private var sweepReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.error("onReceive(context${context}, intent=${intent})")
            Logger.error("sn=${intent.getStringExtra("sn")}")

            val type = intent.getStringExtra("type")
            Logger.error("type=$type")

            val taskid = intent.getStringExtra("taskid")
            Logger.error("taskid=$taskid")

            if (TextUtils.equals(type, "set")) {
                // A "set" result finishes the screen only when isPendingTask accepts its taskid,
                // so results for other commands are ignored.
                if (isPendingTask(taskid)) finishWithResult()
            } else {
                // An "update" replaces both lists but keeps selectedIndex, which then refers to
                // that position in the new quiet-hours list. Other types are ignored.
                if (TextUtils.equals(type, "update")) {
                    timerList = intent.getSerializableExtra("timer") as java.util.ArrayList<SweepStrategy?>
                    quietHoursList = intent.getSerializableExtra("quiethours") as java.util.ArrayList<SweepStrategy?>
                }
            }
        }
    }

}
