/*
 * Owns one non-cancelable dialog with a transparent theme and shows or dismisses it from any
 * thread. Each call returns early if the dialog is already in the requested state. For an Activity
 * context the work is posted with runOnUiThread, and it is skipped while the activity is
 * finishing. Exceptions from either call are caught and ignored.
 */
package com.elrifen.jni.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;

public final class TransparentDialogHolder {
    public final TransparentDialog dialog;
    public final Context context;

    public TransparentDialogHolder(FragmentActivity context) {
        this.context = context;
        dialog = new TransparentDialog(context);
    }

    public void showDialog() {
        // The constructor only takes a FragmentActivity, so the Activity branch below is the one
        // taken.
        final Context inner = context;
        final Dialog dlg = dialog;
        try {
            // This check runs on the calling thread, before any posted show has run.
            if (dlg.isShowing()) {
                return;
            }
            if (inner instanceof Activity) {
                // A finishing activity can no longer host a new dialog window, so the dialog is
                // not shown.
                if (!((Activity) inner).isFinishing()) {
                    ((Activity) inner).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }
            } else {
                dlg.show();
            }
        } catch (Exception e) {

        }
    }

    public void dismissDialog() {
        final Context inner = context;
        final Dialog dlg = dialog;
        try {
            // Returns early when nothing is showing, so repeated dismiss calls do nothing.
            if (!dlg.isShowing()) {
                return;
            }
            if (inner instanceof Activity) {
                if (!((Activity) inner).isFinishing()) {
                    ((Activity) inner).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                dlg.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Non-cancelable, so the back key and outside touches leave it open; only dismissDialog closes
     * it.
     */
    public final class TransparentDialog extends Dialog {
        public TransparentDialog(FragmentActivity context) {
            super(context, R.style.Theme_Alfred_TransparentDialog);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_transparent);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
