/*
 * Lets the user name the newly added gateway and then finish the binding. The finish button
 * renames the device and then binds it through the cloud API, posting a binding result event
 * whatever the outcome. The fragment is registered on the event bus from view creation until it
 * stops. When a device-details event for this gateway's SSID arrives, it closes the loading dialog
 * and moves to the next page.
 */
package com.elrifen.home.ui.add.gateway;

import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.event.DeviceDetailsEvent;
import com.elrifen.home.event.BindingResultEvent;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.RequestCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuccessFragment extends AddGatewayFragment {

    private TextInputEditText aliasInput;

    /**
     * Falls back to the saved SSID when the field is empty; a field holding only spaces is not
     * empty and is used as typed.
     */
    final String getAliasOrDefault() {
        String alias = aliasInput.getEditableText().toString();
        return TextUtils.isEmpty(alias) ? gatewayUi.getSsid() : alias;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_binding_gateway_success, container, false);

        // Give device alias
        // default alias
        aliasInput = layout.findViewById(R.id.input_binding_dev_alias);
        // The field is pre-filled with the SSID, so a user who leaves it alone names the device
        // after its SSID.
        aliasInput.setText(gatewayUi.getSsid());

        // Finish
        Button btnFinish = layout.findViewById(R.id.btn_binding_dev_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The device is renamed first and then bound; every outcome posts a result event
                // of true (a device-list refresh), so a failure still ends the flow.
                CloudApi.renameDevice.update(gatewayUi.getSsid(), getAliasOrDefault(), new RequestCallback() {
                    @Override
                    public void onSucc(Object data) {
                        CloudApi.bindDevice.save(gatewayUi.getSsid(), getAliasOrDefault(), new RequestCallback() {
                            @Override
                            public void onSucc(Object data) {
                                // On a successful bind, the loading dialog stays open; it is
                                // closed by onEvDeviceGotDetails once details for this device
                                // arrive.
                                EventBus.getDefault().post(new BindingResultEvent(true));
                            }

                            @Override
                            public void onFail(Object data) {
                                loadingDialog.dismiss();
                                EventBus.getDefault().post(new BindingResultEvent(true));
                            }
                        });
                    }

                    @Override
                    public void onFail(Object data) {
                        loadingDialog.dismiss();
                        EventBus.getDefault().post(new BindingResultEvent(true));
                    }
                });
            }
        });

        // Registration here pairs with the unregister in onStopping. The view must not be built
        // again before the fragment stops, or the bus would be asked to register the same
        // subscriber twice.
        EventBus.getDefault().register(this);

        return layout;
    }

    @Override
    public final void onStopping() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event) {
        new StringBuilder().append("EvDeviceGotDetails(\"").append(event.deviceID).append("\")");
        // Events for other devices are ignored; only the device whose ID equals the saved SSID
        // ends this page.
        if (!gatewayUi.getSsid().equals(event.deviceID)) return;

        // We got the device ready
        loadingDialog.dismiss();
        // Jump to next page
        gatewayUi.goNext();
    }

}
