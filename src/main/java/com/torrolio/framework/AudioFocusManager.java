package com.torrolio.framework;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Tracks audio focus for one IAudioFocus target and passes every gain or loss on to it. The target
 * may be null, and then only the state is kept.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }

    /**
     * Becomes Focused only through a granted request or a GAIN callback. A delayed grant leaves it
     * unchanged until the callback arrives.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    AudioManager mAM;
    IAudioFocus mFocusable;
    AudioAttributes mPlaybackAttributes;
    AudioFocusRequest mFocusRequest;

    public AudioFocusManager(Context ctx, IAudioFocus focusable) {

        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
        // Attributes are built only on API 26+ because only AudioFocusRequest uses them. Below
        // that they stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
    }

    /** Request audio focus. Call this before starting playback. */
    public void requestFocus() {
        // No new request is made while Focused, so repeated calls during playback are no-ops.
        if (mAudioFocus != AudioFocus.Focused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The request is kept so that abandonFocus can hand back this same object.
                mFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(mPlaybackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(this)
                                .build();

                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(mFocusRequest)) {
                    mAudioFocus = AudioFocus.Focused;
                }
            } else {
                // Request audio focus for playback
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN)) {
                    mAudioFocus = AudioFocus.Focused;
                }
            }
        }
    }

    /**
     * Release audio focus. Call this at the end of playback. A request is given back even after a
     * loss, or while its grant is delayed, so that no later gain reaches this listener.
     */
    public void abandonFocus() {

        // On API 26+ there is nothing to give back until requestFocus has built a request. Below
        // API 26 the listener alone identifies the holder.
        if (mFocusRequest != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocusRequest(mFocusRequest)) {
                    mAudioFocus = AudioFocus.NoFocusNoDuck;
                }
            } else {
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this)) {
                    mAudioFocus = AudioFocus.NoFocusNoDuck;
                }
            }

        }
    }

    /** Callback invoked when we gain/lose audio focus. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Codes not listed here leave the state and the target untouched.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocus = AudioFocus.Focused;
                if (mFocusable != null) {
                    mFocusable.onGainedAudioFocus();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            // A transient loss is handled like a permanent one: playback stops and there is no
            // ducking.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mAudioFocus = AudioFocus.NoFocusNoDuck;
                if (mFocusable != null) {
                    mFocusable.onLostAudioFocus(false);
                }
                break;

            // The target is told it may keep playing at a low volume instead of stopping.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocus = AudioFocus.NoFocusCanDuck;
                if (mFocusable != null) {
                    mFocusable.onLostAudioFocus(true);
                }
                break;

            default:
                break;
        }

    }
}
