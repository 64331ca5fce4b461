package com.elrifen.jni.inbox;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.jni.data.DeviceManagerFacade;

/**
 * Implementation of {@link android.view.View.OnClickListener} when device message is clicked
 *
 */
public final class LockClickListener implements View.OnClickListener {
    /**
     * Gives access to the adapter's context, which launches the event list screen.
     */
    public final DeviceListAdapter adapter;

    /**
     * Default constructor
     * @param adapter Outer inbox device list adapter
     */
    public LockClickListener(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Overridden method of {@link android.view.View.OnClickListener}
     * @param v View that was clicked
     */
    @Override
    public final void onClick(View v) {
        // The tag is the lock did set in DeviceListAdapter when the card is bound.
        String did = (String) v.getTag();
        // Jump to specific activity based on did
        KdsLock lock = DeviceManagerFacade.getInstance().getLock(did);
        // The lock can be gone by the time the card is clicked; the click is then ignored.
        if (lock == null) {
            return;
        }
        Intent intent = new Intent(adapter.context, EventMessageActivity.class);
        // The event screen is keyed by device ID, not by the did used for lookup here.
        intent.putExtra("RequestID", lock.getDeviceID());
        // Putting extra specifies the name of device
        String name;
        // Without extra info, use the alias
        if (lock.getExt() == null) {
            // Same naming rule as DeviceListAdapter, so the screen title matches the card.
            name = lock.getAlias();
        } else {
            // Otherwise, use the shared key alias if shared
            name = lock.isShared() ? lock.getExt().getSharedKey().getAlias() : lock.getExt().getName();
        }
        // The title extra is set on every path, whichever naming branch ran.
        intent.putExtra("Title", name);
        adapter.context.startActivity(intent);
    }
}
