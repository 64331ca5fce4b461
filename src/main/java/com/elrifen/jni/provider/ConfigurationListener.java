/*
 * Callback contract with one method for a configuration change, passed inside a ValueHolder, and
 * one for activity events.
 */
package com.elrifen.jni.provider;

import android.content.res.Configuration;

import com.elrifen.jni.events.ActivityEvent;
import com.elrifen.jni.values.ValueHolder;

public interface ConfigurationListener {

    void onConfigurationChanged(ValueHolder<Configuration> holder);

    void onEvent(ActivityEvent event);
}
