/*
 * Runnable that only hides the family tab's refresh spinner, used by FamilyLoadCallback when a
 * reload fails.
 */
package com.elrifen.jni.family;

public final class StopRefreshRunnable implements Runnable {
    public final FamilyLoadCallback holder;

    public StopRefreshRunnable(FamilyLoadCallback callback) {
        this.holder = callback;
    }

    @Override
    public void run() {
        this.holder.fragment.refreshLayout.setRefreshing(false);
    }
}
