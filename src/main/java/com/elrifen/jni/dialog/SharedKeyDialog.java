package com.elrifen.jni.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.AcceptSharingResponse;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to accept the shared lock the app was opened with (AgreementSettings.incomingShare,
 * whose key id and device name are already known). Accept adds the lock to the account under the
 * shared name and AcceptSharingCallback then opens the rename screen; ignore drops the share.
 */
public final class SharedKeyDialog extends Dialog {
    public final Activity activity;

    public SharedKeyDialog(Activity activity) {
        super(activity, R.style.Theme_Alfred_BottomDialog);
        this.activity = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_alert_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.txt_dialog_title)).setText(R.string.shared_key_accept_title);
        ((TextView) findViewById(R.id.txt_dialog_description)).setText(
                AppUtils.getString(R.string.shared_key_accept_tmpl, AgreementSettings.incomingShare.getdName()));

        ShortLabelView acceptView = findViewById(R.id.label_dialog_ok);
        acceptView.getTitle().setText(R.string.shared_key_accept);
        acceptView.setOnClickListener(new AcceptClickListener(this));

        ShortLabelView ignoreView = findViewById(R.id.label_dialog_cancel);
        ignoreView.getTitle().setText(R.string.shared_key_ignore);
        ignoreView.setOnClickListener(v -> {
            AgreementSettings.incomingShare = null;
            dismiss();
        });
    }

    /**
     * Sends the accept request for the pending share; the dialog stays up until the chain ends.
     */
    public static final class AcceptClickListener implements View.OnClickListener {
        public final SharedKeyDialog dialog;

        public AcceptClickListener(SharedKeyDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            JSONObject body = new JSONObject();
            try {
                body.put("key", AgreementSettings.incomingShare.getKey());
            } catch (JSONException ignored) {
            }
            ApiHolder.apiClient.request("/v1/share/accept", body, new AcceptRequestCallback(this));
        }

        /**
         * The lock was added: it takes the shared name on the account, which is the name the
         * rename screen starts from.
         */
        public static final class AcceptRequestCallback extends ResponseHandler<AcceptSharingResponse> {
            public final AcceptClickListener holder;

            public AcceptRequestCallback(AcceptClickListener holder) {
                this.holder = holder;
            }

            @Override
            public void onSucc(AcceptSharingResponse response) {
                ApiHolder.accountApi.changeAliasName(response.getDeviceID(),
                        AgreementSettings.incomingShare.getdName(), new AcceptSharingCallback(this, response));
            }

            @Override
            public void onFail(HttpFailure failure) {
                AgreementSettings.incomingShare = null;
                new NotifyDialog(holder.dialog.activity, AppUtils.getString(R.string.shared_key_accept_error_title), failure.message).show();
                holder.dialog.dismiss();
            }
        }
    }
}
