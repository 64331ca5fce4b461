/*
 * Posts the first task parameter to the default EventBus as an ordinary, non-sticky event.
 */
package com.elrifen.home.base;

import com.elrifen.jni.async.ParamRunnable2;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class PostEventTask extends ParamRunnable2<Object> {
    @Override
    public final void execute(Object[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
        final EventBus eventBus = EventBus.getDefault();
        // Extra elements are ignored; an empty array throws.
        eventBus.post(params[0]);
    }
}
