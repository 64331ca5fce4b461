/*
 * Click listener that ends the whole app through SessionApplication.exitApp whenever its view is
 * clicked.
 */
package com.elrifen.jni.splash;

import android.view.View;

import com.elrifen.jni.async.SessionApplication;

public final class ExitClickListener implements View.OnClickListener {

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionApplication.exitApp();
    }
}
