/*
 * Confirmation dialog shown before binding is restarted. It shows the gateway's reset image and a
 * tip with a highlighted, clickable contact range that opens an email app. Its continue button
 * dismisses the dialog and asks the fragment's ui to restart binding. The fragment passed in is
 * kept as the ResetCallback, and the parent dialog gets a null listener.
 */
package com.elrifen.jni.binding2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

public final class GatewayResetDialog extends BindingRestartAlertDialog {

    public final AlfredGateway gateway;
    public final ResetCallback callback;
    public final Context context;

    public GatewayResetDialog(Context context, AlfredGateway gateway, BaseGatewayBindingFragment fragment) {
        super(context, null);
        this.context = context;
        this.gateway = gateway;
        this.callback = fragment;
    }

    @Override
    public final int getTitleResId() {
        return R.string.binding_gateway_reset_title;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.view_binding_gateway_reset_device;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the frame and inflates the reset layout, so the lookups below find
        // views from that layout.
        super.onCreate(savedInstanceState);
        ImageView gatewayImg = findViewById(R.id.img_reset_gateway);
        gatewayImg.setImageResource(gateway.getIconResetResID());
        // The close icon is hidden, so continue is the only way out; the parent frame already
        // blocks back and outside touches.
        closeButton.setVisibility(View.GONE);

        SpannableString ss = new SpannableString(AppUtils.getString(R.string.binding_gateway_reset_tips_2));
        // The span runs from the length of the span_start string to the length of the span_end
        // string. For example, if those strings hold 10 and 20 characters, characters 10 to 19 are
        // colored and made clickable.
        ss.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.afColorPrimary)),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_start).length(),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_end).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ContactUsSpan(),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_start).length(),
                AppUtils.getString(R.string.binding_gateway_reset_tips_2_span_end).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView contact = findViewById(R.id.txt_reset_gateway_contact_us);
        // LinkMovementMethod is what lets a tap reach the ClickableSpan; without it the span is
        // only drawn.
        contact.setMovementMethod(LinkMovementMethod.getInstance());
        contact.setText(ss);


        confirmButton.setText(R.string.common_continue);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // callback holds the fragment from the constructor; it is cast back to reach its
                // ui.
                if(callback != null){
                    ((BaseGatewayBindingFragment) callback).ui.restartBinding();
                }
            }
        });
    }

    public final class ContactUsSpan extends ClickableSpan {

        @Override
        public final void onClick(View widget) {
            String email = AppUtils.getString(R.string.me_about_our_mail_tmpl, AppUtils.getString(R.string.me_about_our_mail_address));
            // The check on resolveActivity means the intent is only started when some app can
            // handle it, which avoids ActivityNotFoundException on devices without an email app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email));
            if (intent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            // Draws the link in the primary color with no underline, matching the foreground span
            // over the same range.
            ds.setColor(AppUtils.getColor(R.color.afColorPrimary));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Marker interface with no methods; it only types the fragment reference held by the dialog.
     */
    public interface ResetCallback {
    }
}
