/*
 * Shows how many hours each consumable of one device has been used and how much of it is left.
 * onCreate settles the model, onCreateView builds the list and registers the material receiver,
 * and onViewCreated starts reload. When the config loads, onConsumablesLoaded fills the adapter
 * with that model's entries and starts a one-minute timer that sends 21015. The robot's reply
 * comes back as a local broadcast, and materialReceiver writes the hours into the adapter's items
 * in place. Row taps and reset-button taps reach the handler built in onCreateView.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.common.SweeperUtils;
import com.qihoo.smarthome.sweeper.entity.ConsumableInfo;
import com.qihoo.smarthome.sweeper.entity.ConsumableMaterial;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.net.api.ApiClient;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;

/**
 * The consumables of one device (page "consumable_maintenance", args sn and model). Names, icons,
 * texts and purchase links come from the consumable config (keyed by model, then by type); the
 * hours used come from the robot (21015, asked every minute). A row opens its detail page, its
 * reset button opens the maintenance guide, which resets it on the robot (21016).
 */
public class ConsumableMaintenanceFragment extends SweeperFragment {

    private String model;
    private ConsumableItemListener adapter;
    private ErrorStateView exceptionView;
    private LoadingView loadingView;
    private boolean ticking;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first because it reads the "sn" argument into deviceSn, which the
        // lookup below needs.
        super.onCreate(savedInstanceState);
        model = getArguments() == null ? null : getArguments().getString("model");
        Sweeper sweeper = com.qihoo.smarthome.sweeper.state.SweeperController.querySweeper(deviceSn);
        // The "model" argument wins, and the stored sweeper's model is used only when that
        // argument is missing or empty. If neither gives one, model stays null and
        // onConsumablesLoaded looks up null.
        if (TextUtils.isEmpty(model) && sweeper != null) {
            model = sweeper.getModel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consumable_maintenance, container, false);
        setupTitleBar(root, getString(R.string.consumable_maintenance), false);
        exceptionView = new ErrorStateView(root.findViewById(R.id.layout_exception));
        loadingView = new LoadingView(root.findViewById(R.id.layout_loading));
        // The adapter must exist before the receiver is registered below, because onReceive walks
        // adapter.items.
        adapter = new ConsumableItemListener(new ConsumableItemListener.ConsumableItemActionHandler() {
            @Override
            public void onPrimaryClick(ConsumableInfo info, View view) {
                openDetail(info);
            }

            @Override
            public void onSecondaryClick(ConsumableInfo info, View view) {
                // The guide dialog is a child fragment and gets this device's sn, its model and
                // the tapped row's entry.
                com.qihoo.smarthome.sweeper.ui.dialog.ConsumableMaintenanceGuideDialogFragment.show(getChildFragmentManager(), deviceSn, model, info);
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The receiver is registered per view and removed in onDestroyView. Broadcasts about every
        // device reach it, so onReceive checks the sn.
        IntentFilter intentFilter = new IntentFilter("com.qihoo.smarthome.sweeper.CONSUMABLE_MATERIAL");
        LocalBroadcastHelper.getInstance(getContext()).registerReceiver(materialReceiver, intentFilter);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // reload runs only after onCreateView, because it uses exceptionView and loadingView.
        reload();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastHelper.getInstance(getContext()).unregisterReceiver(materialReceiver);
        super.onDestroyView();
    }

    /**
     * The config is fetched on the io scheduler and handled on the main thread. The stream is
     * composed with the DESTROY_VIEW event, and the retry action on the error view hands control
     * back to this fragment.
     */
    void reload() {
        exceptionView.hide();
        loadingView.postShow();
        ApiClient.getConfigApi().getConsumables(SweeperUtils.getRegionSuffix())
                .onErrorReturn(ConsumableMaintenanceErrorMapper.getInstance())
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ConsumableMaintenanceMapConsumer.create(this), ConsumableMaintenanceErrorConsumer.create(this));
    }

    /**
     * A config that cannot be loaded counts as an empty one.
     */
    static Object onErrorFallback(Throwable throwable) {
        Logger.error("consumable config -> " + throwable);
        // An empty map holds no entry for any model, so onConsumablesLoaded would show the
        // load-failed view with retry rather than an empty list.
        return new HashMap<String, Map<String, ConsumableInfo>>();
    }

    @SuppressWarnings("unchecked")
    void onConsumablesLoaded(Map config) {
        // The loading view is dismissed first so that both branches below leave it hidden.
        loadingView.showDefault();
        Object forModel = config.get(model);
        // A missing entry, an entry that is not a map, or an empty map counts as a failure and
        // offers a retry.
        if (!(forModel instanceof Map) || ((Map) forModel).isEmpty()) {
            exceptionView.showLoadFailed(ConsumableMaintenanceRetryAction.create(this));
            return;
        }
        // The rows follow the iteration order of the per-type map, and the type keys themselves
        // are dropped.
        adapter.setItems(new ArrayList<ConsumableInfo>(((Map<String, ConsumableInfo>) forModel).values()));
        // The flag makes sure a later successful reload, for example after a retry, does not start
        // a second timer.
        if (!ticking) {
            ticking = true;
            // With an initial delay of 0 the first 21015 goes out at once, followed by one every
            // 60 seconds. Ticks are moved to the main thread before sendCommand runs.
            Flowable.interval(0L, 60L, TimeUnit.SECONDS)
                    .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ConsumableMaintenanceTickConsumer.create(this), ConsumableMaintenanceErrorConsumer.create(this));
        }
    }

