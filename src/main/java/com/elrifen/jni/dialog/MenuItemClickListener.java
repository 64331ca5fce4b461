/*
 * Handles a click on a bottom-menu row: it dismisses the dialog, finds the item by the position
 * stored in the view tag and calls that item's listener.
 */
package com.elrifen.jni.dialog;

import android.view.View;

public final class MenuItemClickListener implements android.view.View.OnClickListener {
    public final BottomMenuDialog.MenuAdapter adapter;

    public MenuItemClickListener(BottomMenuDialog.MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.dialog.dismiss();
        int position = (int) v.getTag();
        android.view.View.OnClickListener listener = adapter.dialog.items.get(position).listener;
        if (listener != null) {
            // The item's own tag replaces the position, so the listener sees MenuItem.tag.
            v.setTag(adapter.dialog.items.get(position).tag);
            listener.onClick(v);
        }
    }
}
