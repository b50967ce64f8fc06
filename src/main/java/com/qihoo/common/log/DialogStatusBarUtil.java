/*
 * Sets the status bar colour and icon tone of a window. The Dialog methods resolve the dialog's
 * window and colour, then call the package-private Window methods, which the activity helper also
 * calls. A null dialog or window is ignored.
 */
package com.qihoo.common.log;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogStatusBarUtil {

    /** colorRes is a colour resource id. */
    public static void setStatusBarColor(Dialog dialog, int colorRes) {
        if (dialog != null) {
            setStatusBarColor(dialog.getWindow(), dialog.getContext().getResources().getColor(colorRes));
        }
    }

    /** dark = dark icons, for a light status bar. */
    public static void setStatusBarDarkMode(Dialog dialog, boolean dark) {
        if (dialog != null) {
            setStatusBarDarkMode(dialog.getWindow(), dark);
        }
    }

    static void setStatusBarColor(Window window, int color) {
        if (window != null) {
            // Without this flag the window does not draw the status bar background itself, and
            // setStatusBarColor shows no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    static void setStatusBarDarkMode(Window window, boolean dark) {
        if (window != null) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; every other system UI flag on the
            // decor view is kept.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
