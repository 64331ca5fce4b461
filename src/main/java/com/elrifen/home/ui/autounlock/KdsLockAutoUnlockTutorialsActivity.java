/*
 * Walks through a five-step setup: description, warning, permission, location and timeout limit.
 * onUpdate posts NextStepTask after 250 ms; the task increments step and shows that step's
 * fragment, adding it to the back stack under its class name. Back and the toolbar's up button
 * post PreviousStepTask, which decrements step and pops one entry, or finishes at step 1. The
 * location step's layout appears once the map reports ready, the OK button appears only at step 5,
 * and timeout starts at 5 and follows onLimitChanged.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.autounlock.AutoUnlockDescriptionFragment;
import com.elrifen.jni.autounlock.AutoUnlockPermissionFragment;
import com.elrifen.jni.autounlock.AutoUnlockWarningFragment;
import com.elrifen.jni.autounlock.ConflictResultClickListener;
import com.elrifen.jni.autounlock.PlayServicesCheckFragment;
import com.elrifen.jni.autounlock.TutorialsClickListener;
import com.elrifen.jni.autounlock.UpdateListener;
import com.elrifen.jni.data.DeviceManagerFacade;

public class KdsLockAutoUnlockTutorialsActivity extends PlayServicesCheckFragment
        implements UpdateListener, LocationFragment.ICallback,
        AutoUnlockLimitFragment.AutoUnlockLimitListener {

    public static final int DEFAULT_CODE = 0;

    /**
     * Is 0 before the first advance and 1 to 5 while a step fragment shows. NextStepTask
     * increments it before choosing a fragment, and PreviousStepTask decrements it before popping.
     */
    public int step;
    public int timeout;

    public FragmentManager fragmentManager;

    /**
     * Each step fragment is created once and reused when its step is shown again.
     */
    public AutoUnlockDescriptionFragment firstStepFragment;
    public AutoUnlockWarningFragment secondStepFragment;
    public AutoUnlockPermissionFragment thirdStepFragment;
    public AutoUnlockLocationFragment locationFragment;
    public AutoUnlockLimitFragment limitFragment;

    public ConstraintLayout setLocationLayout;
    public Button okButton;

    /**
     * Single task instances are posted repeatedly, each with a 250 ms delay.
     */
    public final NextStepTask nextStepTask = new NextStepTask();

    public final PreviousStepTask previousStepTask = new PreviousStepTask();

    @Override
    public final void initViews() {
        Intent intent = getIntent();
        String lockID = intent.getStringExtra("LockID");

        // The lock is used only to check that the ID is valid; it is not kept.
        KdsLock lock = DeviceManagerFacade.getInstance()
                .getLock(lockID);

        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_kds_lock_auto_unlock_tutorials);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.lock_auto_unlock);

        fragmentManager = getSupportFragmentManager();

        setLocationLayout = findViewById(R.id.lyt_auto_unlock_set_location);
        setLocationLayout.setVisibility(View.GONE);

        Button nextButton = findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new TutorialsClickListener(this));

        okButton =  findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new ConflictResultClickListener(this));
        okButton.setVisibility(View.GONE);

        timeout = 5;

        // Starting from 0, the first onUpdate advances to step 1, the description.
        step = 0;
        onUpdate();
    }

    /**
     * No action is needed here when the Play services result arrives.
     */
    @Override
    public final void onPlayServicesResult(boolean available) {

    }

    @Override
    public final void onLimitChanged(int minutes) {
        this.timeout = minutes;
    }

    /**
     * Arguments are set only when non-null, so a reused fragment keeps its earlier arguments. Each
     * call replaces the container and adds one back-stack entry named by the tag, which
     * PreviousStepTask later pops. Any exception is swallowed, so a failed transaction leaves the
     * previous fragment on screen.
     */
    public final void showStepFragment(SafeFragment fragment, String tag, Bundle args) {
        try {
            if (args != null) {
                fragment.setArguments(args);
            }

            FragmentManager fragmentManager = this.fragmentManager;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setReorderingAllowed(true);

            fragmentTransaction.replace(R.id.view_auto_unlock_tutorials, fragment);

            fragmentTransaction.addToBackStack(tag);

            fragmentTransaction.commit();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public final void onUpdate() {
        postDelayed(250, nextStepTask);
    }

    @Override
    public final void onMapPrepared() {
        // Reveals the location layout that step 4 left invisible.
        setLocationLayout.setVisibility(View.VISIBLE);
    }

    private class NextStepTask implements Runnable {

        public void run() {
            // Incrementing first means the first run after init goes from 0 to 1 and shows the
            // description.
            step++;

            switch (step) {
                case 1:
                    if (firstStepFragment == null) {
                        firstStepFragment = new AutoUnlockDescriptionFragment();
                    }

                    showStepFragment(firstStepFragment,
                            firstStepFragment.getClass().getName(), null);
                    break;

                case 2:
                    if (secondStepFragment == null) {
                        secondStepFragment = new AutoUnlockWarningFragment();
                    }

                    showStepFragment(secondStepFragment,
                            secondStepFragment.getClass().getName(), null);
                    break;

                case 3:
                    if (thirdStepFragment == null) {
                        thirdStepFragment = new AutoUnlockPermissionFragment();
                    }

                    showStepFragment(thirdStepFragment,
                            thirdStepFragment.getClass().getName(), null);
                    break;

                case 4:
                    // INVISIBLE keeps the layout's space but hides it until onMapPrepared makes it
                    // visible. The fragment receives "First" and "Editable" as true.
                    setLocationLayout.setVisibility(View.INVISIBLE);

                    if (locationFragment == null) {
                        locationFragment = new AutoUnlockLocationFragment();
                    }

                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("First", true);
                    bundle1.putBoolean("Editable", true);

                    showStepFragment(locationFragment,
                            locationFragment.getClass().getName(), bundle1);
                    break;

                case 5:
                    // The final step hides the location layout and is the only step that shows the
                    // OK button.
                    setLocationLayout.setVisibility(View.GONE);

                    if (limitFragment == null) {
                        limitFragment = new AutoUnlockLimitFragment();
                    }

                    showStepFragment(limitFragment, limitFragment.getClass().getName(),
                            null);
                    okButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    // Any step past 5, for example from a sixth onUpdate, is logged and ends the
                    // activity.
                    printFormatted("doNextStepTask with illegal step %d! Should not entered there!", step);
                    finish();
                    return;
            }
        }

    }

    private class PreviousStepTask implements Runnable {

        public void run() {
            // At step 1, back finishes the activity instead of popping the first fragment and
            // leaving the container empty.
            if (step == 1) {
                finish();
                return;
            }

            // Going back from 5 to 4 shows the location layout directly; from any other step it is
            // hidden. The OK button is hidden because only step 5 shows it.
            if (step == 5) {
                setLocationLayout.setVisibility(View.VISIBLE);
            } else {
                setLocationLayout.setVisibility(View.GONE);
            }

            okButton.setVisibility(View.GONE);

            // Each forward step added exactly one entry, so one pop matches one decrement. For
            // example, going from 5 to 4 removes the limit fragment and reveals the location
            // fragment.
            step--;

            fragmentManager.popBackStack();
        }

    }

    @Override
    public final void onBackPressed() {
        // System back goes through the same delayed task instead of the superclass, so the back
        // stack and step counter stay in step.
        postDelayed(250, previousStepTask);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();

        // The toolbar's up button behaves exactly like back.
        if (menuID == android.R.id.home) {
            postDelayed(250, previousStepTask);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
