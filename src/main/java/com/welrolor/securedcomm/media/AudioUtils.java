/*
 * Records microphone audio into a 3GP file named by timestamp in the public DCIM directory, and
 * plays back the file named most recently. The static path helpers set and read one shared file
 * name, so startRecording picks a new name and startPlaying reads whichever name was picked last,
 * by any instance. Failures show a toast instead of being thrown.
 */
package com.welrolor.securedcomm.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.utility.AlertUtils;

import java.io.File;
import java.io.IOException;

public class AudioUtils {

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Static, so every instance sees the name set by the latest getAudioOutputFilePath call.
     */
    private static String lastFileSelected;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private Context context;

    public AudioUtils(Context context) {
        this.context = context;
    }

    public static String getAudioOutputFilePath() {
        // Each call picks a new name from the current millisecond count, so a count of 12345 gives
        // 12345_sc.3gp.
        lastFileSelected = System.currentTimeMillis() + "_sc.3gp";
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + lastFileSelected;
    }

    /**
     * Builds no new name; call getAudioOutputFilePath first so this returns the path that was
     * recorded to.
     */
    public static String getLastAudioOutputFile() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + lastFileSelected;
    }

    public void startPlaying() {
        Log.e(LOG_TAG, "Start failed");
        // Releases any earlier player first, so repeated calls never hold two players.
        if (mPlayer != null) {
            stopPlaying();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(getLastAudioOutputFile());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            AlertUtils.showToast(context, R.string.alert_issue_in_audio);
            Log.e(LOG_TAG, "prepare() failed");
            // Releasing and clearing the player on failure lets the next call start fresh.
            stopPlaying();
        }
    }

    /**
     * Assumes mPlayer is non-null; both callers check or have just assigned it.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    public void startRecording() {
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder expects the source, then the format, before the output file and
            // encoder are set, and all of them before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(getAudioOutputFilePath());
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                AlertUtils.showToast(context, R.string.alert_issue_in_audio);
                Log.e(LOG_TAG, "prepare() failed");
                mRecorder.release();
                mRecorder = null;
                return;
            }
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtils.showToast(context, R.string.alert_issue_in_audio);

        }
    }

    public void stopRecording() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }
}
