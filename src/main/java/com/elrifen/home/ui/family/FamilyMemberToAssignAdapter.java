/*
 * Shows family members so one can be picked, with a fixed create row at adapter position 0 and one
 * loading row while members is null. The caller fills the package-private members field and then
 * notifies the adapter. Row p shows members[p - 1], and the listener receives that member index,
 * not the adapter position. In selectable mode each row shows a choice icon, lit for
 * selectedIndex. Otherwise the member whose id equals currentMemberId is covered and marked as
 * assigned, and every other member shows a next arrow. A click updates selectedIndex but does not
 * redraw, so the caller must notify for the lit icon to move.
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
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;

public class FamilyMemberToAssignAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null value shows a loading placeholder.
     */
    List<FamilyMember> members;
    /**
     * Read only in non-selectable mode, to mark the member already holding the assignment.
     */
    private String currentMemberId;
    private boolean selectable;
    /**
     * An index into members, not an adapter position. It starts at 0, so in selectable mode the
     * first member is shown as chosen before any click.
     */
    int selectedIndex;

    public interface AssignListener {

        void onCreateClick();

        void onMemberSelected(int position);
    }

    private AssignListener listener;

    FamilyMemberToAssignAdapter(Context context, String currentMemberId,
                                boolean selectable, AssignListener listener) {
        this.context = context;
        this.currentMemberId = currentMemberId;
        this.members = null;
        this.selectable = selectable;
        this.selectedIndex = 0;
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
        // Types: 0 is the loading row, 1 is the create row, 2 is a member. With 3 members the
        // count is 4, and positions 1 to 3 are type 2.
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
                CreateHolder createHolder = (CreateHolder)holder;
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
                // Moves from adapter position to member index: position 2 becomes members.get(1).
                // The tag and listener use this shifted value.
                --position;
                FamilyMember member = members.get(position);
                AssignMemberHolder assignMemberHolder = (AssignMemberHolder)holder;
                assignMemberHolder.card.setTag(Integer.valueOf(position));
                assignMemberHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the index and reports it, but does not notify the adapter, so
                        // already bound rows keep their old activated state until the caller
                        // refreshes.
                        selectedIndex = ((Integer) v.getTag()).intValue();
                        listener.onMemberSelected(selectedIndex);
                    }
                });
                assignMemberHolder.avatar.setTextShort(member.getName());
                assignMemberHolder.nameText.setText(member.getName());

                // All four views are set on both branches because holders are recycled; a view
                // left unset would keep the state of the row bound before.
                if (selectable) {
                    assignMemberHolder.choiceIcon.setVisibility(View.VISIBLE);
                    // Lights only the row whose member index equals selectedIndex.
                    assignMemberHolder.choiceIcon.setActivated(selectedIndex == position);
                    assignMemberHolder.nextIcon.setVisibility(View.GONE);
                    assignMemberHolder.assignedText.setVisibility(View.GONE);
                    assignMemberHolder.coverLayout.setVisibility(View.GONE);
                } else {
                    assignMemberHolder.choiceIcon.setVisibility(View.GONE);
                    // getId() must not be null here. A null currentMemberId matches no member,
                    // since equals(null) is false.
                    if (member.getId().equals(currentMemberId)) {
                        assignMemberHolder.nextIcon.setVisibility(View.GONE);
                        assignMemberHolder.assignedText.setVisibility(View.VISIBLE);
                        assignMemberHolder.coverLayout.setVisibility(View.VISIBLE);
                    } else {
                        assignMemberHolder.nextIcon.setVisibility(View.VISIBLE);
                        assignMemberHolder.assignedText.setVisibility(View.GONE);
                        assignMemberHolder.coverLayout.setVisibility(View.GONE);
                    }
                }
            }
            break;
            // The loading row (type 0) has nothing to bind.
            default:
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
                holder = new AssignMemberHolder(assignMemberView);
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

    final class AssignMemberHolder extends BaseMemberHolder {

        TextView keyStatusText;
        ImageView choiceIcon;
        ImageView nextIcon;
        TextView assignedText;
        ConstraintLayout coverLayout;

        AssignMemberHolder(@NonNull View itemView) {
            super(itemView);

            keyStatusText = (TextView)itemView.findViewById(R.id.txt_family_member_key_status);
            // Hidden at creation and never shown again, because assignment shows no key status.
            keyStatusText.setVisibility(View.GONE);
            choiceIcon = (ImageView)itemView.findViewById(R.id.img_family_member_choice);
            nextIcon = (ImageView)itemView.findViewById(R.id.img_family_member_next);
            assignedText = (TextView)itemView.findViewById(R.id.txt_family_member_assigned);
            coverLayout = (ConstraintLayout)itemView.findViewById(R.id.lyt_family_member_cover);
        }
    }
}
