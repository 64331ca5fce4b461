/*
 * On click, shows the loading indicator and asks SessionApplication to finish activities other
 * than MailboxVerifiySuccessActivity. It then starts a logout for the stored mail address, passing
 * the activity's finisher runnable as the completion argument.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.MailboxVerifiySuccessActivity;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.SessionApplication;

public final class MailboxSuccessClickListener implements View.OnClickListener {
	public final MailboxVerifiySuccessActivity activity;
	public final String mailAddress;

	public MailboxSuccessClickListener(MailboxVerifiySuccessActivity activity, String mail) {
		this.activity = activity;
		this.mailAddress = mail;
	}

	@Override public final void onClick(View view) {
		MailboxVerifiySuccessActivity a = this.activity;
		a.loading.show();
		SessionApplication.finishActivitiesExcept(MailboxVerifiySuccessActivity.class);
		ParamRunnable finisher = a.finisher;
		// The finisher instance belongs to the activity and is shared, so its argument is set here
		// before logout receives it; a repeated click writes the same activity into the same field
		// again.
		finisher.argument = a;
		SessionApplication.instance.logout(this.mailAddress, null, finisher);
	}
}
