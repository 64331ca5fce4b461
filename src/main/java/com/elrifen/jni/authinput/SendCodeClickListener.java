/*
 * Requests a fresh verification for the activity on click. It first empties the typed digits,
 * redraws the boxes, hides the incorrect-code tip and shows loading. It then sends the request
 * matching the activity's requestType, and the result goes to the activity's verifyCallback.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.home.widget.vcodeview.VerificationCodeInputView;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.callback3.ResponseHandler;

public final class SendCodeClickListener implements View.OnClickListener {
	public final MailboxVerificationActivity activity;
	public SendCodeClickListener(MailboxVerificationActivity activity) {this.activity = activity;}

	@Override public final void onClick(View v) {
		MailboxVerificationActivity a = this.activity;
		VerificationCodeInputView inputView = a.codeInputView;
		inputView.codeList.clear();
		inputView.refreshViews();
		a.incorrectCodeTip.setVisibility(View.INVISIBLE);
		a.loading.show();
		int requestType = a.requestType;
		ResponseHandler callback = a.verifyCallback;
		// requestType 1 sends the account fetch and requestType 2 sends the password reset, both
		// with the stored mail address and password; any other value makes no request at all.
		if (requestType == 1) {
			ApiHolder.ApiClient.fetchAccountAsync(a.mailAddress, a.password, callback);
		} else if (requestType == 2) {
			ApiHolder.ApiClient.resetPasswordAsync(a.mailAddress, a.password, callback);
		}
	}
}
