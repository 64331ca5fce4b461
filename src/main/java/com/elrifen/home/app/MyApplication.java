package com.elrifen.home.app;

import com.elrifen.jni.async.SessionApplication;

/**
 * @Description : 初始化Application
 */
public class MyApplication extends SessionApplication {

}
