/*
 * Lists family members for sharing the key of one lock, with the same loading, create and member
 * rows as the assign list. Each member row looks up that member's shared key for lockId and shows
 * its state text and colour, and the state also decides what a tap does. A tap with no key opens
 * InvitationCreateActivity for the lock and member, state 0 opens the existing key, states 1 and 3
 * show the loading view and ask deviceShareApi to reshare it, and other states do nothing. The
 * host must be a FamilyMemberToShareActivity, as the empty ShareMemberListener is cast to it.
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
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.sharedkey.InvitationCreateActivity;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.family.ShareKeyCallback;
import com.elrifen.jni.helpers.ApiHolder;

import java.util.List;

public final class ShareMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final ShareMemberListener listener;
    /**
     * Finds each member's shared key at bind time; a tap uses the activity's lockId instead, so
     * both must name the same lock for the shown status and the action to match.
     */
    public final String lockId;
    public final Context context;
    /**
     * null means still loading; ShareCallback sets it to the activity's list, which a tap indexes
     * directly.
     */
    public List<FamilyMember> members = null;

    public ShareMemberAdapter(Context context, String lockId, ShareMemberListener listener)
    {
        this.context = context;
        this.lockId = lockId;
        this.listener = listener;
    }


    @Override
    public int getItemCount()
    {
        // Example: two members give three rows, the create row plus positions 1 and 2 for members
        // 0 and 1.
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
        switch (viewType)
        {
            case 1:
                holder = new ShareCreateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_member_create, parent, false));
                break;
            case 2:
                holder = new ShareMemberViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_member_simple, parent, false));
                break;
            default:
                holder = new ShareEmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_empty_loading, parent, false));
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
            ShareCreateViewHolder member = (ShareCreateViewHolder)holder;
            member.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 10010 and SimpleCreate match the assign list's create row; the
                    // cast throws if the listener is not a FamilyMemberToShareActivity.
                    ComponentActivity activity = (FamilyMemberToShareActivity) listener;
                    Intent intent = new Intent(activity, MemberCreateActivity.class);
                    intent.putExtra("SimpleCreate", true);
                    activity.startActivityForResult(intent, 10010);
                }
            });
            member.avatar.setTextShort(null);
        }
        else if (type == 2)
        {
            int realIndex = (position - 1);
            FamilyMember member = members.get(realIndex);
            ShareMemberViewHolder userholder = (ShareMemberViewHolder) holder;
            // The card tag is the member index, and the click handler applies it to
            // activity.members, so that list must hold members in the same order as this adapter's
            // list.
            userholder.card.setTag(realIndex);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedIndex = (Integer) v.getTag();
                    FamilyMemberToShareActivity activity = (FamilyMemberToShareActivity) ShareMemberAdapter.this.listener;
                    FamilyMember clicked = activity.members.get(clickedIndex);
                    SharedKey key = clicked.pickSharedKeyWithDID(activity.lockId);
                    if (key == null) {
                        Intent intent = new Intent(activity, InvitationCreateActivity.class);
                        intent.putExtra("LockID", activity.lockId);
                        intent.putExtra("PersonId", clicked.getId());
                        activity.startActivityForResult(intent, 10005);
                    } else {
                        int state = key.getState();
                        // States 1 and 3 lead to a reshare; state 2 and any state other than 0, 1
                        // or 3 get no action.
                        if (state == 0) {
                            ApiHolder.openSharedKey(activity, key);
                        } else if (state == 1 || state == 3) {
                            activity.loading.show();
                            // The loading view is shown before the asynchronous reshare call,
                            // which receives the key id and the member id.
                            ApiHolder.deviceShareApi.reshareKey(key.getKid(), clicked.getId(), new ShareKeyCallback(activity));
                        }
                    }
                }
            };
            userholder.card.setOnClickListener(listener);
            String avator = member.getName();
            userholder.avatar.setTextShort(avator);
            userholder.nameText.setText(member.getName());
            // The arrow is shown and the cover hidden on every bind first, so a recycled row from
            // a state-2 member is reset before the key check.
            userholder.nextIcon.setVisibility(View.VISIBLE);
            userholder.coverLayout.setVisibility(View.GONE);

            // The row status comes from a key looked up with the lock id, as a tap looks it up.
            SharedKey sharedKey = member.pickSharedKeyWithDID(this.lockId);
            if (sharedKey == null)
            {
                // With no key for this lock the status is hidden and the arrow stays, since a tap
                // will start an invitation.
                userholder.statusText.setVisibility(View.GONE);
            }
            else
            {
                userholder.statusText.setText(sharedKey.showState());
                userholder.statusText.setTextColor(sharedKey.showStateColor());
                userholder.statusText.setVisibility(View.VISIBLE);

                // State 2 swaps the arrow for the cover, matching the tap handler, which does
                // nothing for that state.
                if (sharedKey.getState() == 2) {
                    userholder.nextIcon.setVisibility(View.GONE);
                    userholder.coverLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shared by the create and member rows, which use the same card, avatar and name view ids.
     */
    public class ShareBaseViewHolder extends RecyclerView.ViewHolder
    {
        public final CardView card;
        public final AvatarImageView avatar;
        public final TextView nameText;

        public ShareBaseViewHolder(View itemView)
        {
            super(itemView);
            this.card = itemView.findViewById(R.id.view_family_member_card);
            this.avatar = itemView.findViewById(R.id.img_family_member_avator);
            this.nameText = itemView.findViewById(R.id.txt_family_member_name);
        }
    }

    public final class ShareCreateViewHolder extends ShareBaseViewHolder
    {
        protected ShareCreateViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public final class ShareEmptyViewHolder extends RecyclerView.ViewHolder
    {
        protected ShareEmptyViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Uses the same simple member layout as the assign list but keeps the key status text and
     * hides the choice mark and assigned label once.
     */
    public final class ShareMemberViewHolder extends ShareBaseViewHolder
    {
        public final TextView statusText;
        public final ImageView nextIcon;
        public final ConstraintLayout coverLayout;

        public ShareMemberViewHolder(View itemView)
        {
            super(itemView);
            this.statusText = itemView.findViewById(R.id.txt_family_member_key_status);
            ImageView choiceIcon = itemView.findViewById(R.id.img_family_member_choice);
            this.nextIcon = itemView.findViewById(R.id.img_family_member_next);
            TextView assignedText = itemView.findViewById(R.id.txt_family_member_assigned);
            this.coverLayout = itemView.findViewById(R.id.lyt_family_member_cover);
            choiceIcon.setVisibility(View.GONE);
            assignedText.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods; the adapter casts it to FamilyMemberToShareActivity.
     */
    public interface ShareMemberListener
    {
    }
}
