/*
 * Declares no members; implementing it only tags a type.
 */
package com.elrifen.autounlock;

public interface Marker2 {
}
