/*
 * Final page after mailbox verification. It requires RequestType and MailAddr in the intent, hides
 * the ways back, titles itself by request type and hands the address to the sign-in button's
 * listener. finisher dismisses the loading indicator and closes the page, ignoring its argument.
 */
package com.elrifen.home.ui.auth;

import android.text.TextUtils;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.authinput.MailboxSuccessClickListener;

public class MailboxVerifiySuccessActivity extends BaseTaskActivity {
    public static final int NO_FLAG = 0;

    public final ParamRunnable finisher = new ParamRunnable() {
        @Override
        public final void execute(Object obj) {
            loading.dismiss();
            finish();
        }
    };

    @Override
    public final void onBackPressed() {
        // disabled intentionally
    }

    @Override
    public final void initViews() {
        // read submitted args
        int requestType = getIntent().getIntExtra("RequestType", -1);
        // A negative or missing RequestType throws before any view is set up; unlike the
        // verification page, no Password extra is needed.
        if (requestType < 0)
            throw new IllegalArgumentException("Missing input argument RequestType!");
        String mailAddress = getIntent().getStringExtra("MailAddr");
        if (TextUtils.isEmpty(mailAddress))
            throw new IllegalArgumentException("Missing input argument MailAddr!");

        // apply bindings
        setContentView(R.layout.activity_mailbox_verif_success);

        setSupportActionBar(findViewById(R.id.toolbar_main));
        // With the back key disabled as well, the sign-in button is the page's only navigation of
        // its own.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The title that follows uses the sign-up text for RequestType 1 and the reset text for
        // any other value.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(requestType == 1 ? R.string.auth_mailbox_verif_success_sign_up : R.string.auth_mailbox_verif_success_reset);
        findViewById(R.id.btn_sign_in).setOnClickListener(new MailboxSuccessClickListener(this, mailAddress));
    }
}
