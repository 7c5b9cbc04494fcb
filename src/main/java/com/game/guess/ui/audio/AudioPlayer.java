/*
 * Plays one audio file at a time through a single MediaPlayer and keeps an AnimationDrawable on
 * the tapped ImageView running while it plays. play() acts as a toggle: tapping the path that is
 * playing stops it, and tapping any other path stops the current clip and starts the new one. The
 * view is held weakly, and rebindView lets a recycled row pick the animation back up when it shows
 * the playing path again. currentPath, the view reference and the player state are shared by all
 * methods, and stop() clears the path.
 */
package com.game.guess.ui.audio;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;

import com.game.guess.chat.AppLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Held weakly, so this reference does not keep the view alive. Every use checks it for null.
     */
    private WeakReference<ImageView> imageViewRef;    // View引用

    private String currentPath;     // 播放的语音路径

    private MediaPlayer.OnCompletionListener completionListener;

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
        initListeners();
    }

    private boolean isSamePath(String path) {
        // An empty currentPath, as left by stop(), never matches, so a fresh play is not taken for
        // a repeat tap.
        return !TextUtils.isEmpty(currentPath) && currentPath.equals(path);
    }

    private void initListeners() {
        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Returns early if the player still reports playing. Otherwise stop() resets the
                // animation frame, resets the player and clears currentPath.
                if (isPlaying()) {
                    return;
                }
                AppLogger.info("AudioPlayer(onCompletion) : 播放完毕");
                stop();
            }
        };
    }

    private void clearState() {
        // A failed setDataSource or prepare leaves the player out of idle, so reset it first.
        mediaPlayer.reset();
    }

    private void stopAnimation() {
        if (imageViewRef == null || imageViewRef.get() == null) {
            return;
        }
        Drawable drawable = imageViewRef.get().getDrawable();
        if (drawable == null || !(drawable instanceof AnimationDrawable)) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
        animationDrawable.stop();
        // Frame 0 is shown again, so the icon goes back to its resting image.
        animationDrawable.selectDrawable(0);
    }

    private void startAnimation() {
        if (imageViewRef == null || imageViewRef.get() == null) {
            return;
        }
        Drawable drawable = imageViewRef.get().getDrawable();
        if (drawable == null || !(drawable instanceof AnimationDrawable)) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
        animationDrawable.start();
    }

    /**
     * 停止语音
     */
    public void stop() {
        stopAnimation();
        // 停止并重置
        mediaPlayer.stop();
        mediaPlayer.reset();
        currentPath = "";
    }

    public void play(String path, ImageView view) {
        // Example: if a.amr is playing and a.amr is tapped, it stops and returns. If b.amr is
        // tapped, a.amr's animation and player are stopped, and control falls through to start
        // b.amr.
        if (isPlaying()) {
            if (isSamePath(path)) {
                AppLogger.info("AudioPlayer(playAudio) : 点击相同语音，停止");
                stop();
                return;
            }
            // 停止并重置
            stopAnimation();
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        AppLogger.info("AudioPlayer(playAudio) : 准备播放，路径：" + path);
        clearState();

        // Both are set before prepare, so startAnimation in onPrepared and isSamePath on the next
        // tap see the new view and path.
        imageViewRef = new WeakReference<>(view);
        currentPath = path;

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AppLogger.info("AudioPlayer(onPrepared)");
                mediaPlayer.start();
                startAnimation();
            }
        });
        try {
            mediaPlayer.setDataSource(currentPath);
            mediaPlayer.setOnCompletionListener(completionListener);
            // prepare() is synchronous. The prepared listener then starts playback and the
            // animation. Any of the three caught exceptions is only logged.
            mediaPlayer.prepare();
        } catch (IOException e) {
            AppLogger.logException("AudioPlayer(playAudio)", e);
        } catch (IllegalArgumentException e) {
            AppLogger.logException("AudioPlayer(playAudio)", e);
        } catch (IllegalStateException e) {
            AppLogger.logException("AudioPlayer(playAudio)", e);
        }
    }

    public void rebindView(String path, ImageView view) {
        // If the same path is playing, the animation moves to the new view. Otherwise the view is
        // reset to frame 0, so a recycled view does not keep animating for another clip.
        if (isPlaying() && path.equals(currentPath)) {
            imageViewRef = new WeakReference<>(view);
            startAnimation();
        } else {
            Drawable drawable = view.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

}
