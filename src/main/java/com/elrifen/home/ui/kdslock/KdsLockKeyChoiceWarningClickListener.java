/*
 * Confirm handler for the adapter's warning dialog. It points the pending row's card at the select
 * listener with the clicked view's tag and fires a click, so the key is chosen and the host is
 * told. Without a pending row it does nothing.
 */
package com.elrifen.home.ui.kdslock;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.elrifen.home.R;

public final class KdsLockKeyChoiceWarningClickListener implements View.OnClickListener {

    public final KdsLockKeyChoiceAdapter adapter;

    public KdsLockKeyChoiceWarningClickListener(KdsLockKeyChoiceAdapter a) {
        adapter = a;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.pendingView == null) {
            return;
        }

        CardView card = (CardView) adapter.pendingView.findViewById(R.id.view_lock_key_choice_card);
        card.setTag(v.getTag());
        card.setOnClickListener(adapter.selectClickListener);
        card.callOnClick();

        // Restoring the warn listener keeps later taps on this owned row on the warning path.
        card.setOnClickListener(adapter.warnClickListener);
        adapter.pendingView = null;
    }
}
