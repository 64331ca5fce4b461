package com.elrifen.jni.event;

/**
 * A lock reported a new key of the given type at the given index.
 */
public final class CodeAddedEvent {
    public final String did;
    public final byte type;
    public final int index;

    public CodeAddedEvent(String did, byte type, int index) {
        this.did = did;
        this.type = type;
        this.index = index;
    }
}
