/*
 * Result callback for a family member reload started by the family tab. Both outcomes stop the
 * tab's refresh spinner on the UI thread, and only success also redraws the list.
 */
package com.elrifen.jni.family;

import com.elrifen.jni.async.ResultCallback;

public final class FamilyLoadCallback implements ResultCallback<Object, String> {
    public final FamilyTabFragment fragment;

    public FamilyLoadCallback(FamilyTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object unused) {
        // A fragment that is no longer attached has no activity to post to, so the result is
        // dropped.
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FamilyLoadCallback.this.fragment.adapter.notifyDataSetChanged();
                FamilyLoadCallback.this.fragment.refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onFail(String unused) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(new StopRefreshRunnable(this));
    }
}
