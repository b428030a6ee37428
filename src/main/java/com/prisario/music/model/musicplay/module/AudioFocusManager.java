/*
 * Manages the player's audio focus through one shared instance built on the application context.
 * requestFocus runs before playback, abandonFocus gives focus back, and the system reports changes
 * to onAudioFocusChange on the main looper. Three flags tie these calls together. hasFocus stops
 * repeated requests, focusLost reports an outside loss, and resumeOnGain records that a transient
 * loss paused the player. A later gain then resumes it.
 */
package com.prisario.music.model.musicplay.module;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import helper.SettingsManager;
import player.MusicPlayer;
import utils.AppContext;

/**
 * Audio focus of the player. Losing focus pauses (a short loss resumes afterwards) and a request to
 * duck lowers the volume. With simultaneous play switched on, focus is neither taken nor given up.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Created lazily under the class lock on first getInstance.
     */
    private static AudioFocusManager instance;

    private final AudioManager audioManager;
    /**
     * Built once and reused, so abandonFocus hands the system the same request object that was
     * granted.
     */
    private AudioFocusRequest focusRequest;
    private boolean hasFocus;
    /**
     * Set by both kinds of loss; cleared only by a granted request or a focus gain.
     */
    private boolean focusLost;
    /**
     * Set only when a transient loss paused a playing player; cleared by gain, permanent loss or
     * abandonFocus.
     */
    private boolean resumeOnGain;

    public static synchronized AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    private AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True while another app holds the focus it took from the player.
     */
    public boolean isFocusLost() {
        return focusLost;
    }

    /**
     * Asks for focus before playing; false when it was refused.
     */
    public boolean requestFocus() {
        // With simultaneous play on, this reports success without asking the system; an already
        // held focus is not requested twice.
        if (SettingsManager.getInstance().isSimultaneousPlayEnabled() || hasFocus) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                // Media usage with music content; change callbacks are posted to the main looper's
                // handler.
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(this, new Handler(Looper.getMainLooper()))
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any result other than granted counts as refused, so the caller gets false and hasFocus
        // stays false.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (hasFocus) {
            focusLost = false;
        }
        return hasFocus;
    }

    public void abandonFocus() {
        // Does nothing unless focus is held, which includes every case where requestFocus skipped
        // the system for simultaneous play.
        if (!hasFocus) {
            return;
        }
        hasFocus = false;
        // Cleared first so a gain arriving after the player let go of focus cannot resume it.
        resumeOnGain = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        MusicPlayer player = MusicPlayer.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                focusLost = false;
                player.setDucked(false);
                if (resumeOnGain) {
                    resumeOnGain = false;
                    player.resumePlayback();
                }
                break;
            // A permanent loss drops the pending resume, so a later gain only un-ducks.
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                focusLost = true;
                resumeOnGain = false;
                if (!SettingsManager.getInstance().isSimultaneousPlayEnabled()) {
                    player.pause();
                }
                break;
            // hasFocus stays true here, and resumeOnGain is set only if playback was actually
            // running when the loss came.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusLost = true;
                if (!SettingsManager.getInstance().isSimultaneousPlayEnabled() && player.isPlaying()) {
                    resumeOnGain = true;
                    player.pause();
                }
                break;
            // Only the volume drops; the gain case un-ducks.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                player.setDucked(true);
                break;
        }
    }
}
