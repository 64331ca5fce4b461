/*
 * Posts only the first argument to the default EventBus; any further arguments are ignored.
 */
package com.elrifen.jni.async;

import org.greenrobot.eventbus.EventBus;

public final class EventDispatchTask extends ParamRunnable2<Object> {
    @Override
    public final void execute(Object... objects) {
        EventBus.getDefault().post(objects[0]);
    }
}
