/*
 * Handles taps on the forever header: it checks forever, unchecks and hides the minute limit
 * section, and reports -1 to the host, without changing the fragment's limit field.
 */
package com.elrifen.home.ui.autounlock;

import android.view.View;

public final class ForeverClickListener implements View.OnClickListener {
    public final AutoUnlockLimitFragment fragment;

    public ForeverClickListener(AutoUnlockLimitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.foreverCheckbox.setActivated(true);
        fragment.limitCheckbox.setActivated(false);
        fragment.limitContent.setVisibility(View.GONE);

        fragment.listener.onLimitChanged(-1);
    }
}
