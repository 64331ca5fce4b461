/*
 * Declares an empty interface; implementing it adds no methods.
 */
package com.elrifen.jni.gatewaysettings;

public interface MarkerInterface
{
}
