/*
 * Binary socket channel that frames outgoing byte arrays with a 16-byte header and rebuilds
 * incoming frames whose header declares the payload length. Each read-loop pass does one blocking
 * read. A pass with payloadOffset zero treats the data as a new frame, parses bytes 14 and 15 as a
 * big-endian length and allocates payload. Later passes append raw bytes until payload is full,
 * then it goes to the listener and the state resets. Each write-loop pass takes one queued array,
 * wraps it with buildPacket, then writes and flushes it. Read or write exceptions, and end of
 * stream, call disconnect.
 */
package com.elrifen.jni.binding;

import com.elrifen.jni.util.AppUtils;

import java.util.Arrays;

// 网络套接字二进制数据传输、应答处理器，只能传输byte[]字节数组
public final class BinarySocketTask extends SocketSendChannel<byte[]> {
    // 接收数据时的读缓冲
    public final byte[] readBuffer = new byte[16384];
    // 接收数据的载荷数据
    public byte[] payload;
    // 接收数据的载荷数据写入位置
    public int payloadOffset;

    // 实例化一个二进制通信用Socket任务
    public BinarySocketTask(SocketManager.SecureSocketListener listener) {
        super(listener);
        payload = null;
        payloadOffset = 0;
    }

    @Override
    public final void runReadLoop() throws InterruptedException {
        final byte[] readBuffer = this.readBuffer;
        try {
            trace("### socketReadTask running ...");

            int len = socket.getInputStream().read(readBuffer);
            trace("### socketReadTask got %dbytes data", len);
            if (len > 0) {
                byte[] buf = Arrays.copyOf(readBuffer, len);
                trace("### ========== Input data start ==========");
                trace(AppUtils.bytesToHex(buf));
                trace("### ========== Input data end ==========");

                // 第一次执行时按协议获取载荷数据长度
                if (payloadOffset == 0) {
                    // The first read of a frame must contain at least the 16 header bytes.
                    // Example: bytes 14 and 15 of 0x01 0x02 give (1 << 8) | 2 = 258 payload bytes.
                    byte[] size = Arrays.copyOfRange(buf, 14, 16);
                    int totalLen = ((size[0] & 0xFF) << 8) | (size[1] & 0xFF);
                    trace("### TotalLen: %d (%s)", totalLen, AppUtils.bytesToHex(size));

                    // 按已经获取到的载荷数据长度分配载荷数据缓冲区
                    payload = new byte[totalLen];
                    Arrays.fill(payload, (byte) 0);
                }

                // 依协议拷贝真正需要的载荷数据
                byte[] payloadData = payloadOffset == 0 ? Arrays.copyOfRange(buf, 16, buf.length) : buf;
                debug("### ========== Payload data start ==========");
                debug(AppUtils.bytesToHex(payloadData));
                debug("### ========== Payload data end ==========");

                // 拷贝需要写入载荷数据缓冲区的数据
                int outputLen = Math.min(payloadData.length, payload.length - payloadOffset);
                System.arraycopy(payloadData, 0, payload, payloadOffset, outputLen);

                // 统计已经写入的数据大小
                payloadOffset += outputLen;
                trace("### Recived data progress [%d / %d bytes]", payloadOffset, payload.length);

                // 判断缓冲区的数据是否已经传输完毕
                if (payloadOffset == payload.length) {
                    trace("### Recived data is ended");
                    if (listener != null) {
                        listener.onResult(payload);
                    }

                    // 复位全部状态
                    payload = null;
                    payloadOffset = 0;
                } else {
                    trace("### Recived data is not ended, continue to reading ...");
                }
            } else if (len == -1) {
                trace("### socketReadTask reading failed!");
                disconnect();
            }
        } catch (Exception ex) {
            // Thread.interrupted clears the interrupt flag; an interrupt is rethrown as
            // InterruptedException instead of being handled as a socket error.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            disconnect();
        }
    }

    @Override
    public final void runWriteLoop() {
        try {
            trace("### socketWriteTask running ...");

            // 1.从输出数据队列取出一组数据并打包
            trace("### socketWriteTask taking output data from queue");
            byte[] cache = buildPacket(sendQueue.take());
            trace("### ========== Output data start ==========");
            trace(AppUtils.bytesToHex(cache));
            trace("### ========== Output data end ==========");

            // 2.发送出去
            trace("### socketWriteTask writing ...");
            socket.getOutputStream().write(cache);
            socket.getOutputStream().flush();
        } catch (Exception ex) {
            disconnect();
        }
    }

    /**
     * 按指定方式对数据进行打包
     *
     * @param data 待打包的原始数据
     * @return 打包处理完毕的最终数据结果
     */
    public final byte[] buildPacket(byte[] data) {
        debug("### ========== Payload data start ==========");
        debug(AppUtils.bytesToHex(data));
        debug("### ========== Payload data end ==========");

        // 构造16字节包头加载荷的数据包
        byte[] buffer = new byte[16 + (data == null ? 0 : data.length)];
        Arrays.fill(buffer, (byte) 0);

        // 指定前2个字节为0xAC
        buffer[0] = (byte) 0xAC;
        buffer[1] = (byte) 0xAC;

        // 指定第3、4个字节为0xAE
        buffer[2] = (byte) 0xAE;
        buffer[3] = (byte) 0xAE;

        // 指定第5、6个字节为0x0001固定内容
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x01;

        // 指定第7、8个字节为0x0100固定内容
        buffer[6] = (byte) 0x01;
        buffer[7] = (byte) 0x00;

        // 偏移14、15的两个字节为载荷数据长度
        if (data != null) {
            // The length is narrowed to a short and written high byte first, matching the reader's
            // big-endian parse.
            short len = (short) data.length;
            byte[] word = new byte[]{(byte) ((len >> 8) & 0xFF), (byte) (len & 0xFF)};
            System.arraycopy(word, 0, buffer, 14, word.length);

            // 在包头后拷贝载荷数据
            System.arraycopy(data, 0, buffer, 16, data.length);
        }

        return buffer;
    }
}
