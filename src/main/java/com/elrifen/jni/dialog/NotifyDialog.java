/*
 * Shows a non-cancelable bottom notice with an optional title, a description and a single OK label
 * that uses the common OK text and the primary color. The constructors differ only in whether they
 * supply a title and a listener, and absent ones are null. In onCreate the title view is hidden
 * when the title is null, and the OK click dismisses the dialog before calling the listener, if
 * there is one.
 */
package com.elrifen.jni.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrifen.home.R;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.jni.splash.ExitClickListener;
import com.elrifen.jni.splash.SplashActivity;
import com.elrifen.jni.util.AppUtils;

public final class NotifyDialog extends Dialog {
    public final String title;
    public final String description;
    public final String okText;
    public final int okColor;
    /**
     * Null for the first two constructors, whose OK label then only dismisses.
     */
    @Nullable
    public final View.OnClickListener listener;

    public NotifyDialog(@NonNull Context context, String description) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.title = null;
        this.description = description;
        this.okText = AppUtils.getString(R.string.common_ok);
        this.okColor = AppUtils.getColor(R.color.afColorPrimary);
        this.listener = null;
    }

    public NotifyDialog(@NonNull Context context, String title, String description) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.title = title;
        this.description = description;
        this.okText = AppUtils.getString(R.string.common_ok);
        this.okColor = AppUtils.getColor(R.color.afColorPrimary);
        this.listener = null;
    }

    /**
     * The ExitClickListener is stored as the View.OnClickListener, so it runs after the OK click
     * has dismissed the dialog.
     */
    public NotifyDialog(SplashActivity context, String desc, ExitClickListener listener) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.listener = listener;
        this.description = desc;

        title = null;

        okText = AppUtils.getString(R.string.common_ok);
        okColor = AppUtils.getColor(R.color.afColorPrimary);
    }

    public NotifyDialog(@NonNull Context context,
                        String title,
                        String description,
                        View.OnClickListener listener) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.title = title;
        this.description = description;
        this.okText = AppUtils.getString(R.string.common_ok);
        this.okColor = AppUtils.getColor(R.color.afColorPrimary);
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_notify_dialog);
        // With cancel disabled, neither the back key nor an outside touch closes the dialog, and
        // the OK label is the only way out from the UI.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(R.id.txt_dialog_title);
        titleView.setText(title);
        // GONE rather than empty text, so a dialog without a title leaves no blank space above the
        // description.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);

        TextView descriptionView = findViewById(R.id.txt_dialog_description);
        descriptionView.setText(description);

        ShortLabelView okView = findViewById(R.id.label_dialog_ok);
        okView.getTitle().setText(okText);
        okView.getTitle().setTextColor(okColor);
        okView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
