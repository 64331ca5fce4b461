/*
 * Shows the mail-code entry page for an address passed in the intent, with a resend link throttled
 * to one request per 50 seconds. The last successful request time is stored through SharedPrefs
 * under "verify-code-req-time", so the countdown is computed from that stored time rather than
 * from page state. updateResendButton reads that time and reposts itself each second until the
 * wait ends. verifyCallback handles the resend result by restarting the countdown, and a clickable
 * lead-in of the tip text opens the device's mail app.
 */
package com.elrifen.home.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.widget.vcodeview.VerificationCodeInputView;
import com.elrifen.jni.authinput.HelpCenterClickListener;
import com.elrifen.jni.authinput.SendCodeClickListener;
import com.elrifen.jni.authinput.VerificationListener;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

public class MailboxVerificationActivity extends BaseTaskActivity {
    public static final int NO_FLAG = 0;

    /**
     * Set from intent extras in initViews. A missing or negative RequestType, or an empty MailAddr
     * or Password, throws before any view is built.
     */
    public int requestType;
    public String mailAddress;
    public String password;

    public VerificationCodeInputView codeInputView;
    public TextView incorrectCodeTip;
    public TextView resendButton;

    /**
     * Opens a launcher-level activity for the mail app category. resolveActivity is checked first,
     * so a device with no mail app does nothing instead of throwing, and any other failure is
     * ignored.
     */
    public final class EmailAppSpan extends ClickableSpan {
        @Override
        public final void onClick(View widget) {
            Context context = MailboxVerificationActivity.this;
            try {
                Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(AppUtils.getColor(R.color.afColorPrimary));
            ds.setUnderlineText(false);
        }
    }

    public final ResponseHandler<JsonObject> verifyCallback = new ResponseHandler<JsonObject>() {
        @Override
        public final void onSucc(JsonObject o) {
            // Only a success records a new request time, which starts a fresh 50-second wait.
            loading.dismiss();
            SharedPrefs.put("verify-code-req-time", SystemClock.elapsedRealtime());
            SnackbarUtils.showIndefinite(R.string.auth_mailbox_verif_resend_success, getContentView());
            // Shows the full 50 seconds at once; the first countdown tick follows one second
            // later.
            String strFormat = AppUtils.getString(R.string.auth_mailbox_verif_resend_tmpl, 50);
            resendButton.setText(strFormat);
            resendButton.setTextColor(AppUtils.getColor(R.color.afTextGrey));
            BaseTaskActivity.postDelayed(1000L, resendCountdown);
        }

        @Override
        public final void onFail(HttpFailure o) {
            HttpFailure failure = (HttpFailure) o;
            loading.dismiss();
            SnackbarUtils.showMessage(getContentView(), failure.message, -1);
        }
    };

    public final Runnable resendCountdown = new Runnable() {
        @Override
        public final void run() {
            updateResendButton();
        }
    };

    @Override
    public final void initViews() {
        // read submitted args
        requestType = getIntent().getIntExtra("RequestType", -1);
        if (requestType < 0) throw new IllegalArgumentException("Missing input argument RequestType!");
        mailAddress = getIntent().getStringExtra("MailAddr");
        if (TextUtils.isEmpty(mailAddress)) throw new IllegalArgumentException("Missing input argument MailAddr!");
        password = getIntent().getStringExtra("Password");
        if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("Missing input argument Password!");

        // apply bindings
        setContentView(R.layout.activity_mailbox_verif);

        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.auth_mailbox_verif);

        final TextView txtMailboxAddress = findViewById(R.id.txt_mailbox_address);
        txtMailboxAddress.setText(mailAddress);

        {
            codeInputView = findViewById(R.id.view_verif_codes_input);
            codeInputView.setOnInputListener(new VerificationListener(this));
            codeInputView.getEtFocus();
        } // bind input view and setup listener

        incorrectCodeTip = findViewById(R.id.txt_verif_codes_incorrect);

        final String spanMat = AppUtils.getString(R.string.auth_mailbox_check_codes_1);
        final String mailName = AppUtils.getString(R.string.auth_mailbox_check_codes_2);
        // the leading part of the tip opens the mail app
        SpannableString spanStr = new SpannableString(spanMat);
        // The span covers the first mailName.length() characters of the tip, so the second string
        // must be no longer than the first or setSpan throws.
        spanStr.setSpan(new EmailAppSpan(), 0, mailName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView txtMailboxCheckTip = findViewById(R.id.txt_mailbox_check_tips);
        // LinkMovementMethod is needed for the span's onClick to receive taps.
        txtMailboxCheckTip.setMovementMethod(LinkMovementMethod.getInstance());
        txtMailboxCheckTip.setText(spanStr);

        resendButton = findViewById(R.id.txt_mailbox_resend);
        resendButton.setOnClickListener(new SendCodeClickListener(this));
        ((TextView) findViewById(R.id.txt_mailbox_faq)).setOnClickListener(new HelpCenterClickListener(this));

        resendButton.setTextColor(AppUtils.getColor(R.color.afTextGrey));
        // Starts unclickable; updateResendButton enables it once no wait is pending.
        resendButton.setClickable(false);
        updateResendButton();
    }

    @Override
    public final void releaseResources() {
        // Stops the countdown so it cannot touch views after the page is gone; the handler is
        // shared, so only this page's task is removed.
        mainHandler.removeCallbacks(resendCountdown);
    }

    public final void updateResendButton() {
        // check if the timespan is smaller than wait interval
        long reqTime = (Long) SharedPrefs.get(0L, "verify-code-req-time");
        long current = SystemClock.elapsedRealtime();
        long elapsed = current - reqTime;
        // A negative span means the stored time predates a restart of the elapsed-time clock, so
        // the wait is treated as over.
        if (elapsed < 0L || elapsed >= 50000L) {
            resendButton.setText(R.string.auth_mailbox_verif_resend);
            resendButton.setTextColor(AppUtils.getColor(R.color.afColorPrimary));
            resendButton.setClickable(true);
        } else {
            // Remaining seconds round up: 12,300 ms elapsed leaves 37,700 ms, shown as 38; at
            // 49,001 ms it shows 1.
            double s = Math.ceil((50000L - elapsed) / 1000.0d);
            String strFormat = AppUtils.getString(R.string.auth_mailbox_verif_resend_tmpl, (int) s);
            resendButton.setText(strFormat);

            // count down again in a second
            BaseTaskActivity.postDelayed(1000L, resendCountdown);
        }
    }
}
