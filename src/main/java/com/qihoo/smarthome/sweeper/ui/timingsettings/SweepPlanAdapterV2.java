/*
 * Shows sweep strategies as rows, each with a checkbox, a time line and a summary line. The
 * summary's fields depend on the device model and two feature flags. The owner fills the list with
 * clear and addStrategies and must then call notifyDataSetChanged itself, since neither method
 * notifies. Each bind builds new per-row listeners from the holder and its strategy. The holder's
 * onStrategyCheckedChanged and onItemClick pass events on to the two registered callbacks, looking
 * up the row's adapter position at event time. Call setModel, setMopEnabled and
 * setSweepAreaEnabled before the list is bound, because bindData reads them on every bind.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.SweeperStates;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SweepPlanAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position comes from getAdapterPosition when the tap happens, so it can be
     * RecyclerView.NO_POSITION (-1) if the row is no longer in the adapter.
     */
    public interface OnItemClickListener {

        void onItemClick(int position, SweepStrategy sweepStrategy);
    }

    /**
     * isChecked is the new checkbox state, which bindData maps to the strategy's unlock flag.
     */
    public interface OnCheckedListener {

        void onCheckedChanged(boolean isChecked, int position, SweepStrategy sweepStrategy);
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView repeatText;
        CheckBox checkBox;

        public PlanViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.text_time);
            repeatText = itemView.findViewById(R.id.text_repeat);
            checkBox = itemView.findViewById(R.id.check_box);
        }

        /**
         * The summary line depends on model, mopEnabled and sweepAreaEnabled, so those setters
         * must run before the first bind.
         */
        public void bindData(SweepStrategy sweepStrategy, int position) {
            Logger.error("bindData(sweepStrategy=" + sweepStrategy + ", position=" + position + ")");
            // Supported models get two parts: description and noise level. For other models, mop
            // enabled with clean mode 1 gives three parts: clean mode, description and sweep area.
            // Otherwise, sweep area enabled gives clean mode, description, noise and area, and the
            // last case ends with priority instead of area. Example: unsupported model, mop on,
            // clean mode 2, sweep area off gives "mode | desc | noise | priority".
            if (SweeperStates.isSupportedModel(model)) {
                String cleanMode = sweepStrategy.getDesc(context);
                String priorityDesc = sweepStrategy.getWorkNoisyDesc(context);
                repeatText.setText(String.format(Locale.getDefault(), "%s | %s", cleanMode, priorityDesc));
            } else {
                if (mopEnabled && sweepStrategy.getCleanMode() == 1) {
                    String cleanMode = sweepStrategy.getCleanModeDesc(context, model);
                    String priorityDesc = sweepStrategy.getDesc(context);
                    String sweepAreaDesc = sweepStrategy.getSweepAreaDesc(context);
                    repeatText.setText(String.format(Locale.getDefault(), "%s | %s | %s", cleanMode, priorityDesc, sweepAreaDesc));
                } else {
                    if (sweepAreaEnabled) {
                        String cleanMode = sweepStrategy.getCleanModeDesc(context, model);
                        String priorityDesc = sweepStrategy.getDesc(context);
                        String noisyDesc = sweepStrategy.getWorkNoisyDesc(context);
                        String sweepAreaDesc = sweepStrategy.getSweepAreaDesc(context);
                        repeatText.setText(String.format(Locale.getDefault(), "%s | %s | %s | %s", cleanMode, priorityDesc, noisyDesc, sweepAreaDesc));
                    } else {
                        String cleanMode = sweepStrategy.getCleanModeDesc(context, model);
                        String priorityDesc = sweepStrategy.getDesc(context);
                        String noisyDesc = sweepStrategy.getWorkNoisyDesc(context);
                        String priority = sweepStrategy.getPriorityDesc(context);
                        repeatText.setText(String.format(Locale.getDefault(), "%s | %s | %s | %s", cleanMode, priorityDesc, noisyDesc, priority));
                    }
                }
            }

            timeText.setText(sweepStrategy.getTimeString(context));

            // Removing the listener first stops a recycled row's previous listener from firing for
            // the old strategy when setChecked applies the new state, which would report a toggle
            // the user never made.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(sweepStrategy.isUnlock());
            // Listeners are rebuilt on every bind so they carry this row's current strategy, not
            // the one the recycled view showed before.
            checkBox.setOnCheckedChangeListener(SweepPlanCheckedListener.create(this, sweepStrategy));
            itemView.setOnClickListener(SweepPlanClickListener.create(this, sweepStrategy));
        }

        final void onStrategyCheckedChanged(SweepStrategy sweepStrategy, CompoundButton buttonView, boolean isChecked) {
            Logger.error("onCheckedChanged(buttonView=" + buttonView + ", isChecked=" + isChecked + ")");
            // The listener is optional; with none registered the toggle changes only the checkbox,
            // not the strategy.
            if (checkedListener != null)
                checkedListener.onCheckedChanged(isChecked, getAdapterPosition(), sweepStrategy);
        }

        void onItemClick(SweepStrategy sweepStrategy, View view) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(getAdapterPosition(), sweepStrategy);
        }
    }

    private Context context;
    /**
     * Holds references to the caller's strategy objects (addAll copies references, not objects),
     * so when the fragment changes a strategy, the row shows it after the next notify.
     */
    private List<SweepStrategy> strategies = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnCheckedListener checkedListener;
    private boolean mopEnabled = false;
    private String model;
    private boolean sweepAreaEnabled = false;

    public SweepPlanAdapterV2(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only for layout params.
        return new PlanViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sweep_plan, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof PlanViewHolder)
            ((PlanViewHolder) viewHolder).bindData(strategies.get(i), i);
    }

    /**
     * Appends to what is already there; callers clear first to replace the list.
     */
    public void addStrategies(List<SweepStrategy> sweepStrategies) {
        this.strategies.addAll(sweepStrategies);
    }

    public void clear() {
        this.strategies.clear();
    }

    @Override
    public int getItemCount() {
        return strategies.size();
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMopEnabled(boolean enabled) {
        mopEnabled = enabled;
    }

    public void setSweepAreaEnabled(boolean sweepAreaEnabled) {
        this.sweepAreaEnabled = sweepAreaEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnCheckedListener(OnCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }
}
