/*
 * Orders members on the share screen newest createTime first, placing those who already received a
 * shared key from the activity's lockId last.
 */
package com.elrifen.jni.family;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;

import java.util.Comparator;

public final class ShareMemberComparator implements Comparator<FamilyMember> {
    public final FamilyMemberToShareActivity activity;

    public ShareMemberComparator(FamilyMemberToShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(FamilyMember member1, FamilyMember member2) {
        int result = member2.getCreateTime().compareTo(member1.getCreateTime());
        boolean isLeftInvitor = member1.isSharedKeyFromLockReceived(this.activity.lockId);
        boolean isRightInvitor = member2.isSharedKeyFromLockReceived(this.activity.lockId);

        // For example, if only member2 has received from the lock, -1 puts member1 first; if both
        // or neither have, creation time decides.
        if (!isLeftInvitor && isRightInvitor) {
            return -1;
        } else if (!isLeftInvitor || isRightInvitor) {
            return result;
        } else {
            return 1;
        }
    }
}
