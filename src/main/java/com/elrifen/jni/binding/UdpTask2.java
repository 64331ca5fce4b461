/*
 * UDP transport that frames outgoing payloads with a 16-byte header and reassembles incoming
 * messages that may span several datagrams. runWriteLoop blocks on sendQueue, wraps one payload
 * with buildPacket and sends it to host and port. runReadLoop receives one datagram per call into
 * buffer. The total length in bytes 14 and 15 of a message's first datagram sizes receivedData.
 * Payload bytes from offset 16 of each datagram are appended until it is full, then passed to the
 * receive callback, and the state is reset for the next message.
 */
package com.elrifen.jni.binding;

import com.elrifen.jni.util.AppUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * 数据传输任务
 */
public final class UdpTask2 extends DatagramTask {
    /**
     * Receive buffer reused for every datagram; DatagramPacket cuts a longer datagram to this
     * length.
     */
    public final byte[] buffer = new byte[0x4000];
    /**
     * Hold the message being assembled across calls; receivedLength 0 means no message is in
     * progress.
     */
    public byte[] receivedData = null;
    public int receivedLength = 0;

    public UdpTask2(UdpSessionManager.ReceiveCallback callback) {
        super(callback);
    }

    @Override
    public final void runReadLoop() throws IOException {
        trace("### udpReadTask waiting input data ...");
        DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
        socket.receive(receivePacket);
        int received = receivePacket.getLength();

        trace("### udpReadTask got %dbytes data", received);
        if (received > 0) {
            // Copies out only the received bytes, so the buffer can be reused by the next call.
            byte[] inData = Arrays.copyOf(buffer, received);
            trace("### ========== Input data start ==========");
            trace(AppUtils.bytesToHex(inData));
            trace("### ========== Input data end ==========");

            // The length header is read only from a message's first datagram. Later datagrams also
            // skip their first 16 bytes, but their length field is ignored.
            if (receivedLength == 0) {
                byte[] dataLenBytes = Arrays.copyOfRange(inData, 14, 16);
                short dataLen = AppUtils.bytesToShort(dataLenBytes);
                trace("### TotalLen: %d (%s)", dataLen, AppUtils.bytesToHex(dataLenBytes));
                receivedData = new byte[dataLen];
                Arrays.fill(receivedData, (byte) 0);
            }

            byte[] recivedBytes = Arrays.copyOfRange(inData, 16, inData.length);
            debug("### ========== Payload data start ==========");
            debug(AppUtils.bytesToHex(recivedBytes));
            debug("### ========== Payload data end ==========");

            // Copies no more than the space left. For example, with a total of 250, a first
            // payload of 100 gives 100/250. A second payload of 180 then copies only 150,
            // finishing the message and dropping the last 30 bytes.
            int actualLen = Math.min(recivedBytes.length, receivedData.length - receivedLength);
            System.arraycopy(recivedBytes, 0, receivedData, receivedLength, actualLen);
            receivedLength += actualLen;

            trace("### Recived data progress [%d / %d bytes]", receivedLength, receivedData.length);
            // Once full, the whole array goes to the callback. It is then dropped here, so the
            // next datagram starts a new message with a fresh array.
            if (receivedLength == receivedData.length) {
                trace("### Recived data is ended");
                if (callback != null) {
                    ((UdpSessionManager.ReceiveCallback) callback).onReceive(receivedData);
                }

                receivedData = null;
                receivedLength = 0;
            } else {
                trace("### Recived data is not ended, continue to reading ...");
            }
        }
    }

    @Override
    public final void runWriteLoop() throws IOException, InterruptedException {
        trace("### udpWriteTask running ...");
        // The host name is resolved again on every call.
        InetAddress destinationAddress = InetAddress.getByName(host);

        trace("### udpWriteTask taking output data from queue ...");
        // Blocks until a payload is queued; one payload becomes exactly one datagram.
        byte[] payload = sendQueue.take(); // 阻塞获取数据包
        payload = buildPacket(payload);

        trace("### ========== Output data start ==========");
        trace(AppUtils.bytesToHex(payload));
        trace("### ========== Output data end ==========");
        trace("### udpWriteTask writing ...");
        socket.send(new DatagramPacket(payload, payload.length, destinationAddress, port));
    }

    /**
     * 数据分包封装
     */
    public final byte[] buildPacket(byte[] payload) {
        debug("### ========== Payload data start ==========");
        debug(AppUtils.bytesToHex(payload));
        debug("### ========== Payload data end ==========");

        // The packet is 16 header bytes plus the payload; a null payload yields a bare 16-byte
        // header with a zero length field.
        byte[] result = new byte[16 + (payload == null ? 0 : payload.length)];
        Arrays.fill(result, (byte) 0);

        // 包头
        result[0] = (byte) 0xAC;
        result[1] = (byte) 0xAC;
        result[2] = (byte) 0xAE;
        result[3] = (byte) 0xAE;

        result[4] = (byte) 0x00;
        result[5] = (byte) 0x01;

        result[6] = (byte) 0x01;
        result[7] = (byte) 0x00;

        // 数据长度
        if (payload != null) {
            // The length is cast to short, so the field holds the exact byte count only for
            // payloads up to 32767 bytes.
            byte[] tmp = AppUtils.shortToBytes((short) payload.length);
            System.arraycopy(tmp, 0, result, 14, 2);
            // 数据内容
            System.arraycopy(payload, 0, result, 16, payload.length);
        }

        return result;
    }
}
