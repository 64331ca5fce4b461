/*
 * Receives the server's answer to a submitted verification code for MailboxVerificationActivity,
 * always dismissing the loading indicator first. Success opens MailboxVerifiySuccessActivity,
 * carrying the request type and mail address so that screen can tell which flow finished. Failure
 * switches the code boxes to the error background and shows the server's message in a snackbar on
 * the activity's content view.
 */
package com.elrifen.jni.authinput;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.home.ui.auth.MailboxVerifiySuccessActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

public final class VerifyCallback extends ResponseHandler<JsonObject> {
	public final MailboxVerificationActivity activity;

	public VerifyCallback(MailboxVerificationActivity activity) {this.activity = activity;}

	@Override public final void onSucc(JsonObject t) {
		MailboxVerificationActivity a = this.activity;
		a.loading.dismiss();
		Intent intent = new Intent(a, MailboxVerifiySuccessActivity.class);
		intent.putExtra("RequestType", a.requestType);
		intent.putExtra("MailAddr", a.mailAddress);
		a.startActivity(intent);
	}

	@Override public final void onFail(HttpFailure t) {
		MailboxVerificationActivity a = this.activity;
		a.loading.dismiss();
		a.codeInputView.setEtBackground(R.drawable.verification_code_input_view_error);
		// Only failure code 1050 reveals the incorrect-code tip; any other failure still gets the
		// error background and the message, but the tip keeps its current visibility.
		if (t.code == 1050) a.incorrectCodeTip.setVisibility(View.VISIBLE);
		SnackbarUtils.showMessage(a.getContentView(), t.message, -1);
	}
}
