package com.elrifen.home.model;

/**
 * A device described only by its device-list entry: ID, type, model and the user's alias.
 */
public abstract class CommonDevice<T> extends AbstractDevice<T> {
    private final String deviceID;
    private final DeviceType type;
    private final String model;
    private final String alias;

    public CommonDevice(int status, boolean shared, DeviceBean device, DeviceGeneralBean deviceGeneral) {
        super(status, shared);
        this.deviceID = device.getDeviceID();
        this.alias = device.getAlias();
        this.type = device.getDeviceType();
        this.model = deviceGeneral == null ? "" : deviceGeneral.getModel();
    }

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceType getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getAlias() {
        return alias;
    }
}
