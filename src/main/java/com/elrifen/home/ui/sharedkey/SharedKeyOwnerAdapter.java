/*
 * Binds each owner of a shared key ownership to a list row showing an avatar, name, key state text
 * and color, masked account and schedule text. Both the row count and the row data are read from
 * ownership.getOwners(). Each bind tags the row layout and its menu icon with the row position and
 * attaches new click listeners. Those listeners later read the tag to look the owner up again.
 */
package com.elrifen.home.ui.sharedkey;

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
import com.elrifen.home.model.SharedKeyOwner;
import com.elrifen.home.model.SharedKeyOwnership;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.util.AppUtils;

public final class SharedKeyOwnerAdapter extends RecyclerView.Adapter {
    public interface OwnerAdapterListener {
    }

    public final Context context;
    public final SharedKeyOwnership ownership;
    /**
     * The interface declares no methods. The stored object is later cast to SharedKeysActivity by
     * OwnerMenuClickListener, so passing any other implementation makes a menu tap throw
     * ClassCastException.
     */
    public final OwnerAdapterListener listener;

    public SharedKeyOwnerAdapter(Context arg1, SharedKeyOwnership arg2, OwnerAdapterListener arg3) {
        super();
        this.context = arg1;
        this.ownership = arg2;
        this.listener = arg3;
    }

    /**
     * The count is taken from the current owner list, so changes to the ownership's owners need an
     * adapter notification before the rows match them.
     */
    public int getItemCount() {
        return this.ownership.getOwners().size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_shared_key_owner, view, false);
        return new OwnerViewHolder(itemView);
    }

    /**
     * The tags store the position at bind time. If owners are inserted or removed without
     * rebinding, a tapped row reads a stale index into getOwners().
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.ViewHolder viewHolder = holder;
        Object owner = this.ownership.getOwners().get(position);
        SharedKey sharedKey = ((SharedKeyOwner)owner).getSharedKey();
        ((OwnerViewHolder)viewHolder).layout.setTag(Integer.valueOf(position));
        ((OwnerViewHolder)viewHolder).layout.setOnClickListener(new OwnerItemClickListener(this));
        ((OwnerViewHolder)viewHolder).avatarView.setTextShort(((SharedKeyOwner)owner).getName());
        ((OwnerViewHolder)viewHolder).nameView.setText(((SharedKeyOwner)owner).getName());
        ((OwnerViewHolder)viewHolder).stateView.setText(sharedKey.showState());
        ((OwnerViewHolder)viewHolder).stateView.setTextColor(sharedKey.showStateColor());
        ((OwnerViewHolder)viewHolder).accountView.setText(AppUtils.getString(R.string.shared_key_owner_account_tmpl, sharedKey.getMaskUserAccount()));
        ((OwnerViewHolder)viewHolder).scheduleView.setText(sharedKey.showLevelSchedule());
        ((OwnerViewHolder)viewHolder).menuView.setTag(Integer.valueOf(position));
        ((OwnerViewHolder)viewHolder).menuView.setOnClickListener(new OwnerMenuClickListener(this));
    }

    public final class OwnerViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout layout;
        public final AvatarImageView avatarView;
        public final TextView nameView;
        public final TextView stateView;
        public final TextView accountView;
        public final TextView scheduleView;
        public final ImageView menuView;

        /**
         * Each child is looked up once here, so binding only sets values. The casts require the
         * layout ids to name views of these exact types.
         */
        public OwnerViewHolder(View view) {
            super(view);
            this.layout = ((ConstraintLayout)view.findViewById(R.id.lyt_shared_key_owner));
            this.avatarView = ((AvatarImageView)view.findViewById(R.id.img_shared_key_owner_avator));
            this.nameView = ((TextView)view.findViewById(R.id.txt_shared_key_owner_name));
            this.stateView = ((TextView)view.findViewById(R.id.txt_shared_key_state));
            this.accountView = ((TextView)view.findViewById(R.id.txt_shared_key_owner_account));
            this.scheduleView = ((TextView)view.findViewById(R.id.txt_shared_key_schedule));
            this.menuView = ((ImageView)view.findViewById(R.id.img_shared_key_menu));
        }
    }
}
