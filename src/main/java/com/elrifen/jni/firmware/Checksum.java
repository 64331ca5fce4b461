package com.elrifen.jni.firmware;

public final class Checksum {
    /**
     * 校验和.
     *
     * @param csType : 1 : CRC-16
     *               其他 : 累积和
     * @param length : 参与校验的字节长度(字节数组的前length个字节)
     * @return 校验和
     */
    public static int checksum(final int csType, final int length, final byte[] data) {

        // 根据类型选择CheckSum算法
        switch (csType) {

            // CRC-16 over the first length bytes: each byte is fed in least significant bit first
            // against the reflected polynomial 0x8408, starting from 0xffff. The result is then
            // inverted and its two low bytes are swapped.
            case 1:
                if (length == 0) {
                    // Empty input returns this fixed constant without reading data. It is the only
                    // case whose result falls outside 0..0xFFFF.
                    return 0xffff0000;
                }

                // a. CRC parameters.
                final int polynomial = 0x8408;
                final int seed = 0xffff;
                final int bitReverseFlag = 0xffff;

                // b. CRC computation parameters and variables.
                int dataOut = seed;

                // d. Loop to read bytes from the buffer and to update CRC.
                for (int i = 0; i < length; i++) {
                    int data_in = data[i] & 0xFF;

                    for (int bitIndex = 8; bitIndex > 0; bitIndex--) {
                        int dataInLsb = (data_in & 0x0001);
                        int shiftOut = (dataOut & 0x0001);

                        dataOut >>= 1;
                        data_in >>= 1;

                        if ((shiftOut ^ dataInLsb) > 0) {
                            dataOut = (dataOut ^ polynomial);
                        }
                    }
                }

                // e. Invert the result.
                dataOut = (~dataOut);

                // f. Swap the two low bytes.
                dataOut = ((bitReverseFlag & ((dataOut >> 8) & 0xFF)) |
                        ((dataOut << 8) & 0xFFFFFFFF)) & bitReverseFlag;

                // Masking keeps the returned CRC within 0..0xFFFF.
                return (bitReverseFlag & dataOut);

            default:
                // a. 累加和
                int sum = 0;
                // This is the sum of the unsigned byte values, so data must hold at least length
                // bytes. The result is the two's-complement negation, so sum + result == 0. For
                // example, bytes 0x01, 0x02 give sum 3 and return -3.
                for (int i = length - 1; i >= 0; i--) {
                    sum += (data[i]) & 0xff;
                }

                // b. 取反加一
                return ~sum + 1;
        }
    }

    /**
     * CRC lookup table with 16 entries.
     */
    public static final class Table {
        public static final long values[] = {0L, 274646895L, 549293790L, 820201905L, 1098587580L, 1361435347L,
                1640403810L, 1905808397L, 2197175160L, 2460548119L, 2722870694L, 2987750089L, 3280807620L,
                3553878443L, 3811616794L, 4084100981L};
    }
}
