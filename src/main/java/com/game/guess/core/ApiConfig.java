package com.game.guess.core;

/**
 * ApiService reads baseUrl only when its client is first built.
 */
public class ApiConfig {
    /**
     * Base address of the game API (ends with "/"); public and non-final so a setting can point the
     * app at another server before the first request.
     */
    public static String baseUrl = "https://api.guessgame.example/";
}
