/*
 * Lists family members for choosing one, with a create-member row first and a single loading row
 * while the list is null. Row positions are shifted by one, so position p shows members.get(p -
 * 1), and that member index, not the position, is stored as the card's tag and as
 * selectedPosition. Taps go straight to the host, which must be a FamilyMemberToAssignActivity
 * because the empty MemberSelectListener is cast to it. The create row starts
 * MemberCreateActivity, and a member row either redraws the activity's adapter while guiding or
 * calls selectMember.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;

public final class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final MemberSelectListener listener;
    public final String currentUserId;
    public final Context context;

    public final boolean simpleMode;

    /**
     * null means still loading and gives one loading row; an empty list gives only the create row.
     */
    public List<FamilyMember> members = null;

    /**
     * An index into members, not an adapter position; it starts at the first member and is changed
     * only by a tap on a member card.
     */
    public int selectedPosition = 0;

    public MemberListAdapter(Context context, String currentUserId, boolean simpleMode, MemberSelectListener listener)
    {
        this.context = context;
        this.currentUserId = currentUserId;
        this.simpleMode = simpleMode;
        this.listener = listener;
    }


    @Override
    public int getItemCount()
    {
        // Example: three members give four rows, with positions 1 to 3 showing members 0 to 2.
        return members != null ? 1 + members.size() : 1;
    }

    // 0: still loading, 1: the "create member" row at the top, 2: a member row
    @Override
    public int getItemViewType(int position)
    {
        return members == null ? 0 : (position == 0 ? 1 : 2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // Any view type other than 1 or 2 gets the loading layout, matching type 0.
        switch (viewType)
        {
            case 1:
                holder = new CreateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_member_create, parent, false));
                break;
            case 2:
                holder = new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_member_simple, parent, false));
                break;
            default:
                holder = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_empty_loading, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        int type = getItemViewType(position);
        if (type == 1)
        {
            CreateViewHolder member = (CreateViewHolder)holder;
            member.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MemberCreateActivity is started with the SimpleCreate extra and request code
                    // 10010; the cast throws if the listener is not a
                    // FamilyMemberToAssignActivity.
                    ComponentActivity activity = (FamilyMemberToAssignActivity) listener;
                    Intent intent = new Intent(activity, MemberCreateActivity.class);
                    intent.putExtra("SimpleCreate", true);
                    activity.startActivityForResult(intent, 10010);
                }
            });
            member.avatar.setTextShort(null);
        }
        else if (type == 2)
        {
            int realindex = position - 1;
            FamilyMember member = members.get(realindex);
            MemberViewHolder userholder = (MemberViewHolder) holder;
            // Storing the member index on the card lets one click handler read the row it was
            // bound to at tap time.
            userholder.card.setTag(realindex);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int realIndex1 = (Integer)v.getTag();
                    // selectedPosition is set before either branch, so both the guiding redraw and
                    // selectMember see the tapped index.
                    selectedPosition = realIndex1;
                    FamilyMemberToAssignActivity activity = (FamilyMemberToAssignActivity) MemberListAdapter.this.listener;
                    if (activity.guiding) {
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        activity.selectMember(selectedPosition);
                    }
                }
            };
            userholder.card.setOnClickListener(listener);
            String avator = member.getName();
            userholder.avatar.setTextShort(avator);
            userholder.nameText.setText(member.getName());
            if (simpleMode)
            {
                userholder.choiceIcon.setVisibility(View.VISIBLE);
                // Only the row whose member index equals selectedPosition is activated; every bind
                // sets the state, so a recycled row does not keep a stale mark.
                userholder.choiceIcon.setActivated(this.selectedPosition == realindex);
                userholder.nextIcon.setVisibility(View.GONE);
                userholder.assignedText.setVisibility(View.GONE);
                userholder.coverLayout.setVisibility(View.GONE);
            }
            else
            {
                userholder.choiceIcon.setVisibility(View.GONE);
                // The member whose id equals currentUserId gets the assigned label and cover and
                // no next arrow; every other member shows only the arrow.
                boolean noMember = member.getId().equals(currentUserId);
                if (noMember)
                {
                    userholder.nextIcon.setVisibility(View.GONE);
                    userholder.assignedText.setVisibility(View.VISIBLE);
                    userholder.coverLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    userholder.nextIcon.setVisibility(View.VISIBLE);
                    userholder.assignedText.setVisibility(View.GONE);
                    userholder.coverLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared by the create and member rows, which use the same card, avatar and name view ids.
     */
    public class BaseMemberViewHolder extends RecyclerView.ViewHolder
    {
        public final CardView card;
        public final AvatarImageView avatar;
        public final TextView nameText;

        public BaseMemberViewHolder(View itemView)
        {
            super(itemView);
            this.card = itemView.findViewById(R.id.view_family_member_card);
            this.avatar = itemView.findViewById(R.id.img_family_member_avator);
            this.nameText = itemView.findViewById(R.id.txt_family_member_name);
        }
    }

    public final class CreateViewHolder extends BaseMemberViewHolder
    {
        protected CreateViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holds the loading row, which needs no binding.
     */
    public final class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        protected EmptyViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * The key status text in the shared member layout is hidden once here, since this list never
     * shows it.
     */
    public final class MemberViewHolder extends BaseMemberViewHolder
    {
        public final ImageView choiceIcon;
        public final ImageView nextIcon;
        public final TextView assignedText;
        public final ConstraintLayout coverLayout;

        public MemberViewHolder(View itemView)
        {
            super(itemView);
            TextView txtKeyStatus = itemView.findViewById(R.id.txt_family_member_key_status);
            choiceIcon = itemView.findViewById(R.id.img_family_member_choice);
            nextIcon = itemView.findViewById(R.id.img_family_member_next);
            assignedText = itemView.findViewById(R.id.txt_family_member_assigned);
            coverLayout = itemView.findViewById(R.id.lyt_family_member_cover);
            txtKeyStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods; the adapter casts it to FamilyMemberToAssignActivity, so only that
     * activity works as the listener.
     */
    public interface MemberSelectListener
    {
    }
}
