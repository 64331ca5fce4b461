package com.elrifen.jni.firmware;

import com.elrifen.jni.helpers.ApiHolder;

public final class Header {
    public Header(String headerString) {
        // 1. Check
        if (headerString.length() != 24) {
            throw new IllegalArgumentException("Invalid Header line");
        }

        // 2. Parse the header fields.
        byte fileVersion = ApiHolder.hexToBytes(headerString, 0, 2, 2, true)[0];
        byte familyID[] = ApiHolder.hexToBytes(headerString, 2, 8, 8, true);
        byte familyRevision = ApiHolder.hexToBytes(headerString, 10, 2, 2, true)[0];
        byte checksumType = ApiHolder.hexToBytes(headerString, 12, 2, 2, true)[0];
        byte appId = ApiHolder.hexToBytes(headerString, 14, 2, 2, true)[0];
        byte productId[] = ApiHolder.hexToBytes(headerString, 16, 8, 8, true);

        this.version = fileVersion;
        this.siliconId = familyID;
        this.revision = familyRevision;
        this.checksumType = checksumType;
        this.appId = appId;
        this.productId = productId;
    }

    // 0. File Format Version : 1 byte
    public final byte version;

    // 1. Silicon Family ID : 4 bytes
    public final byte siliconId[];

    // 2. Silicon family Revision : 1 byte
    public final byte revision;

    // 3. Check Sum Type : 1 byte
    public final byte checksumType;

    // 4. Application ID : 1 byte
    public final byte appId;

    // 5. Product ID: 4 bytes
    public final byte productId[];
}
