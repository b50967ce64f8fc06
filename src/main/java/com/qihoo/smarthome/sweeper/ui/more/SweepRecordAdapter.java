/*
 * Holds its own copy of the sweep records and binds each one to a row with its start time and a
 * summary of area and clean time. A row tap opens the "history_map" page with the device sn and
 * the record. The delete button and a long press are passed, with the row's current adapter
 * position, to the filters the owner sets. The owner calls removeItem once a record is gone.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sweep records. A tap opens the record on the history map; the delete button and a
 * long press are handed to the filters, which decide what happens.
 */
public class SweepRecordAdapter extends RecyclerView.Adapter<SweepRecordAdapter.ItemViewHolder> {

    public interface ItemSwipeFilter {
        /**
         * The return value is ignored when the delete button calls this.
         */
        boolean onItemSwipe(SweepRecordItem item, int position);
    }

    public interface ItemLongPressFilter {
        /**
         * true consumes the long press; false leaves it to the view.
         */
        boolean onItemLongPress(SweepRecordItem item, int position);
    }

    /**
     * Filled by copying in setItems, so later changes to the caller's list do not show here.
     */
    private final List<SweepRecordItem> items = new ArrayList<>();
    private final String sn;
    private ItemSwipeFilter swipeFilter;
    private ItemLongPressFilter longPressFilter;

    public SweepRecordAdapter(String sn) {
        this.sn = sn;
    }

    public void setItems(List<SweepRecordItem> list) {
        items.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions out of range, such as -1, are ignored, so a stale position removes nothing.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setItemSwipeFilter(ItemSwipeFilter filter) {
        swipeFilter = filter;
    }

    public void setItemLongPressFilter(ItemLongPressFilter filter) {
        longPressFilter = filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sweep_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        SweepRecordItem item = items.get(position);
        // Start time is in seconds.
        holder.datetimeView.setText(DateUtils.formatDateTime(holder.itemView.getContext(), item.getStartTime() * 1000L,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
        // Passes area, then clean time, as the format arguments of sweep_record_summary.
        holder.summaryView.setText(holder.itemView.getContext().getString(R.string.sweep_record_summary, item.getArea(), item.getCleanTime()));
        // Made again on every bind, so a reused holder reports its new item.
        holder.itemView.setOnClickListener(SweepRecordItemClickListener.create(this, item, holder));
        holder.deleteButton.setOnClickListener(SweepRecordItemSecondaryClickListener.create(this, item, holder));
        // With no filter the lambda returns false, so the long press is not consumed. The position
        // is read at press time, not bind time, so it reflects rows removed since.
        holder.itemView.setOnLongClickListener(v -> longPressFilter != null && longPressFilter.onItemLongPress(item, holder.getAdapterPosition()));
    }

    void onItemClick(SweepRecordItem item, ItemViewHolder holder, View v) {
        Bundle args = new Bundle();
        args.putString("sn", sn);
        args.putSerializable("record", item);
        // The record travels as a Serializable extra under "record", next to the device sn.
        FragmentsActivity.start(v.getContext(), "history_map", args);
    }

    void onItemSecondaryClick(SweepRecordItem item, ItemViewHolder holder, View v) {
        if (swipeFilter != null) {
            // holder.getAdapterPosition() is -1 when the row is no longer in the adapter; the
            // value is passed on unchecked.
            swipeFilter.onItemSwipe(item, holder.getAdapterPosition());
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView datetimeView;
        final TextView summaryView;
        final View deleteButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            datetimeView = itemView.findViewById(R.id.text_datetime);
            summaryView = itemView.findViewById(R.id.text_summary);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }
}
