/*
 * Runs once a sync started by the add-key action has finished: it clears the activity's pending
 * callback so it fires only once, then picks a free index.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.jni.async.ParamRunnable2;

public final class ChooseIndexCallback extends ParamRunnable2<Integer>
{
    private final LockKeysActivity activity;
    
    public ChooseIndexCallback(LockKeysActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void execute(Integer[] value)
    {
        activity.pendingIndexCallback = null;
        activity.addKeyAtFreeIndex();
    }
}
