package com.elrifen.jni.cloudapi;

/**
 * Gives the root that request paths are resolved against.
 */
public interface ApiUrlProvider {
    String getBaseUrl();
}
