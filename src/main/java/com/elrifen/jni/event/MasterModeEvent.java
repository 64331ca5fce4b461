package com.elrifen.jni.event;

/**
 * A lock entered (enter) or left master mode.
 */
public final class MasterModeEvent {
    public final String did;
    public final boolean enter;

    public MasterModeEvent(String did, boolean enter) {
        this.did = did;
        this.enter = enter;
    }
}
