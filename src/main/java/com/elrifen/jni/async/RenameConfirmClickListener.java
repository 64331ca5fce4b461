/*
 * Validates the rename input on click. Empty text shows an error on the layout; anything else
 * calls onConfirm.
 */
package com.elrifen.jni.async;

import android.text.TextUtils;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

public final class RenameConfirmClickListener implements View.OnClickListener {
    public final RenameActivity owner;

    public RenameConfirmClickListener(RenameActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RenameActivity activity = this.owner;
        // TextUtils.isEmpty rejects only null or zero-length text, so a name made only of spaces
        // passes and reaches onConfirm.
        if (TextUtils.isEmpty(activity.getNameText())) {
            activity.nameLayout.setError(AppUtils.getString(R.string.common_rename_err1));
        } else {
            this.owner.onConfirm();
        }
    }
}
