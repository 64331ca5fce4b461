/*
 * Tracks outgoing access-point requests in a shared queue until a reply or a timeout resolves
 * them. dispatchRequest and onApMessage add a RequestTask and send it over a socket, SSH or UDP.
 * The reply handlers remove every task whose command matches the reply and report success or
 * failure. A single-thread scheduler runs timeoutChecker about once a second under the queue's
 * lock, moving timed-out tasks to up to three UDP attempts and then reporting REQUEST_TIMEOUT. The
 * queue and the scheduler are static, so onCreate clears and restarts them, and only the instance
 * that started the current scheduler stops it.
 */
package com.elrifen.home.ui.add;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.elrifen.home.model.APConfigResponseBean;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.JNIUtils;
import com.elrifen.jni.binding.SocketManager;
import com.elrifen.jni.binding.SocketSendChannel;
import com.elrifen.jni.binding.SshSession;
import com.elrifen.jni.binding.UdpSessionManager;
import com.elrifen.jni.binding.UdpTask;
import com.elrifen.jni.binding.UdpTask2;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SshTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Send messages based on these queues, and then cancel if the corresponding response is received
 * When the queue time times out, resend it via UDP
 * UDP fails to send, and it is considered that the request has failed
 */
public abstract class RequestResultActivity extends ApConnectFlow {

    /**
     * Static, so every instance shares it. Loops over it hold its lock, because the synchronized
     * wrapper only guards single calls, not iteration.
     */
    public static final List<RequestTask> taskQueue = Collections.synchronizedList(new LinkedList<>());

    /**
     * Inner rather than static because sendViaUdp reads the outer instance's shellController and
     * udpPort.
     */
    public final class RequestTask {

        public final int taskId;
        public final String command;
        public final String content;
        /**
         * Mutable: raised by 7000 ms when the checker first switches to UDP, or by 6000 ms when
         * dispatchRequest falls back to UDP at once; 0 means the task never times out.
         */
        public long timeoutMs;
        /**
         * 0 while waiting on the first channel, then 1 to 3 after each UDP attempt; set to 4 just
         * before a task that has used all three is dropped.
         */
        public int udpRuns;
        /**
         * Start of the current wait window; each UDP send resets it so every attempt gets its own
         * 2000 ms.
         */
        public long startTime2;

        public RequestTask(int taskId, String command, String content, long timeoutMs) {
            this.taskId = taskId;
            this.command = command;
            this.content = content;
            this.timeoutMs = timeoutMs;
            this.startTime2 = SystemClock.elapsedRealtime();
            this.udpRuns = 0;
        }

        /**
         * Returns true once the current wait window has passed: 2000 ms per UDP attempt while
         * udpRuns is 1 to 3, otherwise timeoutMs.
         */
        public final boolean isTimedOut() {
            // 检查任务是否超时
            if (timeoutMs == 0) {
                logFormattedChunked("### Task%d {command: %s} runs never timeout, skip!", taskId, command);
                return false;
            }
            // Example: udpRuns 2 with 2100 ms since the last send returns true through the 2000 ms
            // rule even when timeoutMs is 12000; udpRuns 0 with timeoutMs 5000 needs 5000 ms.
            long runTime = SystemClock.elapsedRealtime() - startTime2;
            //1.udp runs check
            if (udpRuns > 0 && udpRuns <= 3 && runTime >= 2000L) {
                logFormatted("Task%d {command: %s} UDP runs timeout!(runs %d ms, timeout %d ms)", taskId, command, runTime, 2000);
                return true;
            }
            //4.socket timeout check
            if (runTime >= timeoutMs) {
                printFormattedBuffered("### Task%d {command: %s} runs timeout!(runs %d ms, timeout %d ms)", taskId, command, runTime, timeoutMs);
                return true;
            }
            logFormattedChunked("### Task%d {command: %s} runs %d ms (timeout %d ms) already!", taskId, command, runTime, timeoutMs);
            return false;
        }

