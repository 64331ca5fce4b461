package com.elrifen.home.model;

import com.elrifen.home.base.BaseTaskObject;

/**
 * Base of every cloud device the app shows. Detail flag: 0 not fetched, 1 fetching, 2 loaded,
 * 3 failed.
 *
 * @param <T> the bean the details arrive as
 */
public abstract class AbstractDevice<T> extends BaseTaskObject {
    private int status;
    private boolean shared;
    private int detailFlag;

    public AbstractDevice(int status, boolean shared) {
        this.status = status;
        this.shared = shared;
    }

    /**
     * Starts fetching the details; false when a fetch is already running.
     */
    public abstract boolean fetchDetails();

    public abstract void setDetails(T details);

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShared() {
        return shared;
    }

    public int getDetailFlag() {
        return detailFlag;
    }

    public void setDetailFlag(int detailFlag) {
        this.detailFlag = detailFlag;
    }
}
