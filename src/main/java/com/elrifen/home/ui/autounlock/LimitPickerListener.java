/*
 * Turns a picker selection into minutes, stores it in the fragment, refreshes the limit text and
 * notifies the host listener.
 */
package com.elrifen.home.ui.autounlock;

import com.elrifen.home.R;
import com.elrifen.jni.picker.OnPickedListener;
import com.elrifen.jni.util.AppUtils;

public final class LimitPickerListener implements OnPickedListener {
    public final AutoUnlockLimitFragment fragment;

    public LimitPickerListener(AutoUnlockLimitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPicked(int options1, int options2, int options3) {
        // The wheel list starts at 5, so index 0 gives 5 minutes and index 115 gives 120.
        int limit = options1 + 5;
        fragment.limit = limit;
        fragment.limitTimeView.setText(AppUtils.getString(R.string.lock_auto_unlock_active_limit_tmpl, limit));
        fragment.listener.onLimitChanged(fragment.limit);
    }
}
