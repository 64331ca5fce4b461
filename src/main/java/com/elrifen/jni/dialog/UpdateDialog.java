/*
 * Abstract base for a non-cancelable update prompt. onCreate loads Markdown notes from url into a
 * MarkdownView, shows the subclass's tip text, sends the confirm click to onConfirm, and sends the
 * cancel icon to onCancel and then dismiss. The progress bar, progress text and button layout are
 * bound here so subclasses can update them while they work. Listener<T> is the typed callback that
 * subclasses report through.
 */
package com.elrifen.jni.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.tiagohm.markdownview.MarkdownView;

import com.elrifen.home.R;

public abstract class UpdateDialog<T> extends Dialog {
    public final Context context;
    public final Listener<T> listener;
    public final String url;
    /**
     * A value of 9 hides the cancel icon; other values show it.
     */
    public final int updateType;

    /**
     * These view fields are assigned in onCreate and stay null until the dialog is created.
     */
    public ImageView cancelButton;
    public ProgressBar progressBar;
    public TextView progressText;
    public ConstraintLayout buttonLayout;

    public UpdateDialog(Context context, Listener<T> listener, String url, int updateType) {
        super(context, R.style.Theme_Alfred_Dialog);
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.updateType = updateType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        MarkdownView updateInfoView = findViewById(R.id.view_update_info);
        updateInfoView.loadMarkdownFromUrl(url);
        progressBar = findViewById(R.id.view_update_progress);
        progressText = findViewById(R.id.txt_update_progress);
        TextView textView = findViewById(R.id.txt_update_tips);
        // getTipText is called during onCreate, so any subclass state it reads must be set before
        // the dialog is shown.
        textView.setText(getTipText());

        Button button = findViewById(R.id.btn_update_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not dismiss; closing after confirm is left to the subclass.
                onConfirm();
            }
        });
        cancelButton = findViewById(R.id.img_update_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCancel runs before dismiss, while the views still exist.
                onCancel();
                dismiss();
            }
        });
        // With type 9 the dialog is non-cancelable and has no cancel icon, so only subclass code
        // can close it.
        cancelButton.setVisibility(updateType == 9 ? View.GONE: View.VISIBLE);
        buttonLayout = findViewById(R.id.lyt_update_buttons);
    }

    public abstract String getTipText();
    public abstract void onConfirm();
    public abstract void onCancel();

    public interface Listener<T> {
        void onConfirmed(T inputData);

        void onNotify(T inputData, String msg);
    }
}
