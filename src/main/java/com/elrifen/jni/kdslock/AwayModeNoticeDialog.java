/*
 * Dialog using the app's dialog theme that shows the away-mode notice layout. The back key cancels
 * it, and the close image dismisses it.
 */
package com.elrifen.jni.kdslock;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;

public final class AwayModeNoticeDialog extends Dialog {
    public AwayModeNoticeDialog(FragmentActivity owner) {
        super(owner, R.style.Theme_Alfred_Dialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.view_away_mode_notice_dialog);
        setCancelable(true);
        // Outside taps are ignored, so the dialog closes only through back or the close image.
        setCanceledOnTouchOutside(false);
        ((ImageView) findViewById(R.id.img_away_mode_notice_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AwayModeNoticeDialog.this.dismiss();
            }
        });
    }
}
