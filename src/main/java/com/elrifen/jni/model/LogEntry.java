package com.elrifen.jni.model;

/**
 * One log record, kept as a JSON line in the log cache file until it is sent to the log server.
 */
public final class LogEntry {
    public final String callTag;
    public final String methodName;
    public final String description;
    public final String content;

    public LogEntry(String callTag, String methodName, String description, String content) {
        this.callTag = callTag;
        this.methodName = methodName;
        this.description = description;
        this.content = content;
    }
}
