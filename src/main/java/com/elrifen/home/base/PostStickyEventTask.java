/*
 * Posts the first task parameter to the default EventBus as a sticky event, which EventBus keeps
 * for subscribers that register later.
 */
package com.elrifen.home.base;

import com.elrifen.jni.async.ParamRunnable2;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class PostStickyEventTask extends ParamRunnable2<Object> {
    @Override
    public final void execute(Object[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
        final EventBus eventBus = EventBus.getDefault();
        eventBus.postSticky(params[0]);
    }
}
