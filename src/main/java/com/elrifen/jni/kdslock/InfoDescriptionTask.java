/*
 * Copies the lock's system ID string into the info screen's systemIdView description. Its owner is
 * the system-ID read callback.
 */
package com.elrifen.jni.kdslock;

public final class InfoDescriptionTask implements Runnable {
    public final SystemIdCallback owner;

    public InfoDescriptionTask(SystemIdCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.systemIdView.setDescription(owner.activity.lock.getExt().getSystemIDString());
    }
}
