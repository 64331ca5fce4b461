/*
 * Lists family members for sharing with the device given by deviceId, with a fixed create row at
 * adapter position 0 and one loading row while members is null. The caller fills the
 * package-private members field and then notifies the adapter. Each member row shows the state of
 * that member's shared key for the device, found through pickSharedKeyWithDID. A key whose state
 * is 2 covers the row and hides its arrow. The listener receives the member index, which is the
 * adapter position minus one; there is no selection state here.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;

public class FamilyMemberToShareAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null value shows a loading placeholder.
     */
    List<FamilyMember> members;
    /**
     * Passed to pickSharedKeyWithDID on every bind to find each member's key for this device.
     */
    private String deviceId;

    public interface ShareListener {

        void onCreateClick();

        void onMemberSelected(int position);
    }

    private ShareListener listener;

    FamilyMemberToShareAdapter(Context context, String deviceId, ShareListener listener) {
        this.context = context;
        this.deviceId = deviceId;
        this.members = null;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (members == null) {
            // Placeholder for loading...
            return 1;
        }

        // The first item is for creating a new member.
        return members.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types: 0 is the loading row, 1 is the create row, 2 is a member. For example, 2 members
        // give a count of 3, and positions 1 and 2 are type 2.
        if (members == null) {
            // Placeholder for loading...
            return 0;
        }

        if (position == 0) {
            return 1;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                CreateHolder createHolder = (CreateHolder) holder;
                createHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCreateClick();
                    }
                });
                createHolder.avatar.setTextShort(null);
            }
            break;
            case 2: {
                // Adapter position 1 maps to members.get(0); this index is what the tag stores and
                // the listener receives.
                final int realPosition = position - 1;
                FamilyMember member = members.get(realPosition);
                ShareMemberHolder assignMemberHolder = (ShareMemberHolder) holder;
                assignMemberHolder.card.setTag(Integer.valueOf(realPosition));
                assignMemberHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the index from the tag, so a recycled card reports the member it
                        // was last bound to.
                        listener.onMemberSelected((Integer) v.getTag());
                    }
                });
                assignMemberHolder.avatar.setTextShort(member.getName());
                assignMemberHolder.nameText.setText(member.getName());
                // Arrow and cover are reset on every bind before the key check, so a recycled
                // holder does not keep the covered look of a state-2 row.
                assignMemberHolder.nextIcon.setVisibility(View.VISIBLE);
                assignMemberHolder.coverLayout.setVisibility(View.GONE);

                SharedKey sharedKey = member.pickSharedKeyWithDID(deviceId);
                if (sharedKey != null) {
                    assignMemberHolder.keyStatusText.setText(sharedKey.showState());
                    assignMemberHolder.keyStatusText.setTextColor(sharedKey.showStateColor());
                    assignMemberHolder.keyStatusText.setVisibility(View.VISIBLE);
                    // Only a state of 2 hides the arrow and shows the cover; other states keep the
                    // defaults set above.
                    if (sharedKey.getState() == 2) {
                        assignMemberHolder.nextIcon.setVisibility(View.GONE);
                        assignMemberHolder.coverLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Members without a key for this device show no status but keep their arrow.
                    assignMemberHolder.keyStatusText.setVisibility(View.GONE);
                }
            }
                break;
            default:
                // The loading row (type 0) has nothing to bind.
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                View createView = LayoutInflater.from(context)
                        .inflate(R.layout.item_family_member_create, viewGroup, false);
                holder = new CreateHolder(createView);
            }
            break;
            case 2: {
                View assignMemberView = LayoutInflater.from(context)
                        .inflate(R.layout.item_family_member_simple, viewGroup, false);
                holder = new ShareMemberHolder(assignMemberView);
            }
            break;
            // Type 0 and any unknown type get the loading row.
            default:
                View emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.item_empty_loading, viewGroup, false);
                holder = new LoadingHolder(emptyView);
                break;
        }

        return holder;
    }

    /**
     * Shared by the create and member rows, so both layouts must contain these three view ids.
     */
    class BaseMemberHolder extends RecyclerView.ViewHolder  {

        CardView card;
        AvatarImageView avatar;
        TextView nameText;

        BaseMemberHolder(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.view_family_member_card);
            avatar = itemView.findViewById(R.id.img_family_member_avator);
            nameText = itemView.findViewById(R.id.txt_family_member_name);
        }
    }

    /**
     * The loading row has no views to look up.
     */
    final class LoadingHolder extends RecyclerView.ViewHolder {

        LoadingHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    final class CreateHolder extends BaseMemberHolder {

        CreateHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Reuses the assign layout. The views this screen does not use are hidden once here, and
     * binding never shows them again.
     */
    final class ShareMemberHolder extends BaseMemberHolder {

        TextView keyStatusText;
        ImageView choiceIcon;
        ImageView nextIcon;
        TextView assignedText;
        ConstraintLayout coverLayout;

        ShareMemberHolder(@NonNull View itemView) {
            super(itemView);

            keyStatusText = itemView.findViewById(R.id.txt_family_member_key_status);
            choiceIcon = itemView.findViewById(R.id.img_family_member_choice);
            // Hidden at creation because this list has no selection; onBindViewHolder never
            // changes it.
            choiceIcon.setVisibility(View.GONE);

            nextIcon = itemView.findViewById(R.id.img_family_member_next);
            assignedText = itemView.findViewById(R.id.txt_family_member_assigned);
            // Always hidden here; whether a row is taken is shown by the key status text and the
            // cover instead.
            assignedText.setVisibility(View.GONE);

            coverLayout = itemView.findViewById(R.id.lyt_family_member_cover);
        }
    }
}
