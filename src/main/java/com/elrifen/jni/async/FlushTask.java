package com.elrifen.jni.async;

import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;

/**
 * Posts the first parameter as a sticky event on the shared event bus; the array needs at least one element.
 */
public final class FlushTask extends ParamRunnable2<Object> {
    @Override
    public final void execute(final Object... objs) {
        Intrinsics.checkNotNullParameter(objs, "params");
        EventBus.getDefault().postSticky(objs[0]);
    }
}
