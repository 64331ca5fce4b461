/*
 * Drives a numbered sequence of steps inside a task activity. start and moveToStep log the
 * transition with the milliseconds elapsed since startTime, increment step, store the caller's
 * arguments on stepRunner and post it. When stepRunner runs, it logs the now-current step, calls
 * onStepProcessing with that step and the stored arguments, then clears params so the array is no
 * longer held. Subclasses supply the processing, success and error hooks.
 */
package com.elrifen.jni.async;

import android.os.SystemClock;

import com.elrifen.home.base.BaseTaskActivity;

public abstract class StepProcessor extends BaseTaskActivity {

    /**
     * Starts at 0 and is incremented before each post, so the first start() processes step 1.
     */
    public int step;

    /**
     * Baseline for the elapsed [TS] figures, measured against SystemClock.elapsedRealtime().
     */
    public long startTime;

    public final ParamRunnable2<Object> stepRunner;

    public StepProcessor() {
        new ParamRunnable2<Object>() {
            @Override
            public final void execute(Object... objs) {
                StepProcessor.this.moveToStep(objs);
                this.params = null;
            }
        };
        stepRunner = new ParamRunnable2<Object>() {
            @Override
            public final void execute(Object... objs) {
                Object[] objArr = new Object[]{Integer.valueOf(StepProcessor.this.step), Long.valueOf(SystemClock.elapsedRealtime() - StepProcessor.this.startTime)};
                StepProcessor.this.printFormattedChunked("### Step%d processing ... [TS: %dms]", objArr);
                StepProcessor.this.onStepProcessing(StepProcessor.this.step, objs);
                this.params = null;
            }
        };
        new ParamRunnable2<Object>() {
            @Override
            public final void execute(Object... objs) {
                StepProcessor.this.printFormattedChunked("### Step%d on success. [TS: %dms]", Integer.valueOf(StepProcessor.this.step), Long.valueOf(SystemClock.elapsedRealtime() - StepProcessor.this.startTime));
                StepProcessor.this.onStepSuccess();
                this.params = null;
            }
        };
        new ParamRunnable2<Object>() {
            @Override
            public final void execute(Object... objs) {
                StepProcessor.this.printFormattedBuffered("### Step%d on error! [TS: %dms]", Integer.valueOf(StepProcessor.this.step), Long.valueOf(SystemClock.elapsedRealtime() - StepProcessor.this.startTime));
                StepProcessor.this.onStepError();
                this.params = null;
            }
        };
    }

    public void start(Object... objArr) {
        moveToStep((Object[])objArr);
    }

    public abstract void onStepError();

    public abstract void onStepProcessing(int i, Object... objArr);

    public abstract void onStepSuccess();

    public final void moveToStep(Object... objArr) {
        // Logged before the increment: with step 2, this prints "from step2 to step3".
        Object[] objArr2 = new Object[]{Integer.valueOf(this.step), Integer.valueOf(this.step + 1), Long.valueOf(SystemClock.elapsedRealtime() - this.startTime)};
        printFormattedChunked("### Task processor move from step%d to step%d ... [TS: %dms]", objArr2);
        this.step += 1;
        // params must be set before the post so that run() passes them to execute.
        this.stepRunner.params = objArr;
        post(this.stepRunner);
    }
}
