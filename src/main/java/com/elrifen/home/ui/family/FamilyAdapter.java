/*
 * Fills a RecyclerView with one card per family member, or with a single add-member row when the
 * member list is empty. getItemCount and getItemViewType both depend only on the list size, and
 * onCreateViewHolder and onBindViewHolder map the resulting type 0 or 1 to EmptyHolder or
 * MemberHolder. The list is kept by reference, so whoever changes it must call
 * notifyDataSetChanged. Clicks go out through Listener: the empty row reports an add request, and
 * a member card reports its adapter position.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;

public class FamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FamilyAdapter";

    private Context context;
    /**
     * The same list object the caller passed in; an empty list switches the adapter into its
     * one-row empty mode.
     */
    private List<FamilyMember> members;
    private Listener listener;

    public interface Listener {

        void onAddMemberClick();

        void onMemberClick(int position);
    }

    FamilyAdapter(Context ctx, List<FamilyMember> sources, Listener listener) {
        this.context = ctx;
        this.members = sources;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the add-member row appears: 0 members gives a
        // count of 1, and 3 members give 3.
        if (members.size() == 0) {
            return 1;
        }

        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position and depends only on emptiness, so every row is a member card
        // unless there are no members at all.
        if (members.size() == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // Only an EmptyHolder can carry type 0, because onCreateViewHolder builds one for
            // every type other than 1.
            EmptyHolder emptyHolder = (EmptyHolder)holder;
            emptyHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddMemberClick();
                }
            });
            return;
        }

        FamilyMember member = members.get(position);

        MemberHolder memberHolder = (MemberHolder)holder;
        // The position is kept in the card's tag and read back on click, so the listener gets the
        // position from the most recent bind of this recycled card.
        memberHolder.card.setTag(position);
        memberHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemberClick((Integer) v.getTag());
            }
        });
        memberHolder.avatar.setTextShort(member.getName());
        memberHolder.nameText.setText(member.getName());
        // Shows how many keys pickKeys returns for the key types LogUtil.toKeyType builds from
        // bytes 0 and 4, as plain numbers.
        memberHolder.pinKeyText.setText(String.valueOf(member.pickKeys(LogUtil.toKeyType((byte) 0)).size()));
        memberHolder.fingerprintText.setText(String.valueOf(member.pickKeys(LogUtil.toKeyType((byte) 4)).size()));
        memberHolder.sharedKeyText.setText(String.valueOf(member.getSharedKeys().size()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Placing default before case 1 does not change matching; type 1 still reaches its
            // case, and every other type gets the empty row.
            default:
                View emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.item_family_empty, viewGroup, false);
                holder = new EmptyHolder(emptyView);
                break;
            case 1:
                View memberView = LayoutInflater.from(context)
                        .inflate(R.layout.item_family_member, viewGroup, false);
                holder = new MemberHolder(memberView);
                break;
        }

        return holder;
    }

    /**
     * Holds the add button of the empty row; its click handler is set again on each bind.
     */
    final class EmptyHolder extends RecyclerView.ViewHolder{

        Button addButton;

        EmptyHolder(@NonNull View itemView) {
            super(itemView);

            addButton = itemView.findViewById(R.id.btn_add_member);
        }
    }

    /**
     * Looks up the card's views once so that binding only sets text and listeners.
     */
    final class MemberHolder extends RecyclerView.ViewHolder {

        CardView card;
        AvatarImageView avatar;
        TextView nameText;
        TextView pinKeyText;
        TextView fingerprintText;
        TextView sharedKeyText;

        MemberHolder(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.view_family_member_card);
            avatar = itemView.findViewById(R.id.img_family_member_avator);
            nameText = itemView.findViewById(R.id.txt_family_member_name);
            pinKeyText = itemView.findViewById(R.id.txt_family_member_pin_key);
            fingerprintText = itemView.findViewById(R.id.txt_family_member_fingerprint);
            sharedKeyText = itemView.findViewById(R.id.txt_family_member_shared_key);
        }
    }
}
