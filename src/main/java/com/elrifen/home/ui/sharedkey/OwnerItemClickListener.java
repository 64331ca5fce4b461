package com.elrifen.home.ui.sharedkey;

import android.view.View;

/**
 * Click handler for a whole owner row; the row's position is kept in the view tag.
 */
public final class OwnerItemClickListener
        implements View.OnClickListener {
    public final SharedKeyOwnerAdapter adapter;

    public OwnerItemClickListener(SharedKeyOwnerAdapter arg1) {
        super();
        this.adapter = arg1;
    }

    public void onClick(View view) {
        // The adapter listener has no item callback; only the position tag is read.
        ((Integer) view.getTag()).intValue();
    }
}
