/*
 * Posts params[0] to the default EventBus as a non-sticky event; an empty array throws, and
 * ParamRunnable2.run discards that.
 */
package com.elrifen.jni.async;

import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class PrintTask extends ParamRunnable2<Object> {
    @Override
    public final void execute(Object... objs) {
        Intrinsics.checkNotNullParameter(objs, "params");
        EventBus.getDefault().post(objs[0]);
    }
}
