package com.elrifen.jni.authinput;

import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.home.widget.vcodeview.VerificationCodeInputView;

/**
 * Only holds the activity; the input callbacks that use it are not defined here.
 */
public final class VerificationListener implements VerificationCodeInputView.OnInputListener {
	public final MailboxVerificationActivity activity;

	public VerificationListener(MailboxVerificationActivity activity) {this.activity = activity;}
}
