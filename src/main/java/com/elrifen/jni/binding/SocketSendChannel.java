/*
 * Keeps one TCP connection to host and port, plus the state around it: a queue of items to send, a
 * scheduled executor and a listener told of readiness and failure. ConnectThread opens the socket
 * and then schedules the heartbeat and watchdog tasks on a two-thread pool. If any step throws, it
 * releases everything and reports onConnectFail; otherwise it reports onReady. Subclasses supply
 * the read and write loops.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.compat2.DispatchTask;
import com.elrifen.jni.helpers.TargetRunnable;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SocketSendChannel<T> extends BaseTaskObject implements ResultCallbacks<T> {
  public static final int STATE_IDLE = 0;

  private static final int TASK_HEARTBEAT = 10;
  private static final int TASK_RELEASE_WATCH_DOG = 5;

  public String host;
  public int port;
  public Socket socket;
  public ScheduledExecutorService executor;
  public ResultCallbacks.Listener<T> listener;
  public final LinkedBlockingQueue<T> sendQueue = new LinkedBlockingQueue<>();
  public final TargetRunnable heartbeatTask = new TargetRunnable(this, TASK_HEARTBEAT);
  public final DispatchTask watchdogTask = new DispatchTask(this, TASK_RELEASE_WATCH_DOG);

  public SocketSendChannel(ResultCallbacks.Listener<T> listener) {
    this.listener = listener;
    socket = null;
  }

  public abstract void runReadLoop() throws InterruptedException;
  public abstract void runWriteLoop();

  public final boolean isSocketConnected() {
    return socket != null && socket.isConnected();
  }

  public final void disconnect() {
    // With no socket set, the method returns early, so a second disconnect after release reports
    // nothing.
    if (socket == null) return;
    release();
    if (listener != null) listener.onFailure();
  }

  public void release() {
    sendQueue.clear();
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
    if (socket != null) {
      // Close errors are dropped; finally still clears the socket, so isSocketConnected then
      // returns false.
      try { socket.close(); } catch (IOException ex) { /* nothing */ }
      finally { socket = null; }
    }
  }

  public final class ConnectThread extends Thread {
    @Override
    public final void run() {
      try {
        // Host and port must be set before the thread starts; the constructor blocks until
        // connected or failed.
        socket = new Socket(host, port);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        executor = Executors.newScheduledThreadPool(2);
        // The heartbeat runs at once and then one second after each run ends; the watchdog first
        // runs after one second.
        executor.scheduleWithFixedDelay(heartbeatTask, 0, 1, TimeUnit.SECONDS);
        executor.scheduleWithFixedDelay(watchdogTask, 1, 1, TimeUnit.SECONDS);
      }
      catch (Exception ex) {
        release();
        if (listener != null) listener.onConnectFail();
        return;
      }
      if (listener != null) listener.onReady();
    }
  }
}
