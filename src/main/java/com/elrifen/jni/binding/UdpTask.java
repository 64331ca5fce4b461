/*
 * UDP task that rebuilds multi-datagram messages: each received packet is appended to a byte
 * accumulator. A packet whose last eight bytes are all 0xAA marks more to come, and those eight
 * bytes are stripped. A packet without that footer completes the message, which is copied out to
 * the receiver before the accumulator resets. Each write pass sends one queued byte array to the
 * configured host and port.
 */
package com.elrifen.jni.binding;

import com.elrifen.jni.util.AppUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Arrays;

// UDP数据传输、应答处理器
public final class UdpTask extends DatagramTask {
    // 接收数据时的读缓冲
    public final byte[] receiveBuffer = new byte[16384];
    // 接收数据的累积缓存
    public final byte[] accumulator = new byte[65536];
    // 表示后面还有数据的UDP包尾标志
    public static final byte[] magicFooter = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA};
    // 接收数据的累积缓存数据长度
    public int accumulatedLength;

    public UdpTask(PacketReceiver listener) {
        super(listener);
        Arrays.fill(receiveBuffer, (byte) 0);
        Arrays.fill(accumulator, (byte) 0);
        this.accumulatedLength = 0;
    }

    @Override
    public final void runReadLoop() throws IOException {
        // 定义一个UDP接收包
        trace("### udpReadTask waiting input data ...");
        // Each datagram is received into the same 16384-byte buffer; the socket cuts a longer one
        // to that size.
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

        // 接收UDP消息
        socket.receive(packet);
        int length = packet.getLength();
        trace("### udpReadTask got %dbytes data", length);

        if (length > 0) {
            byte[] data = Arrays.copyOf(packet.getData(), length);
            trace("### ========== Input data start ==========");
            trace(AppUtils.bytesToHex(data));
            trace("### ========== Input data end ==========");

            // 获取包尾标志
            byte[] ending = magicFooter;
            boolean endingMatched = false;

            // 最后八个字节为0xAAAAAAAAAAAAAAAA表示当前还有待接收数据，必须等到没有包尾标志后再进行数据（包完整）处理
            if (data.length >= 8) {
                byte[] tail = Arrays.copyOfRange(data, data.length - 8, data.length);
                endingMatched = Arrays.equals(tail, ending);
            }

            if (endingMatched) {
                // 去掉末尾8个字节的包尾标志后拷贝数据
                int outputLen = data.length - ending.length;
                System.arraycopy(data, 0, accumulator, accumulatedLength, outputLen);
                accumulatedLength += outputLen;
                trace("### Recived data is not ended, continue to reading ...");
            } else {
                System.arraycopy(data, 0, accumulator, accumulatedLength, length);
                accumulatedLength += data.length;
                trace("### Recived data is ended, total %dbytes", accumulatedLength);

                if (callback != null) {
                    // A copy is passed, so resetting and reusing the accumulator cannot change the
                    // delivered bytes.
                    callback.onReceive(Arrays.copyOf(accumulator, accumulatedLength));
                }
                accumulatedLength = 0;
            }
        }
    }

    @Override
    public final void runWriteLoop() throws IOException, InterruptedException {
        // The host name is resolved on every pass, before blocking on the queue.
        InetAddress remoteHost = InetAddress.getByName(host);

        // 1.从输出数据队列取出一组数据
        trace("### udpWriteTask taking output data from queue ...");
        byte[] cache = sendQueue.take();
        trace("### ========== Output data start ==========");
        trace(AppUtils.bytesToHex(cache));
        trace("### ========== Output data end ==========");

        // 2.发送出去
        trace("### udpWriteTask writing ...");
        DatagramPacket packet = new DatagramPacket(cache, cache.length, remoteHost, port);
        socket.send(packet);
    }
}
