/*
 * RecyclerView adapter that lists quiet-hours SweepStrategy entries. Each bound row shows its
 * start and end as HH:MM and a checkbox for isUnlock. Toggles and row clicks go through
 * QuietHoursCheckedListener and QuietHoursItemClickListener back to onItemCheckedChanged and
 * onItemViewClicked. Those two read the holder's current adapter position and pass it to the
 * optional public listeners. setItems replaces the whole list.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per quiet-hours entry: its time span and an on/off checkbox. Rows report their adapter
 * position, read when the event happens.
 */
public class QuietHoursAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int position, boolean isChecked);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.text_time);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

    /**
     * Never null, because setItems turns a null argument into an empty list.
     */
    private List<SweepStrategy> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemCheckedListener itemCheckedListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_quiet_hours, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        SweepStrategy item = items.get(i);
        long start = item.getStartTime();
        long end = item.getEndTime();
        // Times are seconds from midnight: 30600 gives 30600 / 3600 = 8 hours and 30600 / 60 % 60
        // = 30 minutes, shown as 08:30.
        holder.timeText.setText(String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d",
                start / 3600, start / 60 % 60, end / 3600, end / 60 % 60));
        // Detached first, so setting the stored state does not report a toggle.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isUnlock());
        // The listeners get the holder rather than the bound index, so a row that moves later
        // still reports its current position.
        holder.checkBox.setOnCheckedChangeListener(QuietHoursCheckedListener.create(this, holder));
        holder.itemView.setOnClickListener(QuietHoursItemClickListener.create(this, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<SweepStrategy> items) {
        // The given list is kept by reference, null becomes an empty list, and every row is
        // redrawn.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    void onItemCheckedChanged(RecyclerView.ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder is no longer tied to an item, for example while it is being
        // removed. Such events are dropped, as they are when no listener is set.
        if (itemCheckedListener != null && position != RecyclerView.NO_POSITION) {
            itemCheckedListener.onItemChecked(position, isChecked);
        }
    }

    void onItemViewClicked(RecyclerView.ViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // Follows the same rule as toggles: nothing is reported without a listener or a valid
        // position.
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener itemCheckedListener) {
        this.itemCheckedListener = itemCheckedListener;
    }
}
