package com.elrifen.jni.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.elrifen.home.ui.me.AlexaLinkedView;

import kotlin.Unit;

/**
 * Opens the Alexa linked screen; the result is true when it closed with RESULT_OK (unlinked).
 */
public final class ServiceResultContract extends ActivityResultContract<Unit, Boolean> {

    @Override
    public Intent createIntent(Context context, Unit input) {
        return new Intent(context, AlexaLinkedView.class);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK;
    }
}