    void onLoadError(Throwable throwable) {
        // This handler receives failures from both the config load and the timer stream.
        Logger.error("consumables -> " + throwable);
        loadingView.showDefault();
        exceptionView.showLoadFailed(ConsumableMaintenanceRetryAction.create(this));
    }

    /**
     * Asks the robot for the hours each consumable has been used; the reply comes as a broadcast.
     */
    void onTick(Long tick) {
        // The returned task id is not kept, because replies are matched by the sn in
        // materialReceiver.
        sendCommand("21015", "{}");
    }

    private final BroadcastReceiver materialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no material, or one for another device, is ignored.
            ConsumableMaterial material = (ConsumableMaterial) intent.getSerializableExtra("data");
            if (TextUtils.equals(intent.getStringExtra("sn"), deviceSn) && material != null) {
                // Seconds from the robot, hours on the screen.
                for (ConsumableInfo info : adapter.items) {
                    if (TextUtils.equals(info.getType(), "filter")) {
                        // For example, 7200 s becomes 2.0 h and 5400 s becomes 1.5 h. Entries of
                        // any other type keep their previous use time.
                        info.setUseTime(material.getFilter() / 3600f);
                    } else if (TextUtils.equals(info.getType(), "sideBrush")) {
                        info.setUseTime(material.getSideBrush() / 3600f);
                    } else if (TextUtils.equals(info.getType(), "mainBrush")) {
                        info.setUseTime(material.getMainBrush() / 3600f);
                    } else if (TextUtils.equals(info.getType(), "sensors")) {
                        info.setUseTime(material.getSensors() / 3600f);
                    }
                }
                // The entries are changed in place, so the whole list is redrawn once after the
                // loop.
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void openDetail(ConsumableInfo info) {
        Bundle args = new Bundle();
        args.putString("sn", deviceSn);
        // The detail page gets the entry as it stands, including the hours last written by the
        // receiver.
        args.putSerializable("data", info);
        FragmentsActivity.start(getContext(), "consumable_detail", args);
    }

    public static void openPurchaseUrl(Context context, String url) {
        // The purchase string is used as the web page's title.
        WebViewActivity.startWebView(context, url, context.getString(R.string.purchase));
    }

    /**
     * Binds the consumable rows and hands their clicks to a handler.
     */
    static class ConsumableItemListener extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Primary is a tap on the whole row, and secondary is a tap on the row's reset button.
         */
        interface ConsumableItemActionHandler {
            void onPrimaryClick(ConsumableInfo info, View view);

            void onSecondaryClick(ConsumableInfo info, View view);
        }

        /**
         * The list is package-visible so that the fragment's receiver can update its entries
         * directly.
         */
        final List<ConsumableInfo> items = new ArrayList<>();
        private final ConsumableItemActionHandler handler;

        ConsumableItemListener(ConsumableItemActionHandler handler) {
            this.handler = handler;
        }

        /**
         * The list's contents are replaced while the list object stays the same, so the receiver's
         * loop always sees the current rows.
         */
        void setItems(List<ConsumableInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and
            // views are looked up by id on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumable, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Adding 0.5 before truncating rounds the hours. For example, 2.4 h shows 2, 2.5 h
            // shows 3, and 0.49 h shows 0 with 100% left.
            ConsumableInfo info = items.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.text_name)).setText(info.name);
            // Rounded hours; nothing used yet shows as all left, as on the detail page.
            int useTime = (int) (info.getUseTime() + 0.5f);
            ((TextView) row.findViewById(R.id.text_percent_left)).setText(row.getContext().getString(R.string.consumable_usage,
                    useTime, useTime == 0 ? 100 : info.getRestPercentage()));
            // New listeners are made on every bind so that a recycled row reports the entry it
            // shows now, not an earlier one.
            row.setOnClickListener(ConsumableItemPrimaryClickListener.create(handler, info));
            row.findViewById(R.id.btn_reset).setOnClickListener(ConsumableItemSecondaryClickListener.create(handler, info));
        }
    }
}
