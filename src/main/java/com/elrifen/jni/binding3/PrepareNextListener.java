/*
 * Advances the host one binding step when the preparation screen's next button is tapped.
 */
package com.elrifen.jni.binding3;

import android.view.View;

public final class PrepareNextListener
        implements View.OnClickListener {

    public final PrepareFragment owner;

    public PrepareNextListener(PrepareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.ui.advance();
    }
}
