/*
 * Lets the user tick weekdays for a custom timer repeat and returns the choice to the host
 * activity. Seven checkboxes are labelled with the default locale's weekday names. On OK, the
 * indices of the ticked boxes, in ascending order, are wrapped in a RepeatMode and put under
 * "data" in the result intent, and the host activity finishes.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qihoo.smarthome.sweeper.entity.RepeatMode;
import com.qihoo.smarthome.sweeper.ui.BaseTitleFragment;
import com.qihoo.smarthome.sweeper2.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * Picks the weekdays of a custom timer repeat (page "custom_repeat_mode"). Day 0 is Sunday. OK
 * returns RESULT_OK with the RepeatMode in "data".
 */
public class CustomRepeatModeFragment extends BaseTitleFragment implements View.OnClickListener {

    /**
     * Indices 0 to 6, Sunday first. These are the same numbers that go into the result list.
     */
    private final CheckBox[] dayBoxes = new CheckBox[7];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_repeat_mode, container, false);
        setupTitleBar(view, getString(R.string.mode_custom), false);
        int[] ids = {R.id.check_day_0, R.id.check_day_1, R.id.check_day_2, R.id.check_day_3,
                R.id.check_day_4, R.id.check_day_5, R.id.check_day_6};
        // getWeekdays is indexed from Calendar.SUNDAY, which is 1, and its element 0 is unused. So
        // box i takes names[i + 1]: box 0 gets Sunday and box 6 gets Saturday.
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        for (int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i] = view.findViewById(ids[i]);
            dayBoxes[i].setText(names[i + 1]);
        }
        view.findViewById(R.id.btn_set_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ArrayList<Integer> period = new ArrayList<>();
        // If no box is ticked, the list is empty, and it is still returned with RESULT_OK.
        for (int i = 0; i < dayBoxes.length; i++) {
            if (dayBoxes[i].isChecked()) {
                period.add(i);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("data", new RepeatMode(period));
        setResult(Activity.RESULT_OK, intent);
        finishHostActivity();
    }
}
