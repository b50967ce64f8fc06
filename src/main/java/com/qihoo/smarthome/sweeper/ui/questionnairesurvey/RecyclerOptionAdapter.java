/*
 * Shows single-choice options as radio-button rows, each with a name and a remark.
 * selectedPosition holds the chosen row, and -1 means none. All binding happens in the payload
 * overload: a full bind sets the texts and the radio, and a bind with a payload refreshes only the
 * radio. Tapping an unselected row checks it, asks the old row to rebind so it unchecks, and
 * reports the option to the listener, which must be set before any tap.
 */
package com.qihoo.smarthome.sweeper.ui.questionnairesurvey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.entity.quenstionbean.Options;
import com.qihoo.smarthome.sweeper2.R;

import java.util.List;

public class RecyclerOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Options> mDatas;
    /**
     * Starts at -1 so no row is checked until the first tap.
     */
    private int selectedPosition = -1; // 选中的位置
    private OptionSelectListener onSelectionChangedListener;
    private int maxInputLength = 100;

    public RecyclerOptionAdapter(Context context, List<Options> mDatas) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.mDatas = mDatas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View normalView = LayoutInflater.from(context).inflate(R.layout.fragment_question_item_layout,
                parent, false);
        return new NormalHolder(normalView);
    }


    /**
     * RecyclerView calls the payload overload below, which does the binding, so this version is
     * left empty.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //绑定在带payloads的重载方法中完成
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position, @NonNull List payloads) {
        final NormalHolder normalHolder = (NormalHolder) holder;
        // An empty payload list means a full bind. A non-empty one comes from
        // notifyItemChanged(selectedPosition, 0), and only the radio state needs refreshing.
        if (payloads.isEmpty()) {
            String qName = mDatas.get(position).getName();
            String qRemark = mDatas.get(position).getRemark();
            normalHolder.tv1.setText(qName);
            normalHolder.tv2.setText(qRemark);
            normalHolder.rb.setChecked(selectedPosition == position);
        } else {
            normalHolder.rb.setChecked(selectedPosition == position);
        }


        normalHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with row 1 selected and row 3 tapped, row 3 is checked directly,
                // row 1 is rebound with a payload, and the rebind compares against the new
                // selectedPosition 3, so row 1 unchecks.
                if(selectedPosition != position){
                    normalHolder.rb.setChecked(true);
                    // Update notify the old selected item
                    if(selectedPosition != -1)
                        notifyItemChanged(selectedPosition,0);
                    selectedPosition = position;
                }else{
                    // Tapping the row that is already selected keeps it selected; the choice
                    // cannot be cleared this way.
                    normalHolder.rb.setChecked(true);
                }
                // Both branches have just checked the radio, so the second argument is true here.
                onSelectionChangedListener.onOptionSelected(mDatas.get(position),normalHolder.rb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class NormalHolder extends RecyclerView.ViewHolder{
        public RadioButton rb;
        public TextView  tv1;
        public View layout;
        public View describeLayout;
        public TextView  tv2;
        public TextView number;
        public EditText optionEdit;

        public NormalHolder(View itemView) {
            super(itemView);
            rb =  itemView.findViewById(R.id.item_checkBox);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            describeLayout = itemView.findViewById(R.id.edit_describe);
            optionEdit = itemView.findViewById(R.id.edit_option);
            number = itemView.findViewById(R.id.number);
            layout = itemView.findViewById(R.id.item_ll);
        }
    }

    public void setSelectionListener(OptionSelectListener listener) {
        this.onSelectionChangedListener = listener;
    }

    /**
     * Gets the tapped option and whether its radio is checked.
     */
    public interface OptionSelectListener {
        void onOptionSelected(Options option, Boolean isSelected);
    }
}
