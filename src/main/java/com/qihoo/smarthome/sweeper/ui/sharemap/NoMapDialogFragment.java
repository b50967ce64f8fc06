/*
 * Shows a no-map notice dialog with a close icon and a "go" text, both of which dismiss it, as
 * does a tap anywhere on the root view. showNoMapDialog creates and shows it under a fixed tag. A
 * listener set through setDismissListener is told of the dismissal before the base class handles
 * it.
 */
package com.qihoo.smarthome.sweeper.ui.sharemap;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper2.R;

public class NoMapDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeImage;
    private TextView goText;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme without a title bar lets the layout supply the whole visible card.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is dropped here, before the dialog's content view is set, which is
        // when window features must be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_no_map, null);

        // Taps on the root view outside the child click handlers close the dialog.
        view.setOnClickListener(this::dismissOnClick);

        bindViews(view);
        return view;
    }

    final void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    private void bindViews(View view) {
        closeImage = view.findViewById(R.id.image_close);
        closeImage.setOnClickListener(this);

        goText = view.findViewById(R.id.text_go);
        goText.setOnClickListener(this);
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
    public void onDismiss(DialogInterface dialogInterface) {
        // The outside listener runs first, while the dialog is still attached.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        super.onDismiss(dialogInterface);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // "Go" leads back to the map screen, so it closes the dialog like the close button.
        if (id == R.id.image_close || id == R.id.text_go) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The instance is returned so the caller can attach a dismiss listener after it is shown.
     */
    public static NoMapDialogFragment showNoMapDialog(FragmentManager fm) {
        NoMapDialogFragment dialog = new NoMapDialogFragment();
        dialog.show(fm, "no_map_dialog");
        return dialog;
    }
}
