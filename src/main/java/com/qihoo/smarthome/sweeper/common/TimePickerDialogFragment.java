/*
 * Translucent dialog with hour and minute pickers that reports the chosen time to a
 * TimePickedListener. onCreate reads a starting hour and minute from the arguments. onCreateView
 * binds the views and then fills the pickers, falling back to the current local time when no start
 * time was given. OK hands both values to the listener and dismisses; Cancel, or a click on the
 * root view, just dismisses.
 */
package com.qihoo.smarthome.sweeper.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.common.widget.NumberPickerView;
import com.qihoo.smarthome.sweeper2.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Hour
     */
    private NumberPickerView hourPicker;
    /**
     * 分钟
     */
    private NumberPickerView minutePicker;

    private TimePickedListener listener;


    /**
     * -1 marks the start time as unset; initPickers uses these fields only when both are set.
     */
    private int initHour = -1;
    private int initMinute = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist but lack a key, getInt returns 0. The fallback to the current
            // time therefore applies only when there are no arguments or a -1 is passed
            // explicitly.
            initHour = args.getInt("hour");
            initMinute = args.getInt("minute");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_picker_dialog, container, false);
        initViews(rootView);
        // This must follow initViews, which assigns the two pickers that initPickers configures.
        initPickers();
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        hourPicker = rootView.findViewById(R.id.picker_hour);
        minutePicker = rootView.findViewById(R.id.picker_minute);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void initPickers() {
        int hour;
        int minute;

        if (initHour != -1 && initMinute != -1) {
            hour = initHour;
            minute = initMinute;
        } else {
            // Uses the default time zone and locale; HOUR_OF_DAY is the 24-hour value that fits
            // the 0–23 hour picker.
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        setupPicker(hourPicker, 0, 23, hour);
        setupPicker(minutePicker, 0, 59, minute);
    }

    private void setupPicker(NumberPickerView picker, int min, int max, int def) {
        // Clamps the default into range before it is applied: 25 on the hour picker becomes 23,
        // and -5 becomes 0.
        if (def < min) {
            def = min;
        }
        if (def > max) {
            def = max;
        }
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(def);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onTimePicked(this, hourPicker.getValue(), minutePicker.getValue());
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setListener(TimePickedListener listener) {
        this.listener = listener;
    }

    public interface TimePickedListener {
        void onTimePicked(TimePickerDialogFragment dialog, int hour, int minute);
    }
}
