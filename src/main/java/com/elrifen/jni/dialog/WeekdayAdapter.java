/*
 * RecyclerView adapter that shows one item for each entry of the selected array. The label comes
 * from Weekday.showMediumName(position), and the activated state and underline reflect that entry.
 * WeekdayClickListener shares the array by reference: it flips entries in place, reports the
 * change and rebinds the list. The item count is the array length, so a seven-entry array gives
 * seven items.
 */
package com.elrifen.jni.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.Weekday;

public final class WeekdayAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Owned by the caller and changed in place by clicks, so the caller's array always shows the
     * current choice.
     */
    public final boolean[] selected;
    public final Listener listener;

    /**
     * The listener must be a SharedKeyScheduleFragment, because WeekdayClickListener casts it to
     * that type.
     */
    public WeekdayAdapter(FragmentActivity context, boolean[] selected, Listener listener) {
        this.context = context;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weekday, viewGroup, false);
        return new WeekdayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WeekdayViewHolder weekdayHolder = (WeekdayViewHolder) holder;
        // The position is stored as the tag so the click listener knows which entry to flip.
        weekdayHolder.itemLayout.setTag(position);
        // A new listener is attached on every bind; each one only reads the tag, so reused views
        // stay correct.
        weekdayHolder.itemLayout.setOnClickListener(new WeekdayClickListener(this));
        weekdayHolder.label.setText(Weekday.showMediumName(position));
        weekdayHolder.label.setActivated(selected[position]);
        // INVISIBLE rather than GONE keeps the underline's space, so labels do not shift when
        // selection changes.
        weekdayHolder.underline.setVisibility(selected[position] ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return selected.length;
    }

    public final class WeekdayViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout itemLayout;
        public final TextView label;
        public final View underline;

        public WeekdayViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.lyt_weekday);
            label = itemView.findViewById(R.id.txt_weekday);
            underline = itemView.findViewById(R.id.view_weekday_underline);
        }
    }

    /**
     * Has no methods; the click listener reaches the fragment through a cast instead.
     */
    public interface Listener {
    }
}
