/*
 * Controls a loading overlay whose image holds a frame animation. Showing makes the root visible
 * and starts the animation; hiding sets the root GONE and stops it. Both steps are Runnables
 * posted to the root view, so they run on its queue in post order.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.smarthome.sweeper2.R;

public class LoadingView extends ControlButtonBase {
    private ImageView imageLoading;
    private Boolean loading = false;

    public LoadingView(View root) {
        rootView = root;
        imageLoading = (ImageView) root.findViewById(R.id.image_loading);
        // Posts an immediate hide, so the overlay starts hidden and stopped; the root is also made
        // clickable.
        showDefault();
        setClickableState(true);
    }

    public void postShow() {
        rootView.post(LoadingShowTask.create(this));
    }

    final void showAnimation() {
        rootView.setVisibility(View.VISIBLE);
        Drawable drawable = imageLoading.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.start();
            // loading changes only when the drawable is an AnimationDrawable. With any other
            // drawable the root still shows, but isLoading stays false.
            loading = true;
        }
    }

    public void showDefault() {
        showDelayed(0L);
    }

    public void showDelayed(long delay) {
        rootView.postDelayed(LoadingHideTask.create(this), delay);
    }

    final void hideAnimation() {
        rootView.setVisibility(View.GONE);
        Drawable drawable = imageLoading.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.stop();
            loading = false;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setClickableState(boolean clickable) {
        rootView.setClickable(clickable);
    }
}
