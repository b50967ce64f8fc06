/*
 * Holds references to one list row's title, red-dot badge and image button, so an adapter can bind
 * them without looking the views up again.
 */
package com.qihoo.smarthome.sweeper.ui.moreoption;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    public TextView redDot;
    public TextView title;
    public ImageView imageButton;
    
    public ButtonViewHolder(View itemView) {
        // If the item layout lacks any of these IDs, findViewById returns null and that field
        // stays null.
        super(itemView);
        imageButton=itemView.findViewById(R.id.image_button);
        redDot=itemView.findViewById(R.id.image_red_dot);
        title=itemView.findViewById(R.id.text_title);
    }
}
