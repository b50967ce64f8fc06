/*
 * Shows a prompt with a single OK button. Pressing OK, or releasing the back key, sends the local
 * broadcast com.qihoo.smarthome.destory.all.activtys. The key listener consumes every key event,
 * so back never cancels the dialog, and the dialog does not dismiss itself on either path.
 */
package com.qihoo.smarthome.sweeper.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper2.R;

public class ShipPowerSwitchDialogFragment extends BaseDialogFragment implements View.OnClickListener{


    private TextView okView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so any layout_ attributes on the layout's root view are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_ship_power_switch, null);
        initViews(view);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the ACTION_UP half of a back press sends the broadcast, so one press sends
                // it once rather than twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(new Intent("com.qihoo.smarthome.destory.all.activtys"));
                }
                // Returning true for every key, not just back, stops the dialog's default key
                // handling, including cancel on back.
                return true;
            }
        });
        return view;
    }

    private void initViews(View view) {
        okView = view.findViewById(R.id.text_ok);
        okView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_ok:
                // Sends the same broadcast as the back key; the dialog itself stays shown.
                LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(new Intent("com.qihoo.smarthome.destory.all.activtys"));
                break;
        }
    }
}
