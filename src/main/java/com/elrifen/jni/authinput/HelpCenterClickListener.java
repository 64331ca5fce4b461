/*
 * On click, opens WebViewActivity on the help center page. It passes the localized help-center
 * title and AgreementSettings.helpUrl as the "Title" and "URL" extras.
 */
package com.elrifen.jni.authinput;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.WebViewActivity;
import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;

public final class HelpCenterClickListener implements View.OnClickListener {
	public final MailboxVerificationActivity activity;

	public HelpCenterClickListener(MailboxVerificationActivity activity) {this.activity = activity;}

	@Override public final void onClick(View view) {
		Context a = this.activity;
		Intent intent = new Intent(a, WebViewActivity.class);
		intent.putExtra("Title", AppUtils.getString(R.string.me_help_center));
		// The static helpUrl is read at click time, so a value assigned later is used on the next
		// click.
		intent.putExtra("URL", AgreementSettings.helpUrl);
		a.startActivity(intent);
	}
}
