/*
 * Shows a black bubble popup anchored below its target, over a transparent background, holding a
 * layout with two tappable texts, "later" and "immediately". The constructor sets up the base
 * bubble dialog first, then inflates the content and makes the dialog the click handler for both
 * texts. onClick picks the listener method by view id. Until setListener supplies a listener, taps
 * do nothing.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.common.widget.bubble.BubbleDialog;
import com.qihoo.smarthome.sweeper.common.widget.bubble.BubbleLayout;
import com.qihoo.smarthome.sweeper.common.widget.bubble.BubbleUtils;
import com.qihoo.smarthome.sweeper2.R;

public class AirBubbleDialog extends BubbleDialog implements View.OnClickListener {
    private AirBubbleListener listener;
    private ButtonHolder buttons;

    public AirBubbleDialog(Context context) {
        super(context);
        setPosition(new Position[]{Position.BOTTOM});
        setTransparentBackground();
        int color = Color.parseColor("#000000");//气泡颜色
        BubbleLayout bubbleLayout = new BubbleLayout(context);
        bubbleLayout.setBubbleColor(color);
        setBubbleLayout(bubbleLayout);
        setThroughEvent(true, false);
        // Width matches the parent, and the other three sizes are given in dp and turned into
        // pixels for the current screen density, so the bubble looks the same on every display.
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, BubbleUtils.dpToPx(getContext(), 250F), BubbleUtils.dpToPx(getContext(), 50F), BubbleUtils.dpToPx(getContext(), 30F));
        setOffsetY(BubbleUtils.dpToPx(getContext(), -16F));
        View view = LayoutInflater.from(context).inflate(R.layout.air_bubbles, null);
        buttons = new ButtonHolder(view);
        addContentView(view);
        // The dialog handles both clicks itself, so onClick gets both views and must tell them
        // apart by id.
        buttons.laterText.setOnClickListener(this);
        buttons.immediatelyText.setOnClickListener(this);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

    }

    @Override
    public void onClick(View v) {
        // With a null listener a tap is silently dropped; with a listener, any view id other than
        // the two texts is ignored.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.later_tv:
                    listener.onLater();
                    break;
                case R.id.immediately_tv:
                    listener.onImmediately();
                    break;
            }
        }
    }

    public void setListener(AirBubbleListener listener) {
        this.listener = listener;
    }

    public interface AirBubbleListener {
        public void onLater();
        public void onImmediately();
    }
    /**
     * Finds the two texts once in the inflated content so the constructor can attach click
     * handling to them.
     */
    private static class ButtonHolder {
        TextView laterText;
        TextView immediatelyText;
        public ButtonHolder(View contentView) {
            laterText = contentView.findViewById(R.id.later_tv);
            immediatelyText = contentView.findViewById(R.id.immediately_tv);
        }
    }
}
