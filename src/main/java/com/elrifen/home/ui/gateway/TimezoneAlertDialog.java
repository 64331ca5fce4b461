/*
 * Confirmation dialog for changing a gateway's time zone. When OK is pressed, it reads the zone at
 * the activity's selectedIndex, shows the activity's loading indicator, and posts a JSON body to
 * the /v1/time-config endpoint through the shared ApiHolder client, with a TimezoneTaskCallback
 * bound to the activity. Both buttons dismiss the dialog, and cancel does nothing else.
 */
package com.elrifen.home.ui.gateway;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.TimeZoneItem;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.gatewaysettings.TimezoneTaskCallback;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimezoneAlertDialog extends Dialog {

    public final TimezoneConfirmListener listener;

    public interface TimezoneConfirmListener {

    }

    public TimezoneAlertDialog(Context context, TimezoneConfirmListener listener) {
        super(context, R.style.Theme_Alfred_Dialog);

        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_timezone_alert_dialog);

        // Back presses and outside touches cannot close the dialog, so only the two buttons can
        // close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Button okButton = findViewById(R.id.btn_set_timezone_confirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is assumed to be a GatewayTimezoneActivity; its selectedIndex
                    // must point into its filterList.
                    GatewayTimezoneActivity activity = (GatewayTimezoneActivity) listener;
                    TimeZoneItem timezone = activity.filterList.get(activity.selectedIndex);
                    activity.loading.show();
                    ApiClient client = ApiHolder.client;
                    String deviceID = activity.gateway.getDeviceID();
                    String name = timezone.getName();
                    int tzValue = timezone.getTzValue();
                    // The English district name is sent only when the gateway supports cloud time
                    // zones; otherwise an empty string is sent.
                    String district = activity.gateway.isSupportCloudTimeZone() ? timezone.getEnglish() : "";
                    TimezoneTaskCallback callback = new TimezoneTaskCallback(activity);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("deviceId", deviceID);
                        object.put("tzName", name);
                        object.put("tzValue", tzValue);
                        object.put("tzDistrict", district);
                        // Automatic adjustment is always sent as 0.
                        object.put("autoAdjust", 0);
                    } catch (JSONException e) {
                        // not thrown for these keys and values
                    }
                    client.request("/v1/time-config", object, callback);
                }
                // The dialog is dismissed even when the listener is null and no request was sent.
                dismiss();
            }
        });

        Button cancelButton = findViewById(R.id.btn_set_timezone_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
