/*
 * Step-driven task runner: step 0 means idle, start2 moves to step 1, and each step change posts
 * the shared ProcessStep so onStep runs through BaseTaskObject.postTask. A subclass reports back
 * with postSuccess or postError, which post SuccessStep or ErrorStep to call onSuccess or onError
 * for the current step; it can then call nextStep or goToStepDelayed to continue, or shutdown to
 * go idle. Each step runnable is one reused instance whose params are set just before posting and
 * cleared after it runs.
 */
package com.elrifen.jni.async;

import android.os.SystemClock;

import com.elrifen.home.base.BaseTaskObject;

public abstract class TaskProcessor extends BaseTaskObject {
    public final ErrorStep errorStep;
    /**
     * Lets nextStep be passed around as a runnable; being a static nested class, it keeps an
     * explicit processor reference.
     */
    public final MoveStep moveStep = new MoveStep(this);
    public final ProcessStep processStep;
    /**
     * 0 while idle; the step runnables read it when they run, not when posted, so a shutdown
     * before a delayed ProcessStep fires makes onStep see 0.
     */
    public int step;
    /**
     * Set by start2 and zeroed by shutdown; elapsedMillis counts from it.
     */
    public long startTime;
    public final SuccessStep successStep;

    public final class ErrorStep extends ParamRunnable2<Object> {
        @Override
        public final void execute(Object... params) {
            TaskProcessor taskProcessor = TaskProcessor.this;
            taskProcessor.warn("### Step%d on error! [TS: %dms]", Integer.valueOf(taskProcessor.step),
                    Long.valueOf(taskProcessor.elapsedMillis()));
            taskProcessor.onError(taskProcessor.step, params);
            this.params = null;
        }
    }

    public static final class MoveStep extends ParamRunnable2<Object> {
        private final TaskProcessor processor;

        public MoveStep(TaskProcessor taskProcessor) {
            this.processor = taskProcessor;
        }

        @Override
        public final void execute(Object... params) {
            this.processor.nextStep(params);
            this.params = null;
        }
    }

    public final class ProcessStep extends ParamRunnable2<Object> {
        @Override
        public final void execute(Object... params) {
            TaskProcessor taskProcessor = TaskProcessor.this;
            taskProcessor.debug("### Step%d processing ... [TS: %dms]", Integer.valueOf(taskProcessor.step),
                    Long.valueOf(taskProcessor.elapsedMillis()));
            taskProcessor.onStep(taskProcessor.step);
            this.params = null;
        }
    }

    public final class SuccessStep extends ParamRunnable2<Object> {
        @Override
        public final void execute(Object... params) {
            TaskProcessor taskProcessor = TaskProcessor.this;
            taskProcessor.debug("### Step%d on success. [TS: %dms]", Integer.valueOf(taskProcessor.step),
                    Long.valueOf(taskProcessor.elapsedMillis()));
            taskProcessor.onSuccess(taskProcessor.step);
            this.params = null;
        }
    }

    public TaskProcessor() {
        this.processStep = new ProcessStep();
        this.successStep = new SuccessStep();
        this.errorStep = new ErrorStep();
    }

    public final void nextStep(Object... params) {
        // Advances by exactly one; example: from step 2 this sets step 3 and posts ProcessStep,
        // whose onStep(3) runs later.
        int current = this.step;
        int next = current + 1;
        debug("### Task processor move from step%d to step%d ... [TS: %dms]",
                Integer.valueOf(current), Integer.valueOf(next), Long.valueOf(elapsedMillis()));
        this.step = next;
        ProcessStep processStep = this.processStep;
        processStep.params = params;
        BaseTaskObject.postTask(processStep);
    }

    public abstract void onError(int step, Object... params);

    public abstract void onStep(int step);

    public abstract void onSuccess(int step);

    public final void goToStepDelayed(int step, Object... params) {
        int current = this.step;
        // Jumps to any step, not only the next, and always waits 10000 ms before onStep runs.
        long delayMs = 10000;
        debug(
                "### Task processor move from step%d to step%d with delay %dms ... [TS: %dms]",
                Integer.valueOf(current), Integer.valueOf(step), Long.valueOf(delayMs), Long.valueOf(elapsedMillis()));
        this.step = step;
        ProcessStep processStep = this.processStep;
        processStep.params = params;
        BaseTaskObject.postTask(delayMs, processStep);
    }

    public final void postError(Object... params) {
        // Rejects reports while idle, before start2 or after shutdown.
        if (this.step == 0) {
            throw new RuntimeException("### Task processor is not running!");
        }
        ErrorStep errorStep = this.errorStep;
        errorStep.params = params;
        BaseTaskObject.postTask(errorStep);
    }

    public final void postSuccess(Object... params) {
        if (this.step == 0) {
            throw new RuntimeException("### Task processor is not running!");
        }
        SuccessStep successStep = this.successStep;
        successStep.params = params;
        BaseTaskObject.postTask(successStep);
    }

    public final void start2(Object... params) {
        // Throws only while step is above 0; step is then reset and the timer started so the first
        // nextStep lands on step 1.
        if (this.step > 0) {
            throw new RuntimeException("Task processor is running already!");
        }
        this.step = 0;
        this.startTime = SystemClock.elapsedRealtime();
        warn("### Task processor is running ...");
        nextStep(params);
    }

    public final void shutdown() {
        if (this.step == 0) {
            warn("### Task processor is not running now!");
            return;
        }
        warn("### Task processor shutdown [TS: %dms]", Long.valueOf(elapsedMillis()));
        // Nothing posted is cancelled here, so a pending step runnable reads step 0 if it runs.
        this.step = 0;
        this.startTime = 0L;
    }

    public final long elapsedMillis() {
        // Example: started at 5000 ms and now 5250 ms gives 250; after shutdown startTime is 0, so
        // this returns the raw uptime.
        return SystemClock.elapsedRealtime() - this.startTime;
    }
}
