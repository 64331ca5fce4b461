package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.home.widget.vcodeview.VerificationCodeInputView;
import com.elrifen.jni.helpers.ApiHolder;

/**
 * Sends the code once all digits are typed; any edit clears the error marks of a wrong code.
 */
public final class VerificationListener implements VerificationCodeInputView.OnInputListener {
	public final MailboxVerificationActivity activity;

	public VerificationListener(MailboxVerificationActivity activity) {this.activity = activity;}

	@Override public final void onComplete(String code) {
		activity.loading.show();
		ApiHolder.ApiClient.verifyCode(activity.mailAddress, code, new VerifyCallback(activity));
	}

	@Override public final void onInput() {
		activity.codeInputView.setEtBackground(R.drawable.verification_code_input_view_normal);
		activity.incorrectCodeTip.setVisibility(View.INVISIBLE);
	}
}