        public final void sendViaUdp() {
            // Counted before encryption, so an attempt whose encryption throws still uses up one
            // of the three.
            startTime2 = SystemClock.elapsedRealtime();
            udpRuns++;
            logFormatted("Task%d {command: %s} sending UDP packet (%d/%d) ...", taskId, command, udpRuns, 3);
            UdpSessionManager udpManager = shellController;
            int port = udpPort;
            byte[] encrypted;
            try {
                udpManager.trace("========== UDP sending request start ==========");
                udpManager.trace(TextUtils.isEmpty(content) ? "N/A" : content);
                udpManager.trace("--------------------------------------------------");
                // Blowfish ECB with PKCS5 padding over the default-charset bytes of content, the
                // same scheme as the secure socket path.
                SecretKeySpec spec = new SecretKeySpec(JNIUtils.getCryptoKey(), "Blowfish");
                Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, spec);
                encrypted = cipher.doFinal(content.getBytes());
                udpManager.trace(AppUtils.bytesToHex(encrypted));
            } catch (Exception e) {
                // Returns without sending; the task stays queued and the checker's next timeout
                // decides what happens to it.
                return;
            }
            UdpSessionManager.ReceiveCallback receiver = udpManager.receiveCallback;
            try {
                // port 58602 uses its own datagram sender
                if (port == 58602) {
                    // Keeps the current transport when it already has the needed type and replaces
                    // it otherwise, so a change of port between calls swaps the sender.
                    if (!(udpManager.transport instanceof UdpTask2)) {
                        udpManager.transport = new UdpTask2(receiver);
                    }
                } else if (!(udpManager.transport instanceof UdpTask)) {
                    udpManager.transport = new UdpTask(receiver);
                }
                // Replies come back through receiver, the session manager's callback, passed to
                // whichever transport was built.
                udpManager.transport.start(port, encrypted);
                udpManager.trace("========== UDP sending request end ==========");
            } catch (Exception e) {
            }
        }

    }

    /**
     * Static so a new instance can find and shut down a scheduler left by an earlier one.
     */
    public static ScheduledExecutorService resultChecker;

    /**
     * Remembers the scheduler this instance created, so onDestroy can tell whether a later
     * instance has replaced it.
     */
    private ScheduledExecutorService ownResultChecker;

    /**
     * Each pass acts on at most one task that is sent by UDP or has empty content, because those
     * branches break out of the loop; tasks whose UDP attempts are used up are removed and the
     * loop goes on. Trace with timeoutMs 5000 over a socket: at about 5 s the timeout becomes
     * 12000 and UDP 1 goes out, then UDP 2 and UDP 3 about 2 s apart, and 2 s later
     * REQUEST_TIMEOUT is reported. The one-second delay can add up to a second to each step.
     */
    public final Runnable timeoutChecker = new Runnable() {
        @Override
        public final void run() {
            // Holds the same lock as the reply handlers, so a reply cannot remove a task while
            // this loop iterates.
            synchronized (taskQueue) {
                logLongChunked("### Checking timeout task ...");
                if (taskQueue.isEmpty()) {
                    logLongChunked("### Task queue is empty");
                    return;
                }
                Iterator<RequestTask> iterator = taskQueue.iterator();
                while (iterator.hasNext()) {
                    RequestTask task = iterator.next();
                    if (task.isTimedOut()) {
                        // skip check the content with invalid length
                        if (TextUtils.isEmpty(task.content)) {
                            // Such tasks were queued but never sent, so UDP is not tried; they
                            // fail as soon as their timeout passes.
                            printLongBuffered("### Task with an illegal message content, we will not send it!");
                            onApSendError(task.taskId, task.command, AlfredError.REQUEST_TIMEOUT);
                            iterator.remove();
                            break;
                        }
                        // UPD runs check
                        if (task.udpRuns < 3) {
                            // after the TCP request times out, we will retry up to 3 times via UDP
                            if(task.udpRuns == 0) {
                                // Only the first switch from the original channel adds the 7000
                                // ms; later attempts are timed by the 2000 ms rule.
                                logFormatted("Task%d {command: %s} request via TCP timeout, retry via UDP ...", task.taskId, task.command);
                                task.timeoutMs = task.timeoutMs + 7000L;
                            }
                            task.sendViaUdp();
                            break;
                        }
                        if (task.udpRuns == 3) {
                            task.udpRuns = 4;
                        }
                        // remove the task without any reply
                        onApSendError(task.taskId, task.command, AlfredError.REQUEST_TIMEOUT);
                        iterator.remove();
                    }
                }
            }
        }
    };

    /**
     * Replaces any running scheduler, then runs timeoutChecker after 500 ms and again 1000 ms
     * after each pass ends.
     */
    private void startResultChecker() {
        printLongChunked("### startResultChecker ###");
        try {
            if (resultChecker != null && !resultChecker.isShutdown()) {
                printLongBuffered("### resultChecker is running! ###");
                // Stops a scheduler left by another instance so the earlier checker no longer
                // polls the shared queue.
                resultChecker.shutdownNow();
            }
            resultChecker = Executors.newSingleThreadScheduledExecutor();
            ownResultChecker = resultChecker;
            resultChecker.scheduleWithFixedDelay(timeoutChecker, 500, 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    /**
     * Shuts down whatever scheduler resultChecker points to, which need not be the one this
     * instance started; the field keeps referring to the stopped executor.
     */
    private void stopResultChecker() {
        printLongChunked("### stopResultChecker ###");
        try {
            ExecutorService checker = resultChecker;
            if (checker != null && !checker.isShutdown()) {
                resultChecker.shutdownNow();
            } else {
                printLongBuffered("### resultChecker is not running! ###");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Drops tasks left by an earlier instance before the new checker starts, since the queue
        // is static.
        taskQueue.clear();
        startResultChecker();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // Only the instance whose scheduler is still current stops it and clears the queue; if a
        // newer instance has started its own, destroying this one leaves that work running.
        if (resultChecker == ownResultChecker) {
            clearApState();
        }
        super.onDestroy();
    }

    @Override
    public final void onApStatus(IAPTransceiverUI.Channel channel, final String command, String data, long timeoutMs) {
        // The random id only labels the task in callbacks; replies are matched by command, not id.
        dispatchRequest(AppUtils.randomInt(Integer.MAX_VALUE, 1), channel, command, data, timeoutMs);
    }

    @Override
    public final void onApMessage(String message, String attachment) {
        // Queues an upload task with empty content and a 30000 ms timeout, then hands the file to
        // the SSH client with message as destination and attachment as source. Because content is
        // empty, a timeout reports REQUEST_TIMEOUT without UDP retries; onSSHRequestSuccess2 with
        // this command completes it.
        int id = AppUtils.randomInt(Integer.MAX_VALUE, 1);
        String command = "ssh-upload-netmgr";
        String content = "";
        printFormattedChunked("### Insert task%d {command: %s}", id, command);
        RequestTask task = new RequestTask(id, command, content, 30000L);
        // Queued even when the SSH session is down, so the caller still gets an error after 30 s.
        taskQueue.add(task);

        SshSession session = sshController;
        SshTask sshTask = session.sshClient;
        try {
            if (!sshTask.isSessionAlive()) {
                session.error("========== ssh was disconnected ==========");
            } else {
                session.trace("========== ssh uploading file start ==========");
                session.trace("Request TAG          : %s", command);
                session.trace("Upload Destination   : %s", message);
                session.trace("Upload Source        : %s", attachment);
                sshTask.requests.add(new SshTask.SshRequest(message, attachment, 0));
                session.trace("========== ssh uploading file end ==========");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void clearApState() {
        stopResultChecker();
        taskQueue.clear();
    }

    /**
     * Queues the task before sending so a reply can find it. Socket: sends to each connected
     * socket, Base64 text on the plain one and Blowfish bytes on the secure one, and goes straight
     * to UDP when the manager reports no connection. SSH: queues a request on a live session.
     * Exceptions while sending are caught and the task is left to the timeout checker.
     */
    public final void dispatchRequest(final int taskId, final IAPTransceiverUI.Channel channel, final String command, final String message, final long timeoutMs) {
        printFormattedChunked("### Insert task%d {command: %s}", taskId, command);
        RequestTask task = new RequestTask(taskId, command, message, timeoutMs);

        taskQueue.add(task);

        // skip check the content with invalid length
        if (TextUtils.isEmpty(message)) {
            // The task stays queued and later fails with REQUEST_TIMEOUT; with timeoutMs 0 it
            // stays until a matching reply or clearApState.
            printLongBuffered("### Task with an illegal message content, we will not send it!");
            return;
        }

        switch (channel) {
            case socket:
                if (socketController.isConnected()) {
                    SocketManager manager = socketController;
                    try {
                        SocketSendChannel<String> plainChannel = (SocketSendChannel<String>) manager.textSocket;
                        if (plainChannel != null && plainChannel.isSocketConnected()) {
                            manager.trace("========== plain socket sending request start ==========");
                            manager.trace(TextUtils.isEmpty(message) ? "N/A" : message);
                            manager.trace("--------------------------------------------------");
                            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
                            String encoded = Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
                            manager.trace(encoded);
                            plainChannel.sendQueue.offer(encoded);
                            manager.trace("========== plain socket sending request end ==========");
                        }
                        SocketSendChannel<byte[]> securityChannel = (SocketSendChannel<byte[]>) manager.binarySocket;
                        if (securityChannel != null && securityChannel.isSocketConnected()) {
                            manager.trace("========== security socket sending request start ==========");
                            manager.trace(!TextUtils.isEmpty(message) ? message : "N/A");
                            manager.trace("--------------------------------------------------");
                            SecretKeySpec spec = new SecretKeySpec(JNIUtils.getCryptoKey(), "Blowfish");
                            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, spec);
                            byte[] encrypted = cipher.doFinal(message.getBytes());
                            manager.trace(AppUtils.bytesToHex(encrypted));
                            securityChannel.sendQueue.offer(encrypted);
                            manager.trace("========== security socket sending request end ==========");
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                // socket is not connected, send via UDP instead
                task.timeoutMs = task.timeoutMs + 6000L;
                // Trace: timeoutMs 5000 becomes 11000 and sendViaUdp makes udpRuns 1, so the
                // checker resends about every 2000 ms up to three sends, then reports
                // REQUEST_TIMEOUT; the 7000 ms bump is skipped because udpRuns is no longer 0.
                task.udpRuns = 0;
                task.sendViaUdp();
                break;
            case ssh: {
                SshSession session = sshController;
                SshTask sshTask = session.sshClient;
                try {
                    // A dead session only logs; the queued task later times out and moves to UDP
                    // with its content.
                    if (!sshTask.isSessionAlive()) {
                        session.error("========== ssh was disconnected ==========");
                        // Leaves the switch, not only the try block.
                        break;
                    }
                    session.trace("========== ssh sending request start ==========");
                    session.trace("Request TAG      : %s", command);
                    session.trace("Request Command  : %s", message);
                    sshTask.requests.add(new SshTask.SshRequest(command, message));
                    session.trace("========== ssh sending request end ==========");
                } catch (Exception e) {
                }
                break;
            }
            default:
                printFormatted("### Unsupported channel %s!!!", channel);
                break;
        }
    }

    /**
     * Completes every queued task with the reply's command and passes the raw response on; ids are
     * not compared, so two pending tasks with one command both receive this reply. Unparseable
     * JSON only logs and leaves tasks to time out.
     */
    public final void onSocketConnectRecive2(String response) {
        synchronized (taskQueue) {
            String command;

            APConfigResponseBean bean;
            try {
                bean = new Gson().fromJson(response, APConfigResponseBean.class);
            } catch (JsonSyntaxException e) {
                logError("onSocketConnectRecive response parse from json failed!!!");
                return;
            }

            // Gson returns null for empty input, which lands in the else branch.
            if (bean != null) {
                command = bean.getCommand();
                logFormatted("onSocketConnectRecive(%s)", command);
                Iterator<RequestTask> iterator = taskQueue.iterator();
                while (iterator.hasNext()) {
                    RequestTask task = iterator.next();
                    if (TextUtils.equals(task.command, command)) {
                        onApSendSuccess(task.taskId, task.command, response);
                        iterator.remove();
                    }
                }
            } else {
                logError("onSocketConnectRecive response parse from json failed!!!");
            }
        }
    }

    /**
     * Same matching as onSocketConnectRecive2 for replies arriving over UDP; a match ends the task
     * whatever its udpRuns.
     */
    public final void onUDPRecive2(String response) {
        synchronized (taskQueue) {
            String command;

            APConfigResponseBean bean;
            try {
                bean = new Gson().fromJson(response, APConfigResponseBean.class);
            } catch (JsonSyntaxException e) {
                logError("onUDPRecive response parse from json failed!!!");
                return;
            }

            if (bean != null) {
                command = bean.getCommand();
                logFormatted("onUDPRecive(%s)", command);
                Iterator<RequestTask> iterator = taskQueue.iterator();
                while (iterator.hasNext()) {
                    RequestTask task = iterator.next();
                    if (TextUtils.equals(task.command, command)) {
                        onApSendSuccess(task.taskId, task.command, response);
                        iterator.remove();
                    }
                }
            } else {
                logError("onUDPRecive response parse from json failed!!!");
            }
        }
    }

    /**
     * Completes every task with this command using the SSH result, including upload tasks queued
     * by onApMessage.
     */
    public final void onSSHRequestSuccess2(String command, String result) {
        synchronized (taskQueue) {
            logFormatted("onSSHRequestSuccess(%s) result:\n%s", command, result);
            Iterator<RequestTask> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                RequestTask task = iterator.next();
                if (TextUtils.equals(task.command, command)) {
                    onApSendSuccess(task.taskId, task.command, result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Fails every matching task at once with REQUEST_FAILED instead of waiting for a timeout or
     * UDP retries.
     */
    public final void onSSHRequestFail2(String command) {
        synchronized (taskQueue) {
            logFormatted("onSSHRequestFail(%s)", command);
            Iterator<RequestTask> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                RequestTask task = iterator.next();
                if (TextUtils.equals(task.command, command)) {
                    onApSendError(task.taskId, task.command, AlfredError.REQUEST_FAILED);
                    iterator.remove();
                }
            }
        }
    }

}
