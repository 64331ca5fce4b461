/*
 * Owns one non-cancelable waiting dialog and shows or dismisses it from any thread. Each call
 * returns early if the dialog is already in the requested state. For an Activity context the work
 * is posted with runOnUiThread, and it is skipped while the activity is finishing. Other contexts
 * call the dialog directly on the caller's thread. Exceptions are caught and ignored. show, hide
 * and dismiss are aliases.
 */
package com.elrifen.jni.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.elrifen.home.R;

public final class WaitingDialogHolder {
    public final WaitingDialog dialog;
    public final Context context;

    /**
     * Accepts any Context, so the direct, non-posted branch can apply here.
     */
    public WaitingDialogHolder(Context context) {
        this.context = context;
        dialog = new WaitingDialog(context);
    }

    public void showDialog() {
        final Context inner = context;
        final Dialog dlg = dialog;
        try {
            if (dlg.isShowing()) {
                return;
            }
            if (inner instanceof Activity) {
                // A finishing activity can no longer host a new dialog window, so nothing is
                // posted.
                if (!((Activity) inner).isFinishing()) {
                    ((Activity) inner).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }
            } else {
                // With a non-Activity context, show runs on the calling thread, which must then be
                // one that may touch the UI.
                dlg.show();
            }
        } catch (Exception e) {

        }
    }

    public void dismissDialog() {
        final Context inner = context;
        final Dialog dlg = dialog;
        try {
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
                // Same as showing: a direct call on the caller's thread for non-Activity contexts.
                dlg.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void show() {
        showDialog();
    }

    /**
     * Fully dismisses the dialog rather than hiding it, the same as dismiss.
     */
    public void hide() {
        dismissDialog();
    }

    public void dismiss() {
        dismissDialog();
    }

    /**
     * Inner class tied to this holder; setCancelable(false) keeps the back key and outside touches
     * from closing it.
     */
    public final class WaitingDialog extends Dialog {
        public WaitingDialog(Context context) {
            super(context, R.style.Theme_Alfred_Dialog);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_waiting_progress);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
