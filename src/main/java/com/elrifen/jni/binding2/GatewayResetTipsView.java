/*
 * Alert dialog showing how to reset a given gateway, with that gateway's reset image and a tip
 * whose marked part opens a mail draft. Title and content layout come from the two overridden
 * getters, and onCreate fills the content views after super.onCreate.
 */
package com.elrifen.jni.binding2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredGateway;
import com.elrifen.jni.util.AppUtils;

public final class GatewayResetTipsView extends BindingAlertDialog
{
    public final Context           context;
    public final AlfredGateway     gateway;

    public GatewayResetTipsView(Context context, AlfredGateway gateway)
    {
        super(context);
        this.context = context;
        this.gateway = gateway;
    }

    @Override
    public final int getTitleResId() { return R.string.binding_gateway_prepare_not_flashing; }

    @Override
    public final int getContentLayoutId() { return R.layout.view_binding_gateway_reset_device; }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ImageView view_reset = findViewById(R.id.img_reset_gateway);
        view_reset.setImageResource(gateway.getIconResetResID());

        TextView contact_us = findViewById(R.id.txt_reset_gateway_contact_us);
        SpannableString contact_us_string = new SpannableString(AppUtils.getString(R.string.binding_gateway_reset_tips_2));
        // Start and end offsets are the lengths of two separate strings, not searched positions.
        // If those had 10 and 20 characters, characters 10 to 19 of the tip would be styled. The
        // colour span and the click span cover the same range.
        contact_us_string.setSpan(
                new ForegroundColorSpan(AppUtils.getColor(R.color.afColorPrimary)),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_start).length(),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_end).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ContactUsSpan span = new ContactUsSpan();
        contact_us_string.setSpan(
                span,
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_start).length(),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_end).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        contact_us.setMovementMethod(LinkMovementMethod.getInstance());
        contact_us.setText(contact_us_string);
    }

    public final class ContactUsSpan extends ClickableSpan
    {
        @Override
        public final void onClick(View widget)
        {
            String mail = AppUtils.getString(R.string.me_about_our_mail_tmpl, AppUtils.getString(R.string.me_about_our_mail_address));
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mail));
            // The mail intent starts only if some app resolves it; otherwise the tap does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }

        @Override public final void updateDrawState(TextPaint paint) {
            // Keeps the link text in the primary colour and drops the default underline.
            paint.setColor(AppUtils.getColor(R.color.afColorPrimary));
            paint.setUnderlineText(false);
        }
    }
}
