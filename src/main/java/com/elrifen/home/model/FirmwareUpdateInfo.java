package com.elrifen.home.model;

/**
 * info.json of a firmware package: the stack image is burned before the normal one.
 */
public class FirmwareUpdateInfo {
    private Firmware normal;
    private Firmware stack;

    public Firmware getNormal() {
        return normal;
    }

    public Firmware getStack() {
        return stack;
    }
}
