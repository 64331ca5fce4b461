/*
 * Runs an ordered startup sequence as a list of tasks indexed by stepIndex, each posted through
 * BaseTaskActivity.post. onCreate registers nine tasks, alternating StartupTask and SetupTask, and
 * keeps the indexes of some of them. Tasks and their callbacks then move on with nextStep or jump
 * to the final task with finishSetup, all sharing stepIndex and stepStartTime.
 */
package com.elrifen.jni.setup;

import android.os.Bundle;
import android.os.SystemClock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.ui.homepage.StartupTask;
import com.elrifen.jni.async.ScheduledTask;
import com.elrifen.jni.autounlock.PlayServicesCheckFragment;
import com.elrifen.jni.dialog.SharedKeyDialog;
import com.elrifen.jni.dialog.AppUpdateDialog;
import com.elrifen.jni.permission.PermissionCallback;
import com.elrifen.jni.util.PermissionChecker;

import java.util.ArrayList;

public abstract class SetupActivity extends PlayServicesCheckFragment {

    /**
     * The permission step ends when the checker reports, whatever the result.
     */
    public final PermissionCallback stepRunner = results -> nextStep();
    public final ArrayList<ScheduledTask> steps = new ArrayList<>();
    public static final int defaultStep = 0;

    public AppUpdateDialog updateDialog;
    public SharedKeyDialog sharedKeyDialog;

    public int resumeStepIndex;
    public int sharedKeyStepIndex;
    public int updateCheckStepIndex;
    public int updateAcceptStepIndex;
    public PermissionChecker permissionChecker;

    public int stepIndex;
    public long stepStartTime;

    public final void runCurrentStep() {
        int i = this.stepIndex;
        printFormattedChunked("### Step%d processing ... [TS: %dms]", i, SystemClock.elapsedRealtime() - this.stepStartTime);
        // An index past the last task (8) makes ArrayList.get throw, so nextStep must not be
        // called from the final task.
        BaseTaskActivity.post(this.steps.get(i));
    }

    public final void resumeFromBackground() {
        printLongChunked("############# onResumeFromBackground #############");
        // Restarts only when stepIndex is below defaultStep (0); onCreate leaves it at 8, the last
        // index, so right after onCreate this returns.
        if (this.stepIndex >= defaultStep) {
            printLongBuffered("Initialling, skip!!");
            return;
        }
        // Restarts from index 4, the third StartupTask, rather than from 0.
        stepIndex = this.resumeStepIndex;
        this.stepStartTime = SystemClock.elapsedRealtime();
        runCurrentStep();
    }

    /**
     * Skips the remaining steps and runs the last one, which ends the sequence.
     */
    public final void finishSetup() {
        BaseTaskActivity.post(() -> {
            stepIndex = steps.size() - 1;
            runCurrentStep();
        });
    }

    public final void nextStep() {
        BaseTaskActivity.post(() -> {
            // The increment happens when the posted runnable runs, so two quick calls advance two
            // steps.
            stepIndex++;
            runCurrentStep();
        });
    }

    public final int addStep(ScheduledTask task) {
        this.steps.add(task);
        return ++this.stepIndex;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Starts at -1 so the first addStep returns 0; the nine calls below return 0 to 8, giving
        // resumeStepIndex 4, sharedKeyStepIndex 5, updateCheckStepIndex 6 and
        // updateAcceptStepIndex 7.
        stepIndex = defaultStep - 1;
        addStep(new StartupTask(this, 0));
        addStep(new SetupTask(this, 0));
        addStep(new StartupTask(this, 1));
        addStep(new SetupTask(this, 1));
        this.resumeStepIndex = addStep(new StartupTask(this, 2));
        this.sharedKeyStepIndex = addStep(new SetupTask(this, 2));
        this.updateCheckStepIndex = addStep(new StartupTask(this, 3));
        this.updateAcceptStepIndex = addStep(new SetupTask(this, 3));
        addStep(new StartupTask(this, 4));
        // Created before super.onCreate; the permission SetupTask throws if it is still null.
        this.permissionChecker = new PermissionChecker(this, this.stepRunner);
        super.onCreate(bundle);
    }
}
