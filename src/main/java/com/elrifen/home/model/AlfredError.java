package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

/**
 * App-wide error codes for cloud requests, BLE connections and lock replies; each carries a
 * string resource that describes it to the user.
 */
public enum AlfredError {
    NONE_ERROR(R.string.error_none_error),
    INTERNAL_ERROR(R.string.error_internal_error),

    REQUEST_FAILED(R.string.error_request_failed),
    REQUEST_TIMEOUT(R.string.error_request_timeout),
    REQUEST_BUSYING(R.string.error_request_busying),
    REQUEST_ILLEGAL_FORMAT(R.string.error_request_illegal_format),
    REQUEST_ILLEGAL_PARAMETER(R.string.error_request_illegal_parameter),
    RESPONSE_ILLEGAL_FORMAT(R.string.error_response_illegal_format),
    REQUEST_BLOCK_INIT_MASTER_CODE(R.string.error_request_block_init_master_code),

    CONNECTION_CREATE_FAILED(R.string.error_connection_create_failed),
    CONNECTION_BUSYING(R.string.error_connection_busying),
    CONNECTION_OCCUPIED(R.string.error_connection_occupied),
    CONNECTION_DISCONNECTED(R.string.error_connection_disconnected),

    BLE_REQUEST_FAILURE(R.string.error_ble_request_failure),
    BLE_REQUEST_NOT_AUTHORIZED(R.string.error_ble_request_not_authorized),
    BLE_REQUEST_MALFORMED_COMMAND(R.string.error_ble_request_malformed_command),
    BLE_REQUEST_UNSUPPORT_COMMAND(R.string.error_ble_request_unsupport_command),
    BLE_REQUEST_INVALID_FIELD(R.string.error_ble_request_invalid_field),
    BLE_REQUEST_UNSUPPORTED_ATTRIBUTE(R.string.error_ble_request_unsupported_attribute),
    BLE_REQUEST_INVALID_VALUE(R.string.error_ble_request_invalid_value),
    BLE_REQUEST_READ_ONLY(R.string.error_ble_request_read_only),
    BLE_REQUEST_INSUFFICIENT_SPACE(R.string.error_ble_request_insufficient_space),
    BLE_REQUEST_DUPLICATE_EXISTS(R.string.error_ble_request_duplicate_exists),
    BLE_REQUEST_NOT_FOUND(R.string.error_ble_request_not_found),
    BLE_REQUEST_INVALID_DATA_TYPE(R.string.error_ble_request_invalid_data_type),
    BLE_REQUEST_WRITE_ONLY(R.string.error_ble_request_write_only),
    BLE_REQUEST_ACTION_DENIED(R.string.error_ble_request_action_denied),
    BLE_REQUEST_TIMEOUT(R.string.error_ble_request_timeout),
    BLE_REQUEST_ABORT(R.string.error_ble_request_abort),
    BLE_REQUEST_INVALID_IMAGE(R.string.error_ble_request_invalid_image),
    BLE_REQUEST_WAIT_FOR_DATA(R.string.error_ble_request_wait_for_data),
    BLE_REQUEST_NO_IMAGE_AVAILABLE(R.string.error_ble_request_no_image_available),
    BLE_REQUEST_REQUIRE_MORE_IMAGE(R.string.error_ble_request_require_more_image),
    BLE_REQUEST_NOTIFICATION_PENDING(R.string.error_ble_request_notification_pending),
    BLE_REQUEST_HARDWARE_FAILURE(R.string.error_ble_request_hardware_failure),
    BLE_REQUEST_SOFTWARE_FAILURE(R.string.error_ble_request_software_failure),
    BLE_REQUEST_CALIBRATION_ERROR(R.string.error_ble_request_calibration_error),
    BLE_REQUEST_NO_RESPONSE(R.string.error_ble_request_no_response);

    private final int description;

    AlfredError(int description) {
        this.description = description;
    }

    public String toDescription() {
        return AppUtils.getString(description);
    }

    /**
     * The constant name with its description, for log lines.
     */
    public String print() {
        return AppUtils.format("%s(%s)", name(), toDescription());
    }
}
