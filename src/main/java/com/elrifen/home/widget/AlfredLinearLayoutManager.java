/*
 * Linear layout manager whose vertical scrolling is gated by a flag; since verticalScrollEnabled
 * is final and true, canScrollVertically gives the same answer as the base class.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

public class AlfredLinearLayoutManager extends LinearLayoutManager {
    public AlfredLinearLayoutManager(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Matches the constructor signature RecyclerView uses when a layout manager is named in XML.
     */
    public AlfredLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final boolean verticalScrollEnabled = true;

    @Override
    public final boolean canScrollVertically() {
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
