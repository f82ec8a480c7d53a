package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.media.MediaPlayer;

import com.welrolor.securedcomm.R;

import java.io.IOException;

/**
 * Plays one local audio file for the chat list. onDone runs when playback reaches the end or the
 * file cannot be played, after the player has been released.
 */
public class AudioPlayer {

    private Context context;
    private Runnable onDone;
    private MediaPlayer mPlayer;
    private String audioUri;

    public AudioPlayer(Context context, Runnable onDone) {
        this.context = context;
        this.onDone = onDone;
    }

    /**
     * A plain file path, as stored in Message.getMediaUrlLocal().
     */
    public void setAudioUri(String audioUri) {
        this.audioUri = audioUri;
    }

    /**
     * Starts from the beginning, or resumes after pausePlayer().
     */
    public void startPlayer() {
        if (mPlayer != null) {
            mPlayer.start();
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayer();
                onDone.run();
            }
        });
        try {
            mPlayer.setDataSource(audioUri);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayer();
            AlertUtils.showToast(context, R.string.alert_issue_in_audio);
            onDone.run();
        }
    }

    public void pausePlayer() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stopPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
