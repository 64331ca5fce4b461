/*
 * Text socket channel that reads characters into an accumulator until a read ends with '=', then
 * delivers the whole text to the listener. It writes queued strings as they are. Reader and writer
 * wrap the socket streams on the first read or write pass, using the platform default charset, and
 * release closes both after the base release. Exceptions and end of stream call disconnect; an
 * interrupt during a read surfaces as InterruptedException.
 */
package com.elrifen.jni.binding;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;

// 网络套接字文本数据传输、应答处理器，只能传输字符串数据
public final class TextSocketTask extends SocketSendChannel<String> {
    // 接收数据时的读缓冲
    public final char[] readBuffer = new char[16384];
    // 接收数据的累积缓冲
    public final char[] accumulator = new char[16384];
    // 接收数据的累积缓冲数据长度
    public int accumulatedLength;
    // 缓冲流读取器
    public BufferedReader reader;
    // 缓冲流写入器
    public BufferedWriter writer;

    // 实例化一个网络套接字发送、接收任务
    public TextSocketTask(SocketManager.PlainSocketListener listener) {
        super(listener);
        Arrays.fill(readBuffer, '\0');
        Arrays.fill(accumulator, '\0');
        accumulatedLength = 0;
        reader = null;
        writer = null;
    }

    @Override
    public final void runReadLoop() throws InterruptedException {
        final char[] accumulator = this.accumulator;
        final char[] readBuffer = this.readBuffer;

        try {
            trace("### socketReadTask reading ...");
            // The reader is created once and reused across passes, so characters buffered by the
            // reader carry over to the next read.
            if (reader == null) {
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            }

            int len = reader.read(readBuffer);
            trace("### socketReadTask got %dbytes data", len);
            if (len > 0) {
                trace("### ========== Input data start ==========");
                trace(new String(readBuffer, 0, len));
                trace("### ========== Input data end ==========");

                // 拷贝读到的数据到累积缓冲
                System.arraycopy(readBuffer, 0, accumulator, accumulatedLength, len);
                accumulatedLength += len;

                // 如果最后一位是结束标记'='，说明数据已经传输完成，否则继续读取数据
                int end = readBuffer[len - 1];
                if (end != 61) {
                    trace("### Recived data is not ended, continue to reading ...");
                } else {
                    trace("### Recived data is ended, total %dbytes", accumulatedLength);
                    if (listener != null) {
                        listener.onResult(new String(accumulator, 0, accumulatedLength));
                    }
                    // Resetting only the length is enough, because stale chars beyond it are never
                    // read.
                    accumulatedLength = 0;
                }
            } else if (len == -1) {
                trace("### socketReadTask reading failed!");
                disconnect();
            }
        } catch (Exception ex) {
            // Any failure discards a partly accumulated message.
            accumulatedLength = 0;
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
            if (writer == null) {
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            }

            // 1.从输出数据队列取出一组数据
            trace("### socketWriteTask taking output data from queue");
            // take blocks until a string is queued, so each pass writes exactly one queued string.
            String cache = sendQueue.take();
            trace("### ========== Output data start ==========");
            trace(cache);
            trace("### ========== Output data end ==========");

            // 2.发送出去
            trace("### socketWriteTask writing ...");
            writer.write(cache);
            // flush pushes the buffered chars out now instead of waiting for the buffer to fill.
            writer.flush();
        } catch (Exception ex) {
            disconnect();
        }
    }

    @Override
    public final void release() {
        // Base resources are released first, then writer and reader are closed and nulled so a
        // later pass rebuilds them.
        super.release();

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            } finally {
                writer = null;
            }
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            } finally {
                reader = null;
            }
        }
    }
}
