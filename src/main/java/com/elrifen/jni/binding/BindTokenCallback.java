/*
 * HTTP response handler for the bind-token request of a pairing fragment. On success it passes the
 * token to the pairing UI's setStatus, records the current Wi-Fi SSID through configureWifi,
 * dismisses the waiting dialog and reports success to the optional callback. On failure it logs
 * the message, dismisses the dialog, shows the token-failure alert and reports failure. Both paths
 * pass null to the callback.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.R;
import com.elrifen.home.model.TripartiteBindResponse;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;

// 获取绑定设备Token的回调实现
public final class BindTokenCallback extends ResponseHandler<TripartiteBindResponse> {
    public final PairingActivity pairingActivity;
    public final ResultCallback callback;

    public BindTokenCallback(PairingActivity pairingActivity, ResultCallback result) {
        this.pairingActivity = pairingActivity;
        this.callback = result;
    }

    @Override
    public final void onSucc(TripartiteBindResponse data) {
        // 获取到Token
        pairingActivity.pairingUi.setStatus(((TripartiteBindResponse) data).getToken());

        // 获取到当前热点名称
        String apName = WifiUtils.getCurrentSsid();
        LOGCache("requestBindToken success, current SSID is \"%s\"", apName);

        PairingActivity activity = pairingActivity;
        // Index and channel are set to -1 and the password to null, leaving only the SSID filled
        // in.
        activity.pairingUi.configureWifi(-1, -1, apName, null);
        activity.waitingDialog.dismissDialog();

        if (callback != null) {
            callback.onSucc(null);
        }
    }

    @Override
    public final void onFail(HttpFailure data) {
        LOGCache("requestBindToken failed!(%s)", ((HttpFailure) data).message);

        PairingActivity activity = pairingActivity;
        activity.waitingDialog.dismissDialog();
        activity.showAlertDialog(AppUtils.getString(R.string.binding_gateway_failed_token_title),
                AppUtils.getString(R.string.binding_gateway_failed_token_tips));

        if (callback != null) {
            callback.onFail(null);
        }
    }
}
