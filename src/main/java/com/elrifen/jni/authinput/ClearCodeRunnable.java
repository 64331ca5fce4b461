/*
 * Empties the typed digits of the activity's code input view, redraws the boxes and hides the
 * incorrect-code tip. It reaches both widgets through the owning listener's activity.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.widget.vcodeview.VerificationCodeInputView;

public final class ClearCodeRunnable implements Runnable {
	public final VerificationListener owner;

	public ClearCodeRunnable(VerificationListener owner) {this.owner = owner;}

	@Override public final void run() {
		VerificationListener listener = this.owner;
		VerificationCodeInputView view = listener.activity.codeInputView;
		view.codeList.clear();
		view.refreshViews();
		listener.activity.incorrectCodeTip.setVisibility(View.INVISIBLE);
	}
}
