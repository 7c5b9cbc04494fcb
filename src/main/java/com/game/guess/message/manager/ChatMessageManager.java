/*
 * Keeps the ordered list of chat messages, keyed by fingerprint, and reports inserts, changes,
 * removals and resets to one Listener by list position. Own messages added in state 1 are handed
 * to a SendingMessageManager. When that manager reports one as expired, the message is set to
 * state 2 and redrawn; updateMsg applies later states and stops tracking once the state leaves 1.
 * Entering or leaving mode 3 wipes both lists. downloadAudio fetches a message's audio file on an
 * IO thread and adds the message on the main thread once the file exists.
 */
package com.game.guess.message.manager;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.game.guess.chat.AppLogger;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.HashList;
import com.game.guess.message.ChatMsg;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * 聊天消息管理
 */
public class ChatMessageManager {
    /**
     * Insertion-ordered map from fingerprint to message; its positions are the ones passed to the
     * Listener.
     */
    private HashList<String, ChatMsg> msgs;
    private Listener listener;
    /**
     * 1 is idle, 2 playing and 3 recording, as read by isIdle, isPlaying and isRecording.
     */
    private int mode = 1;
    private SendingMessageManager sending;

    public ChatMessageManager() {
        msgs = new HashList<>();
        sending = new SendingMessageManager(new SendingMessageManager.Callback() {
            @Override
            public void onMessageExpired(String fingerprint) {
                // The expiry is posted through the main-thread handler, so the message may already
                // have been removed or cleared by then; nothing is reported in that case.
                if (!msgs.containsKey(fingerprint)) {
                    return;
                }
                ChatMsg msg = msgs.get(fingerprint);
                // A key that maps to null is dropped, so it cannot be reported again.
                if (msg == null) {
                    msgs.remove(fingerprint);
                    return;
                }
                // State 2 is final here, because updateMsg ignores later updates for such a
                // message. A late success after expiry therefore leaves it marked failed.
                msg.setState(2);
                int position = msgs.indexOfKey(fingerprint);
                if (position == -1) {
                    return;
                }
                if (listener != null) {
                    listener.onItemChanged(position);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int size() {
        return msgs.size();
    }

    public ChatMsg getMessage(int position) {
        // Out-of-range positions are logged and answered with null, so callers must check the
        // result.
        if (position < 0 || position >= msgs.size()) {
            AppLogger.warn("ChatMsgMgr(getMsgByPosition) : pos=" + position + "/ size=" + msgs.size());
            return null;
        }
        return msgs.getByPosition(position);
    }

    public boolean isIdle() {
        return mode == 1;
    }

    public boolean isPlaying() {
        return mode == 2;
    }

    public boolean isRecording() {
        return mode == 3;
    }

    /**
     * 清空
     */
    public void clear() {
        msgs.clear();
        sending.clear();
    }

    /**
     * 添加消息
     */
    public void addMsg(ChatMsg msg) {
        String fingerprint = msg.getFingerprint();
        // A second add with the same fingerprint is ignored without notification, so the first
        // object stays in the list.
        if (msgs.containsKey(fingerprint)) {
            AppLogger.info("ChatMsgMgr(addMsg) : contains, fp=" + fingerprint);
            return;
        }
        // Before the new message goes in at the end, the previous last message is marked read and
        // redrawn.
        if (size() > 0) {
            msgs.getByPosition(size() - 1).markRead();
            if (listener != null) {
                listener.onItemChanged(size() - 1);
            }
        }
        msgs.put(fingerprint, msg);

        if (listener != null) {
            listener.onItemInserted(size() - 1);
        }
        // Only own messages still in state 1 start the 15-second expiry tracking; other messages
        // enter the list without a timer.
        if (msg.isSelf() && msg.getState() == 1) {
            sending.add(msg);
        }
    }

    /**
     * 删除消息
     */
    public void removeMsg(ChatMsg msg) {
        String fingerprint = msg.getFingerprint();
        // The position is read before removal, because the listener needs the index the item had.
        int position = msgs.indexOfKey(fingerprint);
        if (position == -1) {
            AppLogger.info("ChatMsgMgr(removeMsg) : not contains, fp=" + fingerprint);
            return;
        }
        msgs.remove(fingerprint);
        if (listener != null) {
            listener.onItemRemoved(position);
        }
    }

    /**
     * 更新消息发送状态
     */
    public boolean updateMsg(ChatMsg msg) {
        // Only own messages carry a send state here; updates for other messages are rejected with
        // false.
        if (!msg.isSelf()) {
            return false;
        }
        String fingerprint = msg.getFingerprint();
        if (!msgs.containsKey(fingerprint)) {
            return false;
        }
        ChatMsg chatMsg = msgs.get(fingerprint);
        if (chatMsg == null) {
            msgs.remove(fingerprint);
            return false;
        }
        final int fromState = chatMsg.getState();
        // An expired message keeps state 2, and false tells the caller nothing changed.
        if (fromState == 2) {
            return false;
        }
        chatMsg.setState(msg.getState());
        int position = msgs.indexOfKey(fingerprint);
        if (position == -1) {
            return false;
        }
        if (listener != null) {
            listener.onItemChanged(position);
        }
        // Tracking stops only when the state leaves 1. A repeated state-1 update keeps the entry
        // and its original start time.
        if (fromState == 1 && msg.getState() != 1) {
            sending.remove(fingerprint);
        }
        return true;
    }

    /**
     * 设置当前模式
     *
     * @return true如果模式发生变化
     */
    public boolean setMode(int mode) {
        if (this.mode == mode) {
            return false;
        }
        // Switching into or out of mode 3 drops all messages and pending sends, then onReset lets
        // the view rebuild, since clear() sends no callback. A switch between 1 and 2 keeps the
        // list.
        if (this.mode == 3 || mode == 3) {
            clear();
            if (listener != null) {
                listener.onReset();
            }
        }
        this.mode = mode;
        return true;
    }

    /**
     * 下载声音保存
     */
    public void downloadAudio(final ChatMsg msg) {
        // The content holds the download URL and the message supplies the file name; if either is
        // empty, nothing happens and the message is never added.
        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }
        String fileName = msg.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        String audioFolderPath = FileUtils.getAudioFolderPath();
        if (audioFolderPath == null) {
            return;
        }
        File f = new File(audioFolderPath, fileName);
        // The name is resolved against the audio folder and refused if its canonical path lands
        // outside it, as "../x" would.
        if (!isInsideFolder(audioFolderPath, f)) {
            AppLogger.warn("ChatMsgMgr(addAudioMsg) : invalid file name, fn=" + fileName);
            return;
        }
        // An already saved file skips the download, and the message is added at once on the
        // calling thread.
        if (f.exists()) {
            AppLogger.info("ChatMsgMgr(addAudioMsg) : audio file exist");
            addMsg(msg);
            return;
        }

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                Request request = new Request.Builder()
                        .url(msg.getContent())
                        .build();
                OkHttpClient client = new OkHttpClient.Builder().build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    subscriber.onError(e);
                    return;
                }
                if (response.isSuccessful()) {
                    long length = response.body().contentLength();
                    AppLogger.info("ChatMsgMgr, download audio, length=" + length);
                    // Both 0 and -1 are refused; OkHttp reports -1 when the size is unknown, as
                    // with chunked transfer.
                    if (length <= 0) {
                        subscriber.onError(new Exception("body length=0, response=" + response.message()));
                        return;
                    }

                    String fileName = msg.getFileName();
                    if (TextUtils.isEmpty(fileName)) {
                        subscriber.onError(new Exception("fileName is empty, response=" + response.message()));
                        return;
                    }
                    String folderPath = FileUtils.getAudioFolderPath();
                    if (folderPath == null) {
                        subscriber.onError(new Exception("dir is null, response=" + response.message()));
                        return;
                    }
                    File file = new File(folderPath, fileName);
                    if (!isInsideFolder(folderPath, file)) {
                        subscriber.onError(new Exception("invalid file name, response=" + response.message()));
                        return;
                    }
                    // A file that appeared in the meantime counts as success and is not rewritten.
                    if (file.exists()) {
                        subscriber.onNext(null);
                        return;
                    }
                    if (FileUtils.saveResponseBody(response, file)) {
                        subscriber.onNext(null);
                        return;
                    } else {
                        subscriber.onError(new Exception("write file fail, response=" + response.message()));
                        return;
                    }
                }
                // A non-2xx response ends here, with its status message as the error.
                subscriber.onError(new Exception(response.message()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("ChatMsgMgr, download audio error", e);
                    }

                    @Override
                    public void onNext(Object result) {
                        // observeOn puts this on the main thread, so addMsg and the listener run
                        // there. On error the failure is only logged and the message is never
                        // added.
                        addMsg(msg);
                    }
                });
    }

    private static boolean isInsideFolder(String folderPath, File file) {
        try {
            // Resolving "." under the folder gives its canonical form. Appending a separator keeps
            // a sibling such as "audio2" from matching the prefix "audio".
            String base = new File(folderPath, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a canonical path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }

    public interface Listener {
        void onItemInserted(int position);

        void onItemChanged(int position);

        void onItemRemoved(int position);

        void onReset();
    }
}
