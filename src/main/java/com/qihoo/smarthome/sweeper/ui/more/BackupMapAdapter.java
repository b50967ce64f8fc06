/*
 * Lists backup maps in a RecyclerView with a single row type: thumbnail, formatted start time, a
 * restore button and a collection check box. The caller fills the list through clearItems and
 * addItem, neither of which notifies the RecyclerView, so it must call a notify method itself
 * afterwards. Button and thumbnail taps go to OnMapActionListener as action 0 or 1. Check box
 * changes first write the item's collection flag, then go to OnCollectionCheckedListener. The
 * fragment is held weakly and used only for a context when formatting dates.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.entity.BackupMapItem;
import com.qihoo.smarthome.sweeper2.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份历史地图Adapter
 */
public class BackupMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItems returns this same list, so changes made through it alter the rows shown.
     */
    private List<BackupMapData> items = new ArrayList<>();
    private OnMapActionListener mapActionListener;
    private OnCollectionCheckedListener collectionListener;
    /**
     * The cleanId of the map being edited; bind compares each row against it.
     */
    private String currentCleanId;
    /**
     * Applied to every row's check box in onBindViewHolder.
     */
    private boolean checkBoxVisible = true;
    private WeakReference<Fragment> fragmentRef;

    public interface OnMapActionListener {

        /***
         * 作用：在该接口实现点击图标和使用地图的相应逻辑
         * @param action 0-使用地图 1-查看地图详情
         * @param data
         */
        void onMapAction(int action, BackupMapData data);
    }

    public BackupMapAdapter(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new BackupMapHolder(inflater.inflate(R.layout.item_backup_map_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BackupMapHolder) {
            BackupMapHolder mh = (BackupMapHolder) holder;
            BackupMapData data = items.get(position);
            mh.bind(data);
            // Set on each bind because holders are recycled and otherwise keep the previous row's
            // visibility.
            mh.markCheckBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(BackupMapData item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public List<BackupMapData> getItems() {
        return items;
    }

    public void setOnMapActionListener(OnMapActionListener listener) {
        mapActionListener = listener;
    }

    public void setOnCollectionListener(OnCollectionCheckedListener listener) {
        collectionListener = listener;
    }

    public class BackupMapHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private TextView datetimeView;
        private Button restoreButton;
        public CheckBox markCheckBox;

        public BackupMapHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.image_thumbnail);
            datetimeView = itemView.findViewById(R.id.text_datetime);
            restoreButton = itemView.findViewById(R.id.btn_restore_map);
            markCheckBox = itemView.findViewById(R.id.check_box_mark_backupmap);
        }

        public void bind(BackupMapData item) {
            if (item != null && item.getItem() != null) {
                BackupMapItem mapItem = item.getItem();
                thumbnailView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                thumbnailView.setImageDrawable(item.getThumbnail());
                // The start time is in seconds, and the L suffix keeps the product in long
                // arithmetic. In int arithmetic 1500000000 * 1000 would overflow; here it gives
                // 1500000000000 ms.
                CharSequence dt = DateUtils.formatDateTime(fragmentRef.get().getContext(), mapItem.getStartTime() * 1000L, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
                datetimeView.setText(dt);
                // The map whose cleanId equals currentCleanId is the one being edited and cannot
                // be restored; with no currentCleanId no map is.
                boolean editing = currentCleanId != null && TextUtils.equals(mapItem.getCleanId(), currentCleanId);
                restoreButton.setEnabled(!editing);
                restoreButton.setText(editing ? R.string.editing : R.string.use_this_map);
                // Listeners are reassigned on every bind so a recycled holder acts on its current
                // item, not the one it showed before.
                restoreButton.setOnClickListener(v -> onUseMapClick(item, v));

                thumbnailView.setOnClickListener(v -> onThumbnailClick(item, v));
                // Removing the listener first keeps setChecked on a recycled row from firing the
                // previous item's listener and flipping that item's flag.
                markCheckBox.setOnCheckedChangeListener(null);
                // Any nonzero collection value shows as checked.
                markCheckBox.setChecked(mapItem.getIsCollection() != 0);
                markCheckBox.setOnCheckedChangeListener((button, isChecked) -> onCollectionToggled(mapItem, item, button, isChecked));
            }
        }

        final void onUseMapClick(BackupMapData item, View v) {
            if (mapActionListener != null) {
                mapActionListener.onMapAction(0, item);
            }
        }

        final void onThumbnailClick(BackupMapData item, View v) {
            Logger.error("start restore map detail");
            if (mapActionListener != null) {
                mapActionListener.onMapAction(1, item);
            }
        }

        final void onCollectionToggled(final BackupMapItem item, BackupMapData data,final CompoundButton button, boolean isChecked) {
            // The flag is written before the listener runs, so the listener already sees 1 for
            // checked and 0 for unchecked.
            item.setIsCollection(isChecked ? 1 : 0);
            if (collectionListener != null) collectionListener.onCollectionChecked(this, isChecked, data);
        }
    }

    public interface OnCollectionCheckedListener {

        void onCollectionChecked(BackupMapHolder holder, boolean isChecked, BackupMapData data);
    }
}
