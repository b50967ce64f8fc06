/*
 * Full-screen translucent dialog that lets the user pick one string from a list and reports the
 * chosen position. The list and the starting position arrive in the arguments during onCreate, and
 * initViews loads them into the number picker. OK passes the picker's value to the listener set
 * through setPickListener and then dismisses; Cancel dismisses without reporting.
 */
package com.qihoo.smarthome.sweeper.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.common.widget.NumberPickerView;
import com.qihoo.smarthome.sweeper.ui.listener.OnItemClickListener;
import com.qihoo.smarthome.sweeper2.R;

import java.util.List;

/**
 * 字符串选择
 */
public class StringPickerDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private List<String> displayList;
    private int index;
    private NumberPickerView picker;

    private OnItemClickListener pickListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        Bundle args = getArguments();
        if (args != null) {
            displayList = args.getStringArrayList("display_list");
            // getInt yields 0 when the key is absent, so the first entry is preselected by
            // default.
            index = args.getInt("index");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_string_picker_dialog, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.setOnClickListener(PickerClickListener.create(this));
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);

        picker = rootView.findViewById(R.id.picker_string);
        // With a null or empty list, the picker keeps whatever range and values it had when
        // inflated.
        if (displayList != null && displayList.size() > 0) {
            String[] pickerValues = displayList.toArray(new String[0]);
            picker.setDisplayedValues(pickerValues);
            int minValue = 0;
            // Picker values are list positions: a list of 3 strings gives the range 0 to 2, and
            // each position shows its string.
            int maxValue = pickerValues.length - 1;
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            // An out-of-range index is ignored rather than clamped, leaving the picker at its own
            // current value.
            if (index >= 0 && index < displayList.size()) {
                picker.setValue(index);
            }
        }
    }

    final void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                if (pickListener != null) {
                    // The listener receives a position in displayList, not the string itself; the
                    // dialog still dismisses when no listener is set.
                    pickListener.onItemClick(picker.getValue());
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setPickListener(OnItemClickListener pickListener) {
        this.pickListener = pickListener;
    }
}
