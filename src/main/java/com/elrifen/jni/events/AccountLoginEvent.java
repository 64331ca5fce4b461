package com.elrifen.jni.events;

/**
 * The account was signed in on another device.
 */
public final class AccountLoginEvent {
}
