/*
 * RecyclerView adapter that shows one toggleable weekday for each entry of a boolean array. It
 * keeps the caller's array itself rather than a copy. A tap flips the entry in place, passes that
 * same array to the listener and rebinds every item, and each item's title activation and
 * underline mirror its entry.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.Weekday;

/**
 * 选择weekday
 */
public class WeekdaysChoiceAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * The item count equals this array's length, and index i is labelled with
     * Weekday.showMediumName(i).
     */
    public boolean[] selected;
    OnSelectionChangedListener listener;

    public WeekdaysChoiceAdapter(Context context, boolean[] selected, OnSelectionChangedListener listener) {
        this.context = context;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return selected.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        WeekdayViewHolder viewHolder = (WeekdayViewHolder) holder;
        // The click handler reads the index back from this tag on the clicked view.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Because the flip happens in place, both the listener and the caller's own
                // reference see the updated array.
                selected[(Integer) v.getTag()] = !selected[(Integer) v.getTag()];
                listener.onSelectionChanged(selected);
                notifyDataSetChanged();
            }
        });
        viewHolder.titleView.setText(Weekday.showMediumName(position));
        // A selected day gets an activated title and a visible underline. An unselected day's
        // underline is made invisible, so it keeps its space and the row does not shift.
        viewHolder.titleView.setActivated(selected[position]);
        viewHolder.underlineView.setVisibility(selected[position] ? View.VISIBLE : View.INVISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 使用自己定义的item布局，注意第三个参数
        View view = inflater.inflate(R.layout.item_weekday, parent, false);
        return new WeekdayViewHolder(view);
    }

    final class WeekdayViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout itemLayout;
        TextView titleView;
        View underlineView;

        WeekdayViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.lyt_weekday);
            titleView = (TextView) itemView.findViewById(R.id.txt_weekday);
            underlineView = itemView.findViewById(R.id.view_weekday_underline);
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean[] selection);
    }
}
