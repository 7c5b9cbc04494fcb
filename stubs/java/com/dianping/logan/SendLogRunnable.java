// Stand-in for Logan's SendLogRunnable: Logan hands it each requested day's log file, run() sends it.
package com.dianping.logan;

import java.io.File;

public abstract class SendLogRunnable implements Runnable {
    private File logFile;

    public abstract void sendLog(File logFile);

    void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    @Override
    public void run() {
        sendLog(logFile);
    }
}
