/*
 * Builds the option list once in onCreate from the device's support flags, then shows it as a
 * four-column grid. Smart area, map restore and the laboratory appear only when their flag is 1.
 * Rotate map, delete map, sweep plan and general setting always appear, in a fixed order. Each tap
 * passes the option's key and current position to the listener. The general setting shows a red
 * dot while an update is pending for the device.
 */
package com.qihoo.smarthome.sweeper.ui.moreoption;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel of the main screen: a grid of options (argument "sn"); a tap reports the
 * option's key and position to the listener.
 */
public class MoreOptionFragment extends Fragment {

    public interface MoreOptionListener {
        void onOptionClick(String key, int position);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * One grid cell: the key given to the listener, plus a drawable resource id and a string
     * resource id.
     */
    private static class Option {
        final String key;
        final int icon;
        final int title;

        Option(String key, int icon, int title) {
            this.key = key;
            this.icon = icon;
            this.title = title;
        }
    }

    private final List<Option> options = new ArrayList<>();
    private MoreOptionListener listener;
    private OnCloseListener closeListener;
    private String sn;

    public void setListener(MoreOptionListener listener) {
        this.listener = listener;
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sn is null when no arguments were given; it is passed on as is.
        sn = getArguments() == null ? null : getArguments().getString("sn");
        SweeperSupport support = SweeperController.querySweeperSupport(sn);
        // Example: smartArea 1, restoreMap 0 and arSweep 1 give six options: smart_area,
        // rotate_map, deletemap, sweep_plan, general_setting and laboratory.
        if (support.getSmartArea() == 1) {
            options.add(new Option("smart_area", R.drawable.icon_more_smart_area, R.string.more_smart_area));
        }
        if (support.getRestoreMap() == 1) {
            options.add(new Option("map_restore_list", R.drawable.icon_more_restore_map, R.string.restore_map));
        }
        // These four are added for every device, so the list has four to seven entries.
        options.add(new Option("rotate_map", R.drawable.icon_more_rotate_map, R.string.more_rotate_map));
        options.add(new Option("deletemap", R.drawable.icon_more_delete_map, R.string.more_delete_map));
        options.add(new Option("sweep_plan", R.drawable.icon_more_sweep_plan, R.string.sweep_plan));
        options.add(new Option("general_setting", R.drawable.icon_more_setting, R.string.more_general_setting));
        if (support.getArSweep() == 1) {
            options.add(new Option("laboratory", R.drawable.icon_more_laboratory, R.string.ar_laboratory));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_more_option, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_more_options);
        // With seven options the four columns give two rows, of four and three.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(new RecyclerView.Adapter<ButtonViewHolder>() {
            @NonNull
            @Override
            public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ButtonViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_more_option, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
                // options is filled in onCreate, before the view and this adapter exist.
                Option option = options.get(position);
                holder.imageButton.setImageResource(option.icon);
                holder.title.setText(option.title);
                // The general settings hold the firmware update.
                boolean badge = "general_setting".equals(option.key) && PrefsHelper.hasUpdate(getContext(), sn);
                holder.redDot.setVisibility(badge ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // Positions shift with the support flags, so the key is what identifies
                        // the option; the position is read at click time.
                        listener.onOptionClick(option.key, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return options.size();
            }
        });
        return root;
    }
}
