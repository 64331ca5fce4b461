package com.elrifen.home.model;

import com.elrifen.home.R;

/**
 * Gateway models, each with the pictures shown for it while adding and listing.
 */
public enum AlfredGateway {
    WB1(R.drawable.icon_gateway_wb1_state, R.drawable.icon_gateway_wb1_reset, R.drawable.icon_gateway_wb1_bound,
            R.drawable.icon_gateway_wb1_flashing, R.drawable.icon_gateway_wb1_prepare),
    WB2(R.drawable.icon_gateway_wb2_state, R.drawable.icon_gateway_wb2_reset, R.drawable.icon_gateway_wb2_bound,
            R.drawable.icon_gateway_wb2_flashing, R.drawable.icon_gateway_wb2_prepare);

    private final int iconState;
    private final int iconReset;
    private final int iconBound;
    private final int iconFlashing;
    private final int iconPrepare;

    AlfredGateway(int iconState, int iconReset, int iconBound, int iconFlashing, int iconPrepare) {
        this.iconState = iconState;
        this.iconReset = iconReset;
        this.iconBound = iconBound;
        this.iconFlashing = iconFlashing;
        this.iconPrepare = iconPrepare;
    }

    /**
     * The model of the given name, ignoring case; any other name is taken as WB1.
     */
    public static AlfredGateway valueFrom(String model) {
        for (AlfredGateway gateway : values()) {
            if (gateway.name().equalsIgnoreCase(model)) return gateway;
        }
        return WB1;
    }

    /**
     * The model a serial number starts with; WB1 when none does.
     */
    public static AlfredGateway guess(String sn) {
        for (AlfredGateway gateway : values()) {
            if (sn.toUpperCase().startsWith(gateway.name())) return gateway;
        }
        return WB1;
    }

    public int getIconStateResID() {
        return iconState;
    }

    public int getIconResetResID() {
        return iconReset;
    }

    public int getIconBoundResID() {
        return iconBound;
    }

    public int getIconFlashingResID() {
        return iconFlashing;
    }

    public int getIconPrepareResID() {
        return iconPrepare;
    }
}
