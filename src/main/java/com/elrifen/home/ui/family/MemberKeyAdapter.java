/*
 * Binds a list of family keys to rows that show each key's name and schedule, plus a timer or an
 * unassign button chosen by the mode field. Each bind stores the row position as a view tag and
 * attaches new click listeners that hold this adapter. Those listeners read the tag back and reach
 * the listener field, which is public and starts as null.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.FamilyKey;

import java.util.List;

public final class MemberKeyAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<FamilyKey> keys;
    public MemberKeyListener listener;
    public final DeviceType deviceType;
    /**
     * Selects which action button the rows show. 2 is the constructor's default and shows the
     * timer, 1 and 3 show unassign, and any other value changes neither button.
     */
    public int mode;

    public MemberKeyAdapter(Context context, List keys, DeviceType deviceType) {
        this.context = context;
        this.mode = 2;
        this.keys = keys;
        this.deviceType = deviceType;
        listener = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberKeyViewHolder memberKeyHolder = (MemberKeyViewHolder) holder;
        FamilyKey key = keys.get(position);
        // The tag lets the click listener recover which row was tapped.
        memberKeyHolder.layout.setTag(position);
        memberKeyHolder.layout.setOnClickListener( new CreateClickListener(this));
        memberKeyHolder.titleView.setText(key.printName());
        memberKeyHolder.scheduleView.setText(key.showSchedule());
        // Modes 1 to 3 set both buttons on every bind, because recycled views keep the visibility
        // of their previous row.
        switch (this.mode) {
            case 2 -> {
                memberKeyHolder.timerView.setTag(position);
                memberKeyHolder.timerView.setOnClickListener( new SectionActionClickListener(this));
                // The timer button is hidden when the device type is WIFI_LOCK and is shown for
                // any other type.
                memberKeyHolder.timerView.setVisibility(this.deviceType == DeviceType.WIFI_LOCK ? View.GONE : View.VISIBLE);
                memberKeyHolder.unassignView.setVisibility(View.GONE);
            }
            // modes 1 and 3 both show the unassign button
            case 1, 3 -> {
                memberKeyHolder.timerView.setVisibility(View.GONE);
                memberKeyHolder.unassignView.setVisibility(View.VISIBLE);
                memberKeyHolder.unassignView.setTag(position);
                memberKeyHolder.unassignView.setOnClickListener( new SectionAuthClickListener(this));
            }
            // Any other mode leaves both buttons as the recycled view had them.
            default -> { }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_member_key, parent, false);
        return new MemberKeyViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor, which is held by reference, so
        // callers that change it must call notifyDataSetChanged.
        return keys.size();
    }

    public final class MemberKeyViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout layout;
        public final TextView titleView, scheduleView;
        public final ImageView timerView, unassignView;

        public MemberKeyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.lyt_member_key);
            titleView = view.findViewById(R.id.txt_member_key_title);
            scheduleView = view.findViewById(R.id.txt_member_key_schedule);
            timerView = view.findViewById(R.id.img_member_key_timer);
            unassignView = view.findViewById(R.id.img_member_key_unassign);
        }
    }

    public interface MemberKeyListener {
    }
}
