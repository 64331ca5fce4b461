package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

/**
 * Status codes of the TI OAD profile, as sent by the lock on the identify and control
 * characteristics; the ordinal is the code.
 */
public enum RetOAD {
    OAD_SUCCESS(R.string.oad_status_success),
    OAD_CRC_ERR(R.string.oad_status_crc_err),
    OAD_FLASH_ERR(R.string.oad_status_flash_err),
    OAD_BUFFER_OFL(R.string.oad_status_buffer_ofl),
    OAD_ALREADY_STARTED(R.string.oad_status_already_started),
    OAD_NOT_STARTED(R.string.oad_status_not_started),
    OAD_DL_NOT_COMPLETE(R.string.oad_status_dl_not_complete),
    OAD_NO_RESOURCES(R.string.oad_status_no_resources),
    OAD_IMAGE_TOO_BIG(R.string.oad_status_image_too_big),
    OAD_INCOMPATIBLE_IMAGE(R.string.oad_status_incompatible_image),
    OAD_INVALID_FILE(R.string.oad_status_invalid_file),
    OAD_INCOMPATIBLE_FILE(R.string.oad_status_incompatible_file),
    OAD_AUTH_FAIL(R.string.oad_status_auth_fail),
    OAD_EXT_NOT_SUPPORTED(R.string.oad_status_ext_not_supported),
    OAD_DL_COMPLETE(R.string.oad_status_dl_complete),
    OAD_CCCD_NOT_ENABLED(R.string.oad_status_cccd_not_enabled),
    OAD_IMG_ID_TIMEOUT(R.string.oad_status_img_id_timeout),
    OAD_UNKNOWN(R.string.oad_status_unknown);

    private final int description;

    RetOAD(int description) {
        this.description = description;
    }

    /**
     * Codes past the last known one map to OAD_UNKNOWN.
     */
    public static RetOAD valueFrom(byte code) {
        int value = code & 0xff;
        return value < OAD_UNKNOWN.ordinal() ? values()[value] : OAD_UNKNOWN;
    }

    public int toCode() {
        return ordinal();
    }

    public String toDescription() {
        return AppUtils.getString(description);
    }
}
