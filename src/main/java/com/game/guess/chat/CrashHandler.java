/*
 * Logs the first 100 stack-trace lines, device info and an exit note through AppLogger. It then
 * passes the crash to the default handler captured at construction, or kills the process if there
 * was none.
 */
package com.game.guess.chat;

import android.os.Process;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	public CrashHandler() {
		// The object must be constructed before it is installed as default, otherwise it captures
		// itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread aThread, Throwable e) {
		String exceptionString = StringUtils.stackTraceToString(e);

        String firstLines = StringUtils.firstLines(exceptionString, 100);
        String[] lines = firstLines == null ? null : firstLines.split("\n");

        for (int index = 0; lines != null && index < lines.length; ++index) {
            // The first line is marked errorPoint, and the rest are indented.
            String line = (index == 0 ? "errorPoint : " : "\t\t") + lines[index];
            AppLogger.warn(line);
        }

        AppLogger.warnWithTag("errorPoint", AppLogger.deviceInfo());
        AppLogger.warnWithTag("errorPoint", "uncaught exception, exit !!!");

        if (defaultHandler != null) {
			defaultHandler.uncaughtException(aThread, e);
		} else {
			Process.killProcess(Process.myPid());
		}
	}
	
}
