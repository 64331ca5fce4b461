/*
 * Click handler for the add button on the subdevice ownership screen. When the adapter has a
 * listener, it starts AddGatewayActivity for a result with request code 10016 and sets the
 * ComeFromSubdevice extra to true.
 */
package com.elrifen.home.ui.gateway;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.elrifen.home.ui.add.gateway.AddGatewayActivity;

public final class AddGatewayClickListener implements View.OnClickListener {
    public final SubdeviceOwnershipAdapter adapter;

    public AddGatewayClickListener(SubdeviceOwnershipAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SubdeviceOwnershipAdapter.OwnershipListener listener = adapter.listener;
        if (listener != null) {
            // The listener must really be a SubdeviceOwnershipActivity, or this cast throws
            // ClassCastException. The activity is needed to build the intent and to receive the
            // result.
            ComponentActivity activity = (SubdeviceOwnershipActivity) listener;
            Intent intent = new Intent(activity, AddGatewayActivity.class);
            intent.putExtra("ComeFromSubdevice", true);
            activity.startActivityForResult(intent, 10016);
        }
    }
}
