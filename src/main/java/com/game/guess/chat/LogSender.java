/*
 * SendLogRunnable subclass that uploads a log file: sendLog posts the file with the device model
 * and OS release to LogConfig.uploadUrl, tagging the request with the uid given through setUid.
 */
package com.game.guess.chat;

import android.os.Build;

import com.dianping.logan.SendLogRunnable;
import com.game.guess.core.LogConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LogSender extends SendLogRunnable {

    private String uid;

    @Override
    public void sendLog(File file) {
        AppLogger.debugWithTag("上传日志测试", "日志上传开始：" + uid + ", file=" + file.getName());

        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("level", "normal");
        hashMap.put("version", "1.0");
        hashMap.put("phone", Build.MODEL);
        hashMap.put("os", Build.VERSION.RELEASE);
        hashMap.put("file", file);

        String result = null;
        try {
            // If setUid was never called, the query becomes uid=null; failures are only logged and
            // leave result null, with nothing rethrown.
            result = HttpUtil.httpPost(LogConfig.uploadUrl + "?uid=" + uid, hashMap);
        } catch (Exception e) {
            AppLogger.logException("RealSendLogRunnable(sendLog)", e);
        }
        AppLogger.debugWithTag("上传日志测试", "日志上传测试结果：" + result);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
