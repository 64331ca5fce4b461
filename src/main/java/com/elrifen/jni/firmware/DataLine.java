package com.elrifen.jni.firmware;

import com.elrifen.jni.helpers.ApiHolder;

public final class DataLine {
    public DataLine(String dataString) {
        // 0. Do check.
        if (9 > dataString.length()) {
            throw new IllegalArgumentException("Invalid Data line");
        }

        // 4. Address bytes, in this case is 4 bytes long.
        byte addressBytes[] = ApiHolder.hexToBytes(dataString, 1, 8, 8, true);

        // 5. Data bytes.
        byte dataBytes[] = ApiHolder.hexToBytes(dataString, 9, dataString.length() - 9,
                dataString.length() - 9, true);

        // 6. Assign
        this.address = addressBytes;
        this.data = dataBytes;
    }

    // Key > Address
    public final byte address[];

    // Value > Data
    public final byte data[];
}
