package com.elrifen.jni.binding3;

/**
 * Host of the lock binding steps (AddLockActivity): the lock being bound and the step counter.
 */
public interface BindingStateCheck {

    String getLockId();

    void setLockId(String deviceId);

    int getStep();

    void advance(Object... params);

    void rewind(Object... params);

    void restart(Object... params);

    /**
     * Tells the host whether binding is in progress (admin codes or pairing step).
     */
    public boolean isAdminOrPairingStep();
}
