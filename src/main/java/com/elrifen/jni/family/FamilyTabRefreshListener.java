/*
 * Swipe-to-refresh listener for the family tab that requests the member list again; the swipe
 * gesture shows the spinner itself and FamilyLoadCallback turns it off.
 */
package com.elrifen.jni.family;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.jni.data.DeviceManagerFacade;

public final class FamilyTabRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FamilyTabFragment fragment;

    public FamilyTabRefreshListener(FamilyTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        DeviceManagerFacade.getInstance().requestFamilyMembers(new FamilyLoadCallback(this.fragment));
    }
}
