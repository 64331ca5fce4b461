/*
 * Maps the one-byte status code in a lock reply to an AlfredError. Each constant pairs a wire code
 * with the error reported for it, and codes with no specific error map to INTERNAL_ERROR.
 * valueFrom falls back to NO_THING for a byte that matches no constant.
 * CommandRegistry.dispatchStatus reads this code from byte 4 of a 20-byte status frame and reports
 * the matched toError().
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;

enum BleLockRetCode {
    SUCCESS(0, AlfredError.NONE_ERROR),
    FAILURE(0x01, AlfredError.BLE_REQUEST_FAILURE),

    NOT_AUTHORIZED(0x7e, AlfredError.BLE_REQUEST_NOT_AUTHORIZED),
    RESERVED_FIELD_NOT_ZERO(0x7f, AlfredError.INTERNAL_ERROR),
    MALFORMED_COMMAND(0x80, AlfredError.BLE_REQUEST_MALFORMED_COMMAND),
    UNSUPPORT_COMMAND(0x81, AlfredError.BLE_REQUEST_UNSUPPORT_COMMAND),
    UNSUP_GENERAL_COMMAND(0x82, AlfredError.INTERNAL_ERROR),
    UNSUP_MANUF_COMMAND(0x83, AlfredError.INTERNAL_ERROR),
    UNSUP_MANUF_GENERAL_COMMAND(0x84, AlfredError.INTERNAL_ERROR),
    INVALID_FIELD(0x85, AlfredError.BLE_REQUEST_INVALID_FIELD),
    UNSUPPORTED_ATTRIBUTE(0x86, AlfredError.BLE_REQUEST_UNSUPPORTED_ATTRIBUTE),
    INVALID_VALUE(0x87, AlfredError.BLE_REQUEST_INVALID_VALUE),
    READ_ONLY(0x88, AlfredError.BLE_REQUEST_READ_ONLY),
    INSUFFICIENT_SPACE(0x89, AlfredError.BLE_REQUEST_INSUFFICIENT_SPACE),
    DUPLICATE_EXISTS(0x8a, AlfredError.BLE_REQUEST_DUPLICATE_EXISTS),
    NOT_FOUND(0x8b, AlfredError.BLE_REQUEST_NOT_FOUND),
    UNREPORTABLE_ATTRIBUTE(0x8c, AlfredError.INTERNAL_ERROR),
    INVALID_DATA_TYPE(0x8d, AlfredError.BLE_REQUEST_INVALID_DATA_TYPE),
    INVALID_SELECTOR(0x8e, AlfredError.INTERNAL_ERROR),
    WRITE_ONLY(0x8f, AlfredError.BLE_REQUEST_WRITE_ONLY),
    INCONSISTENT_STARTUP_STATE(0x90, AlfredError.INTERNAL_ERROR),
    DEFINED_OUT_OF_BAND(0x91, AlfredError.INTERNAL_ERROR),
    INCONSISTENT(0x92, AlfredError.INTERNAL_ERROR),
    ACTION_DENIED(0x93, AlfredError.BLE_REQUEST_ACTION_DENIED),
    TIMEOUT(0x94, AlfredError.BLE_REQUEST_TIMEOUT),
    ABORT(0x95, AlfredError.BLE_REQUEST_ABORT),
    INVALID_IMAGE(0x96, AlfredError.BLE_REQUEST_INVALID_IMAGE),
    WAIT_FOR_DATA(0x97, AlfredError.BLE_REQUEST_WAIT_FOR_DATA),
    NO_IMAGE_AVAILABLE(0x98, AlfredError.BLE_REQUEST_NO_IMAGE_AVAILABLE),
    REQUIRE_MORE_IMAGE(0x99, AlfredError.BLE_REQUEST_REQUIRE_MORE_IMAGE),
    NOTIFICATION_PENDING(0x9a, AlfredError.BLE_REQUEST_NOTIFICATION_PENDING),
    HARDWARE_FAILURE(0xc0, AlfredError.BLE_REQUEST_HARDWARE_FAILURE),
    SOFTWARE_FAILURE(0xc1, AlfredError.BLE_REQUEST_SOFTWARE_FAILURE),
    CALIBRATION_ERROR(0xc2, AlfredError.BLE_REQUEST_CALIBRATION_ERROR),
    UNSUPPORTED_CLUSTER(0xc3, AlfredError.INTERNAL_ERROR),

    /**
     * 0xff narrows to the byte -1, so a reply byte of 0xff resolves here. So does any unknown
     * byte, and both report BLE_REQUEST_NO_RESPONSE.
     */
    NO_THING(0xff, AlfredError.BLE_REQUEST_NO_RESPONSE);

    private byte code;
    private AlfredError error;

    // 构造器默认也只能是private, 从而保证构造函数只能在内部使用
    BleLockRetCode(int code, AlfredError error) {
        // Codes above 0x7f narrow to negative bytes; 0x8a becomes -118, which equals the signed
        // byte read from a frame, so valueFrom compares like with like.
        this.code = (byte) code;
        this.error = error;
    }

    /**
     * A linear scan over all constants returns the first equal code. Byte 0x87 gives
     * INVALID_VALUE, whose error is BLE_REQUEST_INVALID_VALUE. Byte 0x20 matches nothing and gives
     * NO_THING.
     */
    public static BleLockRetCode valueFrom(byte code) {
        BleLockRetCode[] codes = BleLockRetCode.values();
        for (BleLockRetCode item : codes) {
            if (item.code == code) return item;
        }
        return NO_THING;
    }

    public AlfredError toError() {
        return this.error;
    }
}
