/*
 * Wraps a MediaRecorder that captures microphone audio as AMR narrowband at 8000 Hz into a given
 * path, and afterwards checks whether the file is usable. A caller starts with startRecording,
 * ends with stopRecording, then calls isValidRecording and may call deleteFile. filePath and
 * recordFailed carry state from the start call into those later calls. stopRecording releases the
 * MediaRecorder and nothing here creates another one, so an instance covers one recording.
 */
package com.game.guess.ui.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import com.game.guess.chat.AppLogger;
import com.game.guess.chat.AudioUtils;
import com.game.guess.chat.FileUtils;

import java.io.File;

/**
 * 封装的音频录制类
 */
class AudioRecorder {
    /**
     * These are the expected first bytes of the output file, compared one by one in
     * isValidRecording.
     */
    private static final byte[] amrHeader = {35, 33, 65, 77, 82, 10};
    private MediaRecorder recorder;
    private String filePath;
    /**
     * Set when configuring or starting the recorder throws. isValidRecording reads it and clears
     * it.
     */
    private boolean recordFailed;
    private boolean recording;

    AudioRecorder() {
        recorder = new MediaRecorder();
        recordFailed = false;
        recording = false;
    }

    /**
     * 停止录制
     */
    void stopRecording() {
        // Cleared first, so isRecording reports false even if stop throws.
        recording = false;
        try {
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            AppLogger.logException("audioRecorder", e);
            // If stop fails, the recorder is reset and then released, and a failure there is only
            // logged too.
            try {
                recorder.reset();
                recorder.release();
            } catch (Exception e1) {
                AppLogger.logException("audioRecorder", e1);
            }
        }
        AppLogger.info("AudioRecorder(stop) : path=" + filePath);
    }

    /**
     * 开始录制，MediaRecorder模式
     *
     * @param path 录制的路径
     * @return 是否正常（路径正常）
     */
    boolean startRecording(String path) {
        // 外部存储不可用时无法录制
        boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals
                (Environment.getExternalStorageState());
        if (!isExternalStorageAvailable) {
            return false;
        }

        // Stored before the checks, so getPath and deleteFile refer to this path even when the
        // method returns false early.
        this.filePath = path;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent == null) {
            return false;
        }
        // 创建文件夹
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }
        // 删除同名文件amr
        if (file.exists() && !file.delete()) {
            return false;
        }

        recordFailed = false;
        try {
            // 音频录制源.这种是通过麦克
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录制的音频输出格式.这种是amr
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置录制的音频编码,这种amr窄带
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 音频采样率
            recorder.setAudioSamplingRate(8000);
            // 设置录音文件路径
            recorder.setOutputFile(path);
            // 准备录制
            recorder.prepare();
            // 开始
            recorder.start();
            recording = true;
            AppLogger.info("AudioRecorder(start) : path=" + path);
            return true;
        } catch (Exception e) {
            AppLogger.logException("audioRecorder", e);
            recordFailed = true;
            // A setup failure still returns true. It is reported later through recordFailed, which
            // makes the next isValidRecording return false.
            return true;
        }
    }

    /**
     * 是否正在录音
     */
    boolean isRecording() {
        return recording;
    }

    /**
     * 获取音量
     */
    double getAmplitude() {
        if (recorder != null) {
            // MediaRecorder.getMaxAmplitude returns the peak sampled since the previous call, so
            // each poll reads the loudest sample of the last interval.
            return recorder.getMaxAmplitude();
        }
        return 0;
    }

    /**
     * 删除该录音记录
     */
    void deleteFile() {
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            AppLogger.warn("AudioRecorder(delRecorder) : fail, path=" + filePath);
        }
    }

    /**
     * 获取录制的路径
     */
    String getPath() {
        return filePath;
    }

    /**
     * 校验录音文件是否为有效的AMR音频
     */
    boolean isValidRecording() {
        // The flag is consumed here, so a second call goes on to check the file itself.
        if (recordFailed) {
            recordFailed = false;
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            // A file with fewer bytes than the header compared below cannot pass.
            if (file.length() < 6) {
                return false;
            } else {
                byte[] binaryData = FileUtils.readFileToBytes(filePath);
                // If the file cannot be read, the header check is skipped and only the duration
                // decides.
                if (binaryData != null) {
                    for (int i = 0; i < amrHeader.length; i++) {
                        if (binaryData[i] != amrHeader[i]) {
                            return false;
                        }
                    }
                }
                // The result rests on AudioUtils.getDuration being positive.
                return AudioUtils.getDuration(filePath) > 0;
            }
        } else {
            return false;
        }
    }

}
