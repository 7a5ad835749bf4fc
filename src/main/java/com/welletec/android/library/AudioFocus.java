/*
 * Requests and releases music audio focus from the system audio manager and forwards the result to
 * Gateway.inputMusicAllowed. The mAudioFocusAcquired flag records whether focus is held, and it
 * gates both abandoning focus and reacting to focus changes.
 */
package com.welletec.android.library;

import android.content.Context;
import android.media.AudioManager;

import com.welletec.fatapptrunk.Lifecycle;

public class AudioFocus implements AudioManager.OnAudioFocusChangeListener {

    protected boolean mAudioFocusAcquired = false;

    private static AudioManager getAM() {
        return (AudioManager) Lifecycle.gApplicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    // Call to indicate that focus can be dropped.
    public void abandonAudioFocus() {
        // The system is only told to abandon focus if a request was granted, but the flag is
        // cleared in every case.
        if (mAudioFocusAcquired)
            getAM().abandonAudioFocus(this);
        mAudioFocusAcquired = false;
    }

    // Called by the audio manager when focus changes.
    @Override
    public void onAudioFocusChange(int nFocusChange) {
        // Changes that arrive while focus is not held are ignored, so an abandoned listener cannot
        // turn music back on.
        if (mAudioFocusAcquired) {
            switch (nFocusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Gateway.inputMusicAllowed(false);
                    // A permanent loss also drops the flag, so a later gain callback has no effect
                    // until focus is requested again.
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient losses mute music but keep the flag, so the matching AUDIOFOCUS_GAIN
                // can turn it back on.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Gateway.inputMusicAllowed(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Gateway.inputMusicAllowed(true);
                    break;
                default:
                    break;
            }
        }
    }

    // Requests focus if the game asked for it and it is not held yet.
    public void onGameRequestedAudioFocus() {
        // Only asks for focus when the game flag is set, so repeated calls while focus is held do
        // nothing.
        if (FatApp.gGameRequestedAudioFocus && !mAudioFocusAcquired)
            requestAudioFocus();
    }

    // Call to indicate that focus is needed.
    public void requestAudioFocus() {
        int res = getAM().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Gateway.inputMusicAllowed(true);
            mAudioFocusAcquired = true;
        } else if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            Gateway.inputMusicAllowed(false);
    }

}
