/*
 * Feeds the family tab's RecyclerView from the member list it is given. An empty list still yields
 * one row, a placeholder whose button opens member creation; otherwise each row is a card showing
 * the member's name and key counts. Clicks on either row type go back through the listener, cast
 * to FamilyTabFragment, which starts the next activity. getItemCount, getItemViewType and
 * onCreateViewHolder must agree that type 0 is the placeholder and type 1 is a member card.
 */
package com.elrifen.jni.family;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.MemberCreateActivity;
import com.elrifen.home.ui.family.MemberProfileActivity;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.data.DeviceManagerFacade;

import java.util.List;

public final class FamilyMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * The constructor stores the passed list itself, so changes made to that list show after
     * notifyDataSetChanged.
     */
    public final List<FamilyMember> members;
    /**
     * It is only used by casting it to FamilyTabFragment in the click handlers, so any other
     * implementation would throw ClassCastException on a tap.
     */
    public final OnMemberClickListener listener;

    public FamilyMemberAdapter(FragmentActivity context, List<FamilyMember> members, OnMemberClickListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero members still give one row so the placeholder can show; for example 0 members give
        // 1 row and 3 members give 3.
        return (members.size() == 0) ? 1 : members.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // The type depends on the list alone, not the position, so either every row is the
        // placeholder or every row is a member.
        return (members.size() == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int viewType = getItemViewType(pos);

        if (viewType == 0) {
            EmptyViewHolder h = (EmptyViewHolder) holder;
            h.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = (FamilyTabFragment) listener;
                    fragment.startActivity(new Intent(fragment.getActivity(), MemberCreateActivity.class));
                }
            });
        } else {
            final FamilyMember mb = members.get(pos);
            MemberViewHolder h = (MemberViewHolder) holder;

            // The position goes on the card's tag and is read back in the click handler from the
            // tapped view.
            h.card.setTag(Integer.valueOf(pos));
            View.OnClickListener cardClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();
                    FamilyTabFragment fragment = (FamilyTabFragment) listener;
                    // Taps are ignored while the member list is refreshing
                    if (!fragment.refreshLayout.isRefreshing()) {
                        // The member is looked up in the facade's list at tap time by the tagged
                        // index, rather than taken from mb captured at bind time.
                        FamilyMember member = (FamilyMember) DeviceManagerFacade.getInstance().getFamilyMembers().get(index);
                        Intent intent = new Intent(fragment.getActivity(), MemberProfileActivity.class);
                        intent.putExtra("PersonID", member.getId());
                        fragment.startActivity(intent);
                    }
                }
            };
            h.card.setOnClickListener(cardClickListener);

            String name = mb.getName();
            h.avatar.setTextShort(name);
            h.nameText.setText(mb.getName());
            // The counts come from pickKeys with codes 0, 4 and 3 for the pin, fingerprint and
            // access card fields, and from the shared key list size for the last field.
            h.pinKeysText.setText(String.valueOf(mb.pickKeys(0).size()));
            h.fingerprintText.setText(String.valueOf(mb.pickKeys(4).size()));
            h.accessCardText.setText(String.valueOf(mb.pickKeys(3).size()));
            h.sharedKeysText.setText(String.valueOf(mb.getSharedKeys().size()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Object o;

        // Any type other than 1 builds the placeholder holder, which matches type 0 from
        // getItemViewType.
        if (type != 1) {
            o = new EmptyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_family_empty, parent, false));
        } else {
            o = new MemberViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_family_member, parent, false));
        }
        return (RecyclerView.ViewHolder) o;
    }

    /**
     * Marker interface with no methods; the adapter treats its listener as a FamilyTabFragment.
     */
    public interface OnMemberClickListener {
    }

    /**
     * Holder for the placeholder row; its button gets a fresh click listener in onBindViewHolder
     * on every bind.
     */
    public final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public final Button addButton;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            this.addButton = itemView.findViewById(R.id.btn_add_member);
        }
    }

    /**
     * Holder for a member card that caches the card, the avatar and five text views, so binding
     * needs no further view lookups.
     */
    public final class MemberViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final AvatarImageView avatar;
        public final TextView nameText;
        public final TextView pinKeysText;
        public final TextView fingerprintText;
        public final TextView accessCardText;
        public final TextView sharedKeysText;

        public MemberViewHolder(View v) {
            super(v);
            this.card = v.findViewById(R.id.view_family_member_card);
            this.avatar = v.findViewById(R.id.img_family_member_avator);
            this.nameText = v.findViewById(R.id.txt_family_member_name);
            this.pinKeysText = v.findViewById(R.id.txt_family_member_pin_key);
            this.fingerprintText = v.findViewById(R.id.txt_family_member_fingerprint);
            this.accessCardText = v.findViewById(R.id.txt_family_member_access_card);
            this.sharedKeysText = v.findViewById(R.id.txt_family_member_shared_key);
        }
    }
}
