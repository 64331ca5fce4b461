package com.elrifen.home.model;

/**
 * Reply of /v1/transparent-cmd-res: the state of a command relayed to a lock through its
 * gateway, and the error when it failed.
 */
public class CommandResultBean {
    public enum Status {
        UNKNOWN,
        SUCCESS,
        FAILED
    }

    private Status status;
    private AlfredError errorCode;

    public Status getStatus() {
        return status;
    }

    public AlfredError getErrorCode() {
        return errorCode;
    }
}
