/*
 * Application subclass that builds the app-wide singletons in onCreate and exposes them through
 * getInstance. Session state (uid, ukey, server host, self player) is held in plain fields that
 * callers set after startup, and isLogin depends only on the player being set. Sound effects go
 * through one SoundPool. Its clip IDs come from raw resources and its on/off switch from
 * preferences, both loaded in onCreate.
 */
package com.game.guess.core;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bumptech.glide.request.RequestOptions;
import com.game.guess.R;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.CircleTransform;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.PrefUtils;
import com.game.guess.chat.RoundedCornerTransform;
import com.game.guess.message.SelfPlayer;
import com.game.guess.message.manager.ChatMessageManager;
import com.game.guess.message.manager.MemberTable;
import com.game.guess.ui.audio.AudioPlayer;
import com.tencent.bugly.crashreport.CrashReport;

public class MainApp extends Application {

    private SelfPlayer selfPlayer = null;

    private      String        uid;
    /**
     * Ukey starts as an empty string while uid starts as null.
     */
    private      String        ukey         = "";
    private      String        vaeServer;
    private      ChatMessageManager    messageManager;
    private      MemberTable      memberTable;
    private      RequestOptions    avatarOptions;
    private      RequestOptions    roundAvatarOptions;
    private      AudioPlayer   audioPlayer;
    private      boolean       soundEnabled = true;
    private SoundPool soundPool;
    int           correctSoundId, wrongSoundId;
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MainApp      instance;

    public static MainApp getInstance() {
        return instance;
    }

    public void setSelfPlayer(SelfPlayer selfPlayer) {
        this.selfPlayer = selfPlayer;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    /**
     * Updates the in-memory flag and persists it under the same key that onCreate reads back.
     */
    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        PrefUtils.putBoolean(this, "sound_effect", enabled);
    }

    public String getUkey() {
        return ukey;
    }

    public void setVaeServer(String host) {
        vaeServer = host;
    }

    public String getApiHost() {
        return vaeServer;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void playSound(boolean isCorrect) {
        if (soundEnabled) {
            // Plays at full volume on both channels, priority 1, no loop, normal rate; nothing
            // plays while sound is disabled.
            soundPool.play(isCorrect ? correctSoundId : wrongSoundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public SelfPlayer getSelfPlayer() {
        return selfPlayer;
    }

    public boolean isLogin() {
        return selfPlayer != null;
    }

    public RequestOptions getAvatarOptions() {
        return avatarOptions;
    }

    public RequestOptions getRoundAvatarOptions() {
        return roundAvatarOptions;
    }

    public MemberTable getMemberTable() {
        return memberTable;
    }

    public ChatMessageManager getMessageManager() {
        return messageManager;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up first so the log calls later in this method have a logger.
        AppLogger.initLogan();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        AppLogger.info("MainApp(onCreate)");
        FileUtils.clearCache();

        instance = this;

        // Both option sets use the default head image as placeholder and error image; one crops to
        // a circle, the other rounds corners with radius 5.
        avatarOptions = new RequestOptions().transform(new CircleTransform())
                                               .placeholder(R.drawable.ic_round_head_default)
                                               .error(R.drawable.ic_round_head_default);

        roundAvatarOptions = new RequestOptions().transform(new RoundedCornerTransform(5f))
                                                    .placeholder(R.drawable.ic_round_head_default)
                                                    .error(R.drawable.ic_round_head_default);

        memberTable = new MemberTable();

        messageManager = new ChatMessageManager();

        audioPlayer = new AudioPlayer();

        // Defaults to enabled when the preference has never been written.
        soundEnabled = PrefUtils.getBoolean(this, "sound_effect", true);
        // The pool allows one stream at a time; load returns clip IDs right away while decoding
        // continues in the background.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        correctSoundId = soundPool.load(this, R.raw.guess_correct, 1);
        wrongSoundId = soundPool.load(this, R.raw.guess_wrong, 1);
    }
}
