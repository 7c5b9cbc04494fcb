/*
 * Drives hold-to-talk voice recording for a button. On press the touch listener starts recording,
 * it tracks finger height to switch between recording and cancel states, and on release it either
 * hands the finished file to RecordCallback or deletes it. A single-thread scheduled executor
 * ticks every 500 ms from the start of recording. Each tick only posts messages to a main-looper
 * Handler, which updates the AudioDialog volume icon, shows the final-seconds countdown, or stops
 * recording after 60 seconds. recorder, recordDialog and cancelled are shared by the touch
 * callbacks and the Handler, both on the main thread.
 */
package com.game.guess.ui.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.chat.StringUtils;
import com.game.guess.chat.ToastUtils;
import com.game.guess.core.MainApp;
import com.game.guess.message.SelfPlayer;
import com.game.guess.ui.dialog.AudioDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 录音管理类，包含UI
 * <ul>
 * <li>波形
 * <li>定时器
 * </ul>
 */
public class VoiceRecordController {

    // 音频录制
    private AudioRecorder recorder;
    // 定时器
    private ScheduledFuture<?> timerFuture;
    /**
     * Its single thread runs the timer task, which touches no UI itself and only posts to handler.
     */
    private ScheduledExecutorService executor;
    // 录制开始时间
    private long recordStartTime;
    // 是否取消录音
    private boolean cancelled = false;
    // 取消录制的Y坐标
    private int cancelThresholdY;
    /**
     * Created lazily on the first ACTION_DOWN with the touched view's context. endRecord and
     * cancelRecord dismiss it without a null check, so they assume a press has already happened.
     */
    private AudioDialog recordDialog;

    /**
     * Bound to the main looper, so the dialog and recorder are only touched on the UI thread.
     * release() sets it to null, which turns the request methods into no-ops.
     */
    private Handler handler;
    private RecordCallback callback;

    /**
     * 录音完成回调
     */
    public interface RecordCallback {
        void onRecordFinished(String audioAbsolutePath);
    }

