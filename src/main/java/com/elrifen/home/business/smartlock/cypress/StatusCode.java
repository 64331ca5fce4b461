/*
 * Maps the status byte of an OTA response to a code by ordinal, and each code carries a string
 * resource that is looked up when a description is needed.
 */
package com.elrifen.home.business.smartlock.cypress;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

/**
 * The constants' order is the protocol mapping: ordinal n stands for status byte n, so reordering
 * or inserting constants changes how responses are read.
 */
enum StatusCode {
    CASE_SUCCESS(R.string.ota_return_success),
    CASE_ERR_1(R.string.ota_return_error_1),
    CASE_ERR_VERIFY(R.string.ota_return_error_verify),
    CASE_ERR_LENGTH(R.string.ota_return_error_length),
    CASE_ERR_DATA(R.string.ota_return_error_data),
    CASE_ERR_CMD(R.string.ota_return_error_cmd),
    CASE_ERR_6(R.string.ota_return_error_6),
    CASE_ERR_7(R.string.ota_return_error_7),
    CASE_ERR_CHECKSUM(R.string.ota_return_error_checksum),
    CASE_ERR_9(R.string.ota_return_error_9),
    CASE_ERR_ROW(R.string.ota_return_error_row),
    CASE_ERR_ROW_ACCESS(R.string.ota_return_error_row_access),
    CASE_ERR_12(R.string.ota_return_error_12),
    CASE_ERR_13(R.string.ota_return_error_13),
    CASE_ERR_14(R.string.ota_return_error_14),
    CASE_ERR_UNKNOWN(R.string.ota_return_error_unk);

    public static final int RESP_STATUS_CODE_SIZE = 1;
    public static final int RESP_STATUS_CODE_START = 1;
    public static final int RESP_DATA_START = 4;

    /**
     * A string resource id, resolved through AppUtils each time toDescription is called.
     */
    private int description;

    StatusCode(int description) {
        this.description = description;
    }

    public String toDescription() {
        return AppUtils.getString(description);
    }

    public static StatusCode fromResponse(byte[] response) {
        StatusCode[] items = StatusCode.values();
        int value = 0;
        // A response too short to hold the status code reads as 0
        if (response != null && RESP_STATUS_CODE_START + RESP_STATUS_CODE_SIZE <= response.length) {
            value = response[RESP_STATUS_CODE_START] & 0xff;
        }
        // The masked value lies between 0 and 255. For example, a status byte of 0 gives
        // CASE_SUCCESS and 8 gives CASE_ERR_CHECKSUM. The value 15 is CASE_ERR_UNKNOWN by
        // position, and 16 or more also falls to CASE_ERR_UNKNOWN. A response that is too short
        // reads as success.
        if (value >= 0 && value < items.length) {
            return items[value];
        } else {
            return CASE_ERR_UNKNOWN;
        }
    }
}
