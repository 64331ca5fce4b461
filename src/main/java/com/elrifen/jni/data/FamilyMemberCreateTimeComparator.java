/*
 * Orders FamilyMember objects by createTime in descending order, comparing the second member's
 * time against the first's.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.FamilyMember;

import java.util.Comparator;

public final class FamilyMemberCreateTimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        FamilyMember member1 = (FamilyMember) o1;
        FamilyMember member2 = (FamilyMember) o2;
        return member2.getCreateTime().compareTo(member1.getCreateTime());
    }
}
