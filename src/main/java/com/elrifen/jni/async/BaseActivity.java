package com.elrifen.jni.async;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.dialog.WaitingDialogHolder;
import com.elrifen.jni.util.AppUtils;

/**
 * Base of every screen: subclasses build their views in initViews and free what they hold in
 * releaseResources. It keeps a loading dialog and the root view of the layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public final String tag = getClass().getSimpleName();
    public WaitingDialogHolder loading;
    public View contentView;

    public abstract void initViews();

    public void releaseResources() {
    }

    public void onResumeWork() {
    }

    public void onPauseWork() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new WaitingDialogHolder(this);
        initViews();
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeWork();
    }

    @Override
    public void onPause() {
        onPauseWork();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        loading.dismiss();
        releaseResources();
        super.onDestroy();
    }

    public final View getContentView() {
        return contentView;
    }

    public final void showResDialog(int titleRes, int messageRes) {
        showTitledDialog(AppUtils.getString(titleRes), AppUtils.getString(messageRes));
    }

    public final void showTitledDialog(String title, String message) {
        new NotifyDialog(this, title, message).show();
    }

    public final String[] getLocationPermissions() {
        // From API 29 background location is requested too.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } : new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    /** Starts the app again from its launcher screen, on a new task. */
    public final void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
