package com.elrifen.jni.common;

/**
 * Three values of any type, each replaceable.
 */
public final class Triple {
    public Object first;
    public Object second;
    public Object third;
}
