/*
 * Starts the admin-code bind when the check button is tapped. It shows the waiting dialog and
 * logs, then hands the typed code and a BindRequestCallback to the fragment's lock manager.
 */
package com.elrifen.jni.binding3;

import android.view.View;

public final class AdminCodeCheckClickListener
        implements View.OnClickListener {

    public final AdminCodeFragment fragment;

    public AdminCodeCheckClickListener(AdminCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.waitingDialog.showDialog();
        fragment.logChunks("Try to request bind with mastercode ...");
        fragment.lockManager.bindApp(fragment.adminCodeInput.getEditableText().toString(),
                new BindRequestCallback(fragment));
    }
}
