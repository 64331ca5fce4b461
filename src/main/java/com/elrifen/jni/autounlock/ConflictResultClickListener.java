/*
 * Click handler that returns the chosen auto-unlock location to the activity's caller and closes
 * the activity. The result holds the location fragment's position, a fixed radius and the
 * activity's timeout.
 */
package com.elrifen.jni.autounlock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockTutorialsActivity;

public final class ConflictResultClickListener implements View.OnClickListener {
    public final KdsLockAutoUnlockTutorialsActivity activity;

    public ConflictResultClickListener(KdsLockAutoUnlockTutorialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int defaultCode = KdsLockAutoUnlockTutorialsActivity.DEFAULT_CODE;
        KdsLockAutoUnlockTutorialsActivity activity = this.activity;
        Intent intent = new Intent();
        // locationFragment.position must be non-null here, or the click fails.
        intent.putExtra("OutputLatitude", activity.locationFragment.position.latitude);
        intent.putExtra("OutputLongitude", activity.locationFragment.position.longitude);
        // The radius is always 200, whatever the location fragment shows.
        intent.putExtra("OutputRadius", 200);
        intent.putExtra("OutputTimeout", activity.timeout);
        // -1 is Activity.RESULT_OK, so the caller receives these extras in onActivityResult.
        activity.setResult(-1, intent);
        activity.finish();
    }
}
