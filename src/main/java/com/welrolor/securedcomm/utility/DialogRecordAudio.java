/*
 * Dialog for recording a short voice clip: pressing the mic image starts recording with AudioUtils
 * and a one-second on-screen timer, and a later press stops it. The timer, recorder and count are
 * shared by the touch handler, the cancel and send buttons and the timer runnable. Each stop path
 * removes the pending callback, clears audioRunnable and stops the recorder. Recording ends by
 * itself at ten seconds.
 */
package com.welrolor.securedcomm.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.media.AudioUtils;

public class DialogRecordAudio extends Dialog {

    /**
     * Seconds recorded so far, advanced by the timer runnable; send requires it to be above zero.
     */
    private int count = 0;
    private View.OnClickListener listener;
    private Context context;
    private AudioUtils audioUtils;
    private Handler audioHandler;
    private Runnable audioRunnable;
    private TextView tvTime;

    public DialogRecordAudio(@NonNull Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_record_audio, null);

        tvTime = view.findViewById(R.id.tv_dialog_time);
        view.findViewById(R.id.img_audio).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The start branch runs only while count is 0 and no timer is pending; any
                    // other press takes the stop branch.
                    if (count == 0 && audioRunnable == null) {
                        count = 0;
                        audioUtils = new AudioUtils(context);
                        audioUtils.startRecording();
                        tvTime.setText("00:00");
                        tvTime.setTextColor(Color.GREEN);
                        startTimer();
                    } else {
                        audioHandler.removeCallbacks(audioRunnable);
                        audioRunnable = null;
                        audioUtils.stopRecording();
                    }
                }

                // Returning true consumes the touch, so the view does no other handling of it.
                return true;
            }
        });

        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (audioRunnable != null) {
                    audioHandler.removeCallbacks(audioRunnable);
                    audioRunnable = null;
                    audioUtils.stopRecording();
                }
                dismiss();
            }
        });
        TextView tvSend = view.findViewById(R.id.tv_dialog_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one timer tick must have passed. The listener receives tvSend as its
                // view, and the dialog stays open.
                if (count > 0) {
                    if (audioRunnable != null)
                        audioHandler.removeCallbacks(audioRunnable);
                    audioRunnable = null;
                    audioUtils.stopRecording();
                    listener.onClick(tvSend);
                } else {
                    AlertUtils.showToast(context, R.string.alert_empty_audio);
                }
            }
        });
        setContentView(view);
    }

    /**
     * Handler() binds to the calling thread's looper, here the UI thread running the touch
     * handler, so run may update tvTime. Each tick adds one to count and reposts itself after 1000
     * ms. At count 10 it shows "00:10", clears the runnable and stops recording. Example: the
     * third tick shows "00:03".
     */
    private void startTimer() {
        audioHandler = new Handler();
        audioRunnable = new Runnable() {
            @Override
            public void run() {
                count++;
                if (count < 10) {
                    tvTime.setText("00:0" + count);
                    // Reposting only while audioRunnable is set means that clearing it from a stop
                    // path also ends the chain.
                    if (audioRunnable != null)
                        audioHandler.postDelayed(audioRunnable, 1000);
                } else {
                    tvTime.setText("00:" + count);
                    audioRunnable = null;
                    audioUtils.stopRecording();
                }
            }
        };
        audioHandler.postDelayed(audioRunnable, 1000);
    }

}
