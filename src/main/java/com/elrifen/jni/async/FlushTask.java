package com.elrifen.jni.async;

import com.elrifen.jni.event.EventBus;
import com.elrifen.jni.internal.Intrinsics;

/**
 * Flushes the first parameter through the shared event bus; the array needs at least one element.
 */
public final class FlushTask extends ParamRunnable2<Object> {
    @Override
    public final void execute(final Object... objs) {
        Intrinsics.checkNotNullParameter(objs, "params");
        EventBus.getInstance().flush(objs[0]);
    }
}
