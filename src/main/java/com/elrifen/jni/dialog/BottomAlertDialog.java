/*
 * Builds a non-cancelable bottom confirmation dialog with a title, a description and OK and cancel
 * labels. Their texts and colors come from the constructor or default to the common strings and
 * the primary color. onCreate inflates the layout and wires both labels, and each click dismisses
 * the dialog first and then calls the matching listener if one is set. The description is written
 * in onStart rather than onCreate, so changing the description field before showing the dialog
 * again updates the shown text.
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
import com.elrifen.home.ui.me.ThirdPartyServiceView;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.jni.binding2.DelegatingClickListener;
import com.elrifen.jni.util.AppUtils;

public final class BottomAlertDialog extends Dialog {
    public final String title;
    public final String okText;
    public final int okColor;
    public final View.OnClickListener okListener;

    public String description;
    /**
     * Assigned in onCreate, which runs before onStart writes the description into it.
     */
    public TextView descriptionView;
    public final String cancelText;
    public final int cancelColor;
    @Nullable
    public final View.OnClickListener cancelListener;

    /**
     * Handed to the OK listener as the clicked view's tag, so the listener can read it with
     * getTag().
     */
    public Object tag;
    /**
     * Always false, so neither the back key nor a touch outside closes the dialog; from the UI
     * only the two labels dismiss it.
     */
    public final boolean cancelable = false;

    public BottomAlertDialog(@NonNull Context context,
                             String title,
                             String description,
                             View.OnClickListener okListener,
                             View.OnClickListener cancelListener) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.title = title;
        this.description = description;
        okText = AppUtils.getString(R.string.common_ok);
        okColor = AppUtils.getColor(R.color.afColorPrimary);
        this.okListener = okListener;

        cancelText = AppUtils.getString(R.string.common_cancel);
        cancelColor = AppUtils.getColor(R.color.afColorPrimary);
        this.cancelListener = cancelListener;

    }

    /**
     * No cancel listener is set here, so the cancel label only dismisses the dialog.
     */
    public BottomAlertDialog(@NonNull Context context,
                             String title,
                             String description,
                             String okText,
                             int okColor,
                             View.OnClickListener okListener) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.title = title;
        this.description = description;
        this.okText = okText;
        this.okColor = okColor;
        this.okListener = okListener;

        cancelText = AppUtils.getString(R.string.common_cancel);
        cancelColor = AppUtils.getColor(R.color.afColorPrimary);
        cancelListener = null;

    }

    /**
     * Takes custom cancel text and color but still no cancel listener, and okListener is kept as a
     * plain View.OnClickListener.
     */
    public BottomAlertDialog(ThirdPartyServiceView context,
                             String title,
                             String description,
                             String okText,
                             int okColor,
                             DelegatingClickListener okListener,
                             String cancelText,
                             int cancelColor) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.title = title;
        this.description = description;
        this.okText = okText;
        this.okColor = okColor;
        this.okListener = okListener;
        this.cancelText = cancelText;
        this.cancelColor = cancelColor;
        cancelListener = null;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_alert_dialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        ((TextView) findViewById(R.id.txt_dialog_title)).setText(title);
        descriptionView = findViewById(R.id.txt_dialog_description);

        ShortLabelView okView = findViewById(R.id.label_dialog_ok);
        okView.setOnClickListener(v -> {
            dismiss();
            if (okListener != null) {
                // The tag is set right before the call, so the listener sees the value the tag
                // field holds at click time.
                v.setTag(tag);
                okListener.onClick(v);
            }
        });
        okView.getTitle().setText(okText);
        okView.getTitle().setTextColor(okColor);

        ShortLabelView cancelView = findViewById(R.id.label_dialog_cancel);
        cancelView.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                // Cleared so the cancel listener never receives the OK tag.
                v.setTag(null);
                cancelListener.onClick(v);
            }
        });

        cancelView.getTitle().setText(cancelText);
        cancelView.getTitle().setTextColor(cancelColor);
    }

    @Override
    public final void onStart() {
        super.onStart();
        descriptionView.setText(description);
    }
}
