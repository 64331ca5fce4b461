/*
 * Binds shared keys to rows that show each key's state text, state color and schedule. Each row
 * also gets one action button, chosen by the mode field and, in mode 2, by the key's state. Row,
 * setting and delete taps go to listener objects that hold this adapter and read the row position
 * from the tapped view's tag. A button that becomes visible from GONE plays the click animation
 * first, so rebinding a button that is already visible does not replay it.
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
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.helpers.ApiHolder;

import java.util.List;

public final class SharedKeyAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<SharedKey> keys;
    public SharedKeyListener listener;
    /**
     * The default is 2, which shows the setting or create button depending on key state. 1 and 3
     * show delete, and any other value leaves the buttons untouched.
     */
    public int mode;

    public SharedKeyAdapter(Context context, List keys) {
        this.context = context;
        this.mode = 2;
        this.keys = keys;
        listener = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SharedKeyViewHolder memberKeyHolder = (SharedKeyViewHolder) holder;
        SharedKey key = keys.get(position);
        memberKeyHolder.layout.setTag(position);
        memberKeyHolder.layout.setOnClickListener( new SharedKeyRowClickListener(this));
        memberKeyHolder.stateView.setText(key.showState());
        memberKeyHolder.stateView.setTextColor(key.showStateColor());
        memberKeyHolder.scheduleView.setText(key.showLevelSchedule());
        switch (this.mode) {
            case 2 -> {
                int state = key.getState();
                // For example, a key with state 3 shows only the create button, while state 2
                // shows the setting button tagged with its position.
                if (state == 1 || state == 3) {
                    memberKeyHolder.settingView.setVisibility(View.GONE);
                    // The check reads the visibility left by the view's previous bind, so it must
                    // come before the setVisibility call.
                    if (memberKeyHolder.createView.getVisibility() == View.GONE) {
                        memberKeyHolder.createView.startAnimation(ApiHolder.clickAnimation());
                    }
                    memberKeyHolder.createView.setVisibility(View.VISIBLE);
                } else {
                    if (memberKeyHolder.settingView.getVisibility() == View.GONE) {
                        memberKeyHolder.settingView.startAnimation(ApiHolder.clickAnimation());
                    }
                    memberKeyHolder.settingView.setVisibility(View.VISIBLE);
                    memberKeyHolder.settingView.setTag(position);
                    memberKeyHolder.settingView.setOnClickListener(new SharedKeySettingClickListener(this));
                    memberKeyHolder.createView.setVisibility(View.GONE);
                }
                // Delete stays hidden in mode 2 whatever the state.
                memberKeyHolder.deleteView.setVisibility(View.GONE);
            }
            // modes 1 and 3 both show the delete button
            case 1, 3 -> {
                // Setting and create are both hidden, so a recycled row from mode 2 shows only
                // delete.
                memberKeyHolder.settingView.setVisibility(View.GONE);
                memberKeyHolder.createView.setVisibility(View.GONE);
                if (memberKeyHolder.deleteView.getVisibility() == View.GONE) {
                    memberKeyHolder.deleteView.startAnimation(ApiHolder.clickAnimation());
                }
                memberKeyHolder.deleteView.setVisibility(View.VISIBLE);
                memberKeyHolder.deleteView.setTag(position);
                memberKeyHolder.deleteView.setOnClickListener(new SharedKeyDeleteClickListener(this));
            }
            // Other modes keep whatever the recycled view showed.
            default -> { }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_member_shared_key, parent, false);
        return new SharedKeyViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is read without copying, so changes to it need
        // notifyDataSetChanged to reach the rows.
        return keys.size();
    }

    public final class SharedKeyViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout layout;
        public final TextView stateView, scheduleView;
        public final ImageView settingView, createView, deleteView;

        public SharedKeyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.lyt_member_shared_key);
            stateView = view.findViewById(R.id.txt_member_shared_key_state);
            scheduleView = view.findViewById(R.id.txt_member_shared_key_schedule);
            settingView = view.findViewById(R.id.img_member_shared_key_setting);
            createView = view.findViewById(R.id.img_member_shared_key_create);
            deleteView = view.findViewById(R.id.img_member_shared_key_delete);
        }
    }

    public interface SharedKeyListener {
    }
}
