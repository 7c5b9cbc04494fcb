/*
 * Tracks sent messages awaiting confirmation and reports those that wait longer than 15 seconds.
 * add records a fingerprint with its start time and starts a 500 ms repeating check on one
 * background thread. run removes entries past the threshold and posts their fingerprints to a
 * main-thread Handler, which calls the Callback. The timer is cancelled when the table empties,
 * and the next add starts a new one. add, remove, clear and run are synchronized on the instance,
 * so the timer thread and callers do not interleave on the table.
 */
package com.game.guess.message.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.game.guess.chat.AppLogger;
import com.game.guess.chat.HashList;
import com.game.guess.message.ChatMsg;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 正在发送消息任务
 */
public class SendingMessageManager implements Runnable {
    // 所有正在发送中的消息
    private HashList<String, SendingEntry> sendingMsgs;
    // msg:fingerprint(string)
    private static final int MSG_WHAT = 1;
    // 回调
    private Callback callback;
    // forward msg to ui
    private Handler handler;
    // expiry
    private ScheduledFuture<?> expiryTimer;
    // 15s过期
    private static final int EXPIRY_THRESHOLD = 15 * 1000;
    // 定时器
    private ScheduledExecutorService executor;

    SendingMessageManager(Callback callback) {
        this.callback = callback;
        sendingMsgs = new HashList<>();
        // A single thread runs every check, so two runs never overlap.
        executor = Executors.newScheduledThreadPool(1);
        // Expiries are posted from the timer thread to the main looper, so the callback runs on
        // the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_WHAT) {
                    return;
                }
                if (SendingMessageManager.this.callback != null) {
                    SendingMessageManager.this.callback.onMessageExpired((String) msg.obj);
                }
            }
        };
    }

    /**
     * 移除定时任务
     */
    private void cancelTimer() {
        if (expiryTimer != null) {
            expiryTimer.cancel(true);
            expiryTimer = null;
        }
    }

    /**
     * 清空
     */
    synchronized void clear() {
        sendingMsgs.clear();
        cancelTimer();
    }

    /**
     * 添加消息
     */
    synchronized void add(ChatMsg msg) {
        // 添加到管理
        sendingMsgs.put(msg.getFingerprint(), new SendingEntry(msg.getFingerprint()));
        AppLogger.info("SendingMsgMgr(addSendingMsg) : fp=" + msg.getFingerprint());
        // 添加定时任务
        if (expiryTimer == null) {
            // The first delay is 0, so a check runs at once and then every 500 ms; later adds
            // reuse the running timer. Putting a fingerprint that is already tracked replaces its
            // entry and restarts its wait.
            expiryTimer = executor.scheduleAtFixedRate(this, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 移除消息
     */
    synchronized void remove(String fingerprint) {
        if (sendingMsgs.containsKey(fingerprint)) {
            // 移除记录
            sendingMsgs.remove(fingerprint);
            AppLogger.info("SendingMsgMgr(removeSendingMsg) : fp=" + fingerprint);
            // 如果没有了，移除定时任务
            if (sendingMsgs.size() == 0) {
                cancelTimer();
            }
        }
    }

    @Override
    public synchronized void run() {
        // check列表
        AppLogger.info("SendingMsgMgr(run) : check");
        SendingEntry entry;
        // Walking from the end means removing entry i does not shift the positions still to be
        // visited.
        for (int i = sendingMsgs.size() - 1; i >= 0; --i) {
            entry = sendingMsgs.getByPosition(i);
            // With checks every 500 ms, an entry is reported about 15 to 15.5 seconds after add,
            // because an age of exactly 15000 ms is not greater than the threshold.
            if (System.currentTimeMillis() - entry.timestamp > EXPIRY_THRESHOLD) {
                // The fingerprint travels as obj, and handleMessage casts it back to String.
                Message.obtain(handler, MSG_WHAT, entry.fingerprint).sendToTarget();
                AppLogger.info("SendingMsgMgr(removeSendingMsg) : fp=" + entry.fingerprint);
                sendingMsgs.remove(entry.fingerprint);
            }
        }
        // When the last entry expires, the repeating task cancels itself, and the next add
        // schedules a fresh one.
        if (sendingMsgs.size() == 0) {
            cancelTimer();
        }
    }

    /**
     * A fingerprint paired with the time it was added, which run compares against the threshold.
     */
    private class SendingEntry {
        // 创建时间
        private long timestamp;
        // 指纹
        private String fingerprint;

        SendingEntry(String fingerprint) {
            this.timestamp = System.currentTimeMillis();
            this.fingerprint = fingerprint;
        }
    }

    public interface Callback {
        void onMessageExpired(String fingerprint);
    }
}
