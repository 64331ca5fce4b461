/*
 * Base UDP task that owns one DatagramSocket, a send queue and a two-thread scheduler running the
 * subclass's read and write loops. start sets the target host and port, binds the socket to that
 * same number as its local port if none is open, starts both loops if the scheduler is absent or
 * shut down, and queues the given bytes. Any exception escaping either loop calls stop. stop
 * clears the queue, shuts the scheduler down and closes the socket, so the next start builds all
 * three afresh.
 */
package com.elrifen.jni.binding;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.state.AgreementSettings;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// UDP收发任务的基础封装对象
public abstract class DatagramTask extends BaseTaskObject {
    // UDP数据传输服务端主机端口
    public int port;
    // UDP数据传输服务端主机地址
    public String host;
    // 接收数据回调
    public final PacketReceiver callback;
    // 本地UDP监听套接字
    public DatagramSocket socket;
    // 收发任务线程池
    public ScheduledExecutorService scheduler;
    // 发送数据队列
    public final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();

    // 网络监听任务
    public final Runnable readRunnable = new Runnable() {
        @Override
        public final void run() {
            DatagramTask task = DatagramTask.this;
            try {
                task.runReadLoop();
            } catch (Exception ex) {
                task.trace("### udpReadTask stopping ...");
                if (task.socket != null) {
                    task.stop();
                }
            }
        }
    };

    // 网络数据发送任务
    public final Runnable writeRunnable = new Runnable() {
        @Override
        public final void run() {
            DatagramTask task = DatagramTask.this;
            try {
                task.runWriteLoop();
            } catch (Exception ex) {
                task.trace("### udpWriteTask stopping ...");
                if (task.socket != null) {
                    task.stop();
                }
            }
        }
    };

    public DatagramTask(PacketReceiver listener) {
        this.callback = listener;
        this.socket = null;
    }

    // 启动UDP收发并向服务器发送数据
    public final void start(int port, byte[] cache) {
        try {
            // An empty apHost falls back to the fixed gateway address in this line.
            this.host = TextUtils.isEmpty(AgreementSettings.apHost) ? "192.168.200.1" : AgreementSettings.apHost;
            this.port = port;

            if (socket == null) {
                socket = new DatagramSocket(port);
            }
            ExecutorService executor = scheduler;
            // Repeated starts while running reuse the existing socket and loops and only update
            // host, port and queue.
            if (executor == null || executor.isShutdown()) {
                scheduler = Executors.newScheduledThreadPool(2);
                // Fixed delay means each loop pass starts one second after the previous pass ends;
                // reads begin at once and writes after one second.
                scheduler.scheduleWithFixedDelay(readRunnable, 0, 1, TimeUnit.SECONDS);
                scheduler.scheduleWithFixedDelay(writeRunnable, 1, 1, TimeUnit.SECONDS);
            }

            // 添加发送数据队列
            sendQueue.offer(cache);
        } catch (Exception ex) {
        }
    }

    // 停止UDP网络监听及数据收发
    public final void stop() {
        sendQueue.clear();

        if (scheduler != null) {
            // shutdownNow interrupts loop threads blocked on the queue, and closing the socket
            // unblocks a pending receive.
            scheduler.shutdownNow();
            scheduler = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
            } finally {
                socket = null;
            }
        }
    }

    // 网络数据接收方法
    public abstract void runReadLoop() throws IOException;

    public abstract void runWriteLoop() throws IOException, InterruptedException;
}
