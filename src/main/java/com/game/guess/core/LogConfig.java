/*
 * Holds the log upload endpoint as a mutable static string.
 */
package com.game.guess.core;

public class LogConfig {
    public static String uploadUrl = "http://game-log.example/api/v1/log/upload";
}