    /**
     * Example threshold: with a screen height of 1920 and dpToPx returning 690, cancelThresholdY
     * is 1230. A raw Y of 1230 or less counts as moved up to cancel.
     */
    public VoiceRecordController(RecordCallback callback) {
        this.callback = callback;

        // 手指上移到该Y坐标及以上时取消录音
        cancelThresholdY = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(230.0F, MainApp.getInstance());

        // 处理状态改变、显示定时器、UI更新
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Cases 0 and 2 are skipped while cancelled, so they do not overwrite the cancel
                // hint set by the touch listener.
                switch (msg.what) {
                    // 波形UI更新
                    case 0: {
                        if (cancelled)
                            break;
                        updateVolumeLevel();
                        break;
                    }
                    // 停止录音
                    case 1: {
                        endRecord();
                        break;
                    }
                    // 显示剩余时间
                    case 2: {
                        if (cancelled || recordDialog == null || !recordDialog.isShowing()) {
                            break;
                        }
                        recordDialog.setHint(StringUtils.getResString(MainApp.getInstance(), R.string.record_last,
                                msg.arg1), false);
                        break;
                    }
                }
            }
        };
        executor = Executors.newScheduledThreadPool(1);
    }


    /**
     * Only a TextView button gets its label changed; other views are left alone.
     */
    private void setViewText(View textView, int stringRes) {
        if (textView instanceof TextView) {
            ((TextView) textView).setText(stringRes);
        }
    }


    /**
     * 根据音量更新录音波形
     */
    private void updateVolumeLevel() {
        if (recorder == null || !recorder.isRecording()) {
            return;
        }
        double volumeLevel = recorder.getAmplitude();
        // Example: an amplitude of 3000 falls in (400, 5000] and shows level 2, while 20000 shows
        // level 4. Level 0 is used only for the cancel state.
        if (volumeLevel <= 400) {
            recordDialog.setVolumeIcon(1);
        } else if (volumeLevel > 400 && volumeLevel <= 5000) {
            recordDialog.setVolumeIcon(2);
        } else if (volumeLevel > 5000 && volumeLevel <= 17000) {
            recordDialog.setVolumeIcon(3);
        } else if (volumeLevel > 17000) {
            recordDialog.setVolumeIcon(4);
        }
    }

    /**
     * 开始录音，设置定时器，每隔0.5秒就更新状态
     */
    private void startRecord() {
        AppLogger.info("AudioMgr(startRecord)");
        // A press while the current recorder is still running is ignored.
        if (recorder != null && recorder.isRecording()) {
            return;
        }
        if (!recordDialog.isShowing()) {
            recordDialog.show();
        }

        recordDialog.setVolumeIcon(1);
        recordDialog.setHint(MainApp.getInstance().getString(R.string.move_up_to_cancel), false);
        cancelled = false;
        recordStartTime = System.currentTimeMillis();
        String path = FileUtils.getAudioFolderPath();
        // On any early return below, no timer is scheduled. The dialog is still dismissed later by
        // endRecord or cancelRecord when the finger lifts.
        if (path == null) return;

        SelfPlayer me = MainApp.getInstance().getSelfPlayer();
        if (me == null) return;

        String audioName = FileUtils.createAmrFileName(me.getId());
        // A fresh AudioRecorder is made for each recording, because stopRecording releases the
        // previous one's MediaRecorder.
        recorder = new AudioRecorder();
        // A false result skips the timer, so no volume, countdown or auto-stop messages follow.
        if (!recorder.startRecording(path + audioName)) {
            AppLogger.warn("AudioMgr(startRecord) : fail");
            return;
        }

        Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                final long useTime = System.currentTimeMillis() - recordStartTime;
                // The countdown starts once fewer than 10 s remain. Example: at 52300 ms elapsed,
                // 52300 + 10000 > 60000, so it shows (60000 - 52300) / 1000 = 7 seconds left.
                if (useTime + 10 * DateUtils.SECOND_IN_MILLIS > 60 * DateUtils.SECOND_IN_MILLIS) {
                    showCountdown((int) ((60 * DateUtils.SECOND_IN_MILLIS - useTime) / 1000));

                }
                requestVolumeUpdate();
                // Past 60000 ms a stop is requested. The tick keeps running until endRecord
                // cancels timerFuture on the main thread, so several stop messages can be posted.
                // The later ones return early because the recorder no longer reports recording.
                if (useTime > 60 * DateUtils.SECOND_IN_MILLIS) {
                    requestStopRecord();
                }
            }
        };
        // An initial delay of 0 runs the first tick at once, then once every 500 ms.
        timerFuture = executor.scheduleAtFixedRate(timerTask, 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * 结束录音，回调接口执行发送、关闭定时器
     */
    private void endRecord() {
        AppLogger.info("AudioMgr(endRecord)");

        // Dismissed before the recording check, so the dialog also closes when nothing was
        // recorded.
        recordDialog.dismiss();

        if (recorder == null || !recorder.isRecording()) {
            return;
        }

        if (timerFuture != null) {
            // Cancelled before stopping, so no more ticks queue volume or stop messages for this
            // recorder. cancel(true) may interrupt a tick that is running.
            timerFuture.cancel(true);
            timerFuture = null;
        }

        recorder.stopRecording();
        // Measured after stopping. Together with cancelled, it picks one of three outcomes: delete
        // on cancel, delete with a toast under 1000 ms, or validate the file and pass its path to
        // the callback.
        final long timeUsed = System.currentTimeMillis() - recordStartTime;
        if (cancelled) {
            AppLogger.info("AudioMgr(endRecord) : 手动取消录音");
            recorder.deleteFile();
            return;
        }

        if (timeUsed > 1000) {
            // 获取音频路径
            String audioPath = recorder.getPath();
            AppLogger.info("AudioMgr(endRecord) : 录制路径为" + audioPath);
            // If the file fails the header and duration checks, or no callback is set, the file is
            // deleted and a failure toast is shown.
            if (recorder.isValidRecording() && callback != null) {
                callback.onRecordFinished(audioPath);
            } else {
                ToastUtils.showToast("录音失败");
                recorder.deleteFile();
            }
        } else {
            AppLogger.warn("AudioMgr(endRecord) : 录制时间没有达到最小的时间间隔");
            recorder.deleteFile();
            ToastUtils.showToast(R.string.record_duration_too_short);
        }
    }


    /**
     * 取消录制
     */
    private void cancelRecord() {
        // Unlike endRecord, this never calls the callback and always deletes the file of an active
        // recording.
        recordDialog.dismiss();
        if (recorder == null || !recorder.isRecording()) {
            return;
        }
        recorder.stopRecording();
        recorder.deleteFile();
        if (timerFuture != null) {
            timerFuture.cancel(true);
            timerFuture = null;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Stops an active recording without deleting its file. shutdownNow then ends the periodic
        // timer together with the executor.
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecording();
        }
        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception e) {
                AppLogger.logException("AudioMgr(releaseAll)", e);
            }
            AppLogger.info("AudioMgr(releaseAll) : mExecutorService shutdown");
        }
        // Dropping pending messages and nulling handler makes later showCountdown,
        // requestVolumeUpdate and requestStopRecord calls do nothing.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        callback = null;
    }

    /**
     * 显示剩余录音时间
     * <p>
     * 显示10s倒计时
     */
    public void showCountdown(int countdown) {
        if (handler != null) {
            // arg1 carries the seconds left, which handler case 2 formats into the hint.
            Message.obtain(handler, 2, countdown, 0).sendToTarget();
        }
    }

    /**
     * 为按钮设置按住录音的触摸监听
     */
    public void attachTouchListener(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (recordDialog == null) {
                            // The dialog is built once and reused for later presses.
                            recordDialog = new AudioDialog(v.getContext());
                        }
                        setViewText(view, R.string.unpress_to_finish);
                        // 停止播放
                        AudioPlayer audioPlayer = MainApp.getInstance().getAudioPlayer();
                        // Any voice clip the shared AudioPlayer is playing is stopped before
                        // recording starts.
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.stop();
                        }
                        startRecord();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        setViewText(view, R.string.press_and_speak);
                        endRecord();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A larger raw Y means the finger is lower than the threshold, which keeps
                        // or restores the recording state. At or above the threshold it switches
                        // to cancel. Each branch acts only on a change, so repeated moves do not
                        // redraw the dialog.
                        if (event.getRawY() > cancelThresholdY) {
                            if (cancelled) {
                                recordDialog.setVolumeIcon(1);
                                recordDialog.setHint(MainApp.getInstance().getString(R.string.move_up_to_cancel), false);
                                cancelled = false;
                            }
                        } else {
                            if (!cancelled) {
                                recordDialog.setVolumeIcon(0);
                                recordDialog.setHint(MainApp.getInstance().getString(R.string.release_to_cancel), true);
                                cancelled = true;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    // Both discard the recording through cancelRecord instead of finishing it
                    // through endRecord.
                    case MotionEvent.ACTION_OUTSIDE: {
                        setViewText(view, R.string.press_and_speak);
                        cancelRecord();
                        break;
                    }
                }
                // Returning true consumes every event, so after DOWN the listener keeps receiving
                // MOVE and UP.
                return true;
            }
        });
    }


    /**
     * Called from the timer thread; the handler does the UI work on the main thread.
     */
    public void requestVolumeUpdate() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(0);
        }
    }

    public void requestStopRecord() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(1);
        }
    }
}
