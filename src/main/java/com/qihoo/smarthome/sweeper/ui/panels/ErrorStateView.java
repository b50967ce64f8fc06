/*
 * Shows a placeholder panel with an icon, a message and an optional retry button, for empty lists,
 * failed loads or a missing schedule. Every show variant picks a drawable and text, then calls
 * show, which fills the views and makes the root visible; hide only sets the root GONE.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper2.R;

public class ErrorStateView extends ControlButtonBase {
    private ImageView imageIcon;
    private TextView textTips;
    private Button retryButton;

    public ErrorStateView(View root) {
        rootView = root;
        imageIcon = (ImageView) root.findViewById(R.id.image_icon);
        textTips = (TextView) root.findViewById(R.id.text_tips);
        retryButton = (Button) root.findViewById(R.id.btn_retry);
        // Starts hidden, so the panel appears only after a show call.
        hide();
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void show(int icon, String tips, RetryAction action) {
        imageIcon.setImageResource(icon);
        textTips.setText(tips);
        // A null action hides the retry button. Each call replaces the previous click listener, so
        // only the latest action runs.
        retryButton.setVisibility(action != null ? View.VISIBLE : View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is installed even when action is null, so this check guards the
                // call.
                if (action != null) {
                    action.run();
                }
            }
        });
        rootView.setVisibility(View.VISIBLE);
    }

    public void showEmptyList(String tips, RetryAction action) {
        show(R.drawable.icon_exception_empty_list, tips, action);
    }

    public void showDefaultEmpty() {
        showEmptyList(resolveText(R.string.error_empty_list), null);
    }

    public void showNetworkDisabled(String tips, RetryAction action) {
        show(R.drawable.icon_exception_network_disable, tips, action);
    }

    /**
     * errno is used as a string resource id; its text is shown with the network icon.
     */
    public void showNetworkError(int errno, RetryAction action) {
        show(R.drawable.icon_exception_network_disable, resolveText(errno), action);
    }

    public void showLoadFailed(RetryAction action) {
        showNetworkDisabled(resolveText(R.string.error_load_page_failed), action);
    }

    public void showNoTimer(String tips) {
        show(R.drawable.icon_exception_no_timer, tips, null);
    }

    public void showEmptySweepPlan() {
        showNoTimer(resolveText(R.string.error_empty_sweep_plan));
    }

    /**
     * Looks strings up through the application instance rather than through the root view's
     * context.
     */
    private String resolveText(int res) {
        return SweeperApplication.getInstance().getString(res);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    public interface RetryAction {
        void run();
    }
}
