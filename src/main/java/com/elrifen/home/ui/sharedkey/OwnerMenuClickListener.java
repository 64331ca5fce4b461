/*
 * Builds and shows the action menu for one row of the shared key owner list when that row's menu
 * icon is tapped. The row position comes from the tag the adapter puts on the icon. The activity
 * is reached by casting the adapter's listener to SharedKeysActivity, so the adapter must be
 * created with that activity as its listener. The activity's menu item objects are reused: each
 * one is tagged with the position and added to the cleared list, then the menu adapter is shown.
 */
package com.elrifen.home.ui.sharedkey;

import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.SharedKeyOwner;

public final class OwnerMenuClickListener
        implements View.OnClickListener {
    public final SharedKeyOwnerAdapter adapter;

    public OwnerMenuClickListener(SharedKeyOwnerAdapter arg1) {
        super();
        this.adapter = arg1;
    }

    public void onClick(View view) {
        int position = ((int)(((Integer)view.getTag())));
        SharedKeysActivity activity = (SharedKeysActivity) this.adapter.listener;
        // A tap while the loading dialog is visible is ignored, so the menu cannot open during a
        // pending operation.
        if (activity.loading.dialog.isShowing()) {
            return;
        }
        SharedKey sharedKey = ((SharedKeyOwner) activity.ownership.getOwners().get(position)).getSharedKey();
        activity.menuItems.clear();
        // Menu entries depend on the shared key state; delete is always offered
        switch (sharedKey.getState()) {
            // Key state 0 offers share and edit, states 1 and 3 offer reshare, state 2 offers
            // edit, and any other state gets no extra entries.
            case 0:
                activity.shareItem.tag = position;
                activity.menuItems.add(activity.shareItem);
                activity.editItem.tag = position;
                activity.menuItems.add(activity.editItem);
                break;
            case 1:
            case 3:
                activity.reshareItem.tag = position;
                activity.menuItems.add(activity.reshareItem);
                break;
            case 2:
                activity.editItem.tag = position;
                activity.menuItems.add(activity.editItem);
                break;
            default:
                break;
        }
        // Delete is added after the state entries, so it is always the last item in the menu.
        activity.deleteItem.tag = position;
        activity.menuItems.add(activity.deleteItem);
        activity.menuAdapter.show();
    }
}
