/*
 * Base dialog for the binding alerts. It provides a shared frame with a close icon and a title. A
 * subclass supplies the title string and a layout, which is inflated into the frame's content area
 * when the dialog is created.
 */
package com.elrifen.jni.binding2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;

public abstract class BindingAlertDialog extends androidx.appcompat.app.AppCompatDialog {

    public ImageView closeButton;

    public BindingAlertDialog(Context context) {
        super(context, R.style.Theme_Alfred_Dialog);
    }

    public abstract int getTitleResId();

    public abstract int getContentLayoutId();

    /**
     * Must run after setContentView, because every findViewById here looks up views of the shared
     * frame; the content layout is attached directly into the ConstraintLayout container.
     */
    public final void initViews() {
        closeButton = findViewById(R.id.img_binding_gateway_alert_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = findViewById(R.id.txt_binding_gateway_alert_title);
        title.setText(getTitleResId());
        ConstraintLayout contentView = findViewById(R.id.view_binding_gateway_alert_content);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(getContentLayoutId(), contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_binding_gateway_alert);
        // Back press and outside touches are both disabled, so only the close icon or a subclass's
        // own buttons can dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }
}
