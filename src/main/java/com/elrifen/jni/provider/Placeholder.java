/*
 * Declares an empty final class with no members.
 */
package com.elrifen.jni.provider;

public final class Placeholder {}
