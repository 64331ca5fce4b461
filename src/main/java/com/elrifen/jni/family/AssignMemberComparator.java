/*
 * Orders family members for the assign screen, newest createTime first, with the activity's old
 * owner pushed to the end of the list.
 */
package com.elrifen.jni.family;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.FamilyMemberToAssignActivity;

import java.util.Comparator;

public final class AssignMemberComparator implements Comparator<FamilyMember> {
    public final FamilyMemberToAssignActivity activity;

    public AssignMemberComparator(FamilyMemberToAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(FamilyMember lhs, FamilyMember rhs) {
        // The operands are reversed to give descending order, so a member with a later createTime
        // sorts ahead of an earlier one.
        int result = rhs.getCreateTime().compareTo(lhs.getCreateTime());
        boolean isLeftOldOwner = lhs.getId().equals(this.activity.oldOwnerId);
        boolean isRightOldOwner = rhs.getId().equals(this.activity.oldOwnerId);

        if (!isLeftOldOwner && isRightOldOwner) {
            return -1;
        } else if (!isLeftOldOwner || isRightOldOwner) {
            return result;
        } else {
            return 1;
        }
    }
}
