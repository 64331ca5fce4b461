/*
 * Steps are kept as a list of runnables, and stepIndex records the current one. advanceStep moves
 * to the next index and schedules it, runStep rejects any index outside the list, and a step that
 * throws moves the process into the interrupted state.
 */
package com.elrifen.home.base

import android.os.SystemClock
import com.elrifen.home.model.AlfredError
import com.elrifen.jni.async.RunnableHolder

/**
 * Introduction: A utility for running and interrupt a process step by step
 */
abstract class BaseProcessObject: BaseTaskObject() {

    @JvmField
    var startTime = 0L

    val steps: ArrayList<RunnableHolder> = ArrayList()

    // -1 means idle; 0, 1, 2, 3... means running a certain step; -2 means the process has been interrupted
    @JvmField
    var stepIndex = -1

    fun advanceStep() {
        warn("----------- [TS: ${SystemClock.elapsedRealtime() - startTime}ms] Pushing Step$stepIndex forward -----------")
        // Pre-increment: from idle (-1) the first call runs step 0. After an interrupt (-2) it
        // yields -1, which runStep rejects, so an interrupted process never resumes this way.
        runStep(++stepIndex, 0L)
    }

    fun interruptProcess(cause: String) {
        error("----------- [TS: ${SystemClock.elapsedRealtime() - startTime}ms] Process interrupted on Step${stepIndex} cause: \"$cause\" -----------")
        stepIndex = -2
        startTime = 0L
    }

    fun addStep(runnable: Runnable) {
        steps.add(RunnableHolder(runnable))
    }

    fun runStep(currentStep: Int, delay: Long) {
        // This also rejects the idle and interrupted markers.
        if(currentStep<0 || currentStep>=steps.size) {
            error("Incoming task in illegal Step$currentStep, skip!!!")
            return
        }
        val runnableHolder = steps[currentStep]
        // Enabled holders are scheduled through runTaskMain, and disabled ones through runTask.
        if(runnableHolder.enabled) {
            runTaskMain(delay) {
                try {
                    runnableHolder.runnable.run()
                } catch (e: Exception) {
                    // This sets stepIndex to -2.
                    interruptProcess(AlfredError.INTERNAL_ERROR.print())
                }
            }
        } else {
            runTask(delay) {
                try {
                    runnableHolder.runnable.run()
                } catch (e: Exception) {
                    interruptProcess(AlfredError.INTERNAL_ERROR.print())
                }
            }
        }
    }
}
