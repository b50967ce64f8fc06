/*
 * Shows multiple-choice options as a list of checkbox rows. The checked state is kept by position
 * outside the views, so recycled rows are checked again correctly when bound. Tapping a row flips
 * its state, updates the checkbox and sends the full list of checked options to the selection
 * listener. setSelectionListener must be called before any row is tapped, because the tap handler
 * calls the listener without a null check.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.entity.quenstionbean.Options;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerMultioptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int selectedPosition = -1;
    private Context context;
    private LayoutInflater inflater;
    private List<Options> mDatas;

    /**
     * Maps an adapter position to its checked flag; a position that was never touched reads as
     * false.
     */
    SparseBooleanArray checkedState = new SparseBooleanArray();
    private boolean isCanChoosed1 = false;

    public RecyclerMultioptionAdapter(Context context, List<Options> mDatas) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.mDatas = mDatas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_question_item_layout_multion,
                parent, false);
        return new NormalHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        NormalHolder normalHolder = (NormalHolder) holder;
        normalHolder.tv1.setText(mDatas.get(position).getName());
        // The checked state comes from checkedState rather than the recycled view, so a reused row
        // never shows another option's check.
        normalHolder.cb.setChecked(isChecked(position));
        // The click handler is set again on each bind and captures this bind's position, which
        // tells the tap which option to flip.
        normalHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChecked(position)) {
                    setChecked(position,false);
                } else{
                    setChecked(position, true);
                }
                normalHolder.cb.setChecked(isChecked(position));
                // Every tap sends a new list built from scratch, so the receiver gets the complete
                // current selection, not just the change.
                onSelectionChangedListener.onSelectionChanged(getCheckedOptions());
            }
        });
    }

    private void setChecked(int position, boolean checked) {
        checkedState.put(position, checked);
    }

    private boolean isChecked(int position) {
        return checkedState.get(position);
    }

    /**
     * Walks the positions in list order; for example, with positions 0 and 2 checked it returns
     * [option0, option2]. When nothing is checked it returns an empty list.
     */
    public ArrayList<Options> getCheckedOptions() {
        ArrayList<Options> checkedItems = new ArrayList<>();
        for(int i = 0 ; i < mDatas.size(); i++) {
            if (isChecked(i)) {
                checkedItems.add(mDatas.get(i));
            }
        }
        return checkedItems;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        public CheckBox cb;
        public TextView tv1;
        private View layout;
        public NormalHolder(View itemView) {
            super(itemView);
            cb =  itemView.findViewById(R.id.item_checkBox);
            tv1 = itemView.findViewById(R.id.tv1);
            layout = itemView.findViewById(R.id.item_ll);
        }
    }


    private MultioptionSelectListener onSelectionChangedListener;

    public void setSelectionListener(MultioptionSelectListener listener){
        this.onSelectionChangedListener = listener;
    }
    /**
     * Gets the full list of checked options after every tap.
     */
    public interface MultioptionSelectListener{
        void onSelectionChanged(ArrayList<Options> selectedEntities);
    }
}
