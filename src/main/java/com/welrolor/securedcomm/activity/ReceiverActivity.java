/*
 * Shows an incoming-call screen over the lock screen, rings a looping tone through the speaker and
 * waits 45 seconds for the user to accept by audio or video or to reject. onCreate copies the call
 * details from the launch intent into static fields and marks the application's shared
 * CallStatusModel as an ongoing call. It then registers a connectivity receiver and a local push
 * receiver before starting the ringtone and the timeout. Accepting hands the session to
 * CallActivity, rejecting posts an accept/reject request, and the timeout posts a disconnect. A
 * lost network, a disconnect push or any phone-state callback simply finishes, and onStop releases
 * everything once the activity is finishing.
 */
package com.welrolor.securedcomm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureApp;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.CallStatusModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AcceptRejectApiCall;
import com.welrolor.securedcomm.network.apicall.CallDisconnectApiCall;
import com.welrolor.securedcomm.receiver.PhoneStateReceiver;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Utils;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiverActivity extends BaseActivity implements View.OnClickListener {
    private static final String RECEIVER_FILE_NAME = "iphonetone"; // raw resource name, without extension
    private static final String TAG = ">>>>>ReceiverActivity";
    private static final String SOUND_FILE_NAME = "tone";
    /**
     * These call details are static, so they outlive the instance; getDataFromBundle overwrites
     * them on each launch that carries extras, and the click, reject and disconnect paths read
     * them back.
     */
    private static ArrayList<Contact> contactArrayList;
    private static String sessionId;
    private static String apiKey;
    /**
     * Kept as a string flag where only "1" counts as a group call; it starts at "0" and
     * getDataFromBundle puts it back to "0" when the extra is missing.
     */
    private static String isGroupCall = "0";
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private CallStatusModel callStatusModel;
    private String callerPkAccount;

    private PhoneStateReceiver phoneStateReceiver;
    /**
     * Each of the four phone-state events closes the ringing screen in the same way, with no
     * request sent to the server.
     */
    PhoneStateReceiver.CallStateListener callStateListener = new PhoneStateReceiver.CallStateListener() {
        @Override
        public void onOutgoingCall() {
            Log.e(TAG, "onOutgoingCall");
            finish();
        }

        @Override
        public void onCallRinging() {
            Log.e(TAG, "onCallCall");
            finish();
        }

        @Override
        public void onCallPicked() {
            Log.e(TAG, "onCallPicked");
            finish();
        }

        @Override
        public void onCallRejected() {
            Log.e(TAG, "onCallRejected");
            finish();
        }
    };

    private NoNetworkReceiver noNetworkReceiver = null;
    /**
     * A Timer can schedule work only until it is cancelled, so this one serves a single timeout
     * per instance: onCreate schedules the task and stopTimer cancels it.
     */
    private Timer timer = new Timer();
    private boolean isSendPush = false;
    // Unanswered call times out: disconnect and close the screen
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            callDisconnect(false);
            finish();
        }
    };

    private boolean isVideoCall = false;
    private boolean isAccepted = false;
    private CallPushBroadcastReceiver callPushBroadcastReceiver = new CallPushBroadcastReceiver();

    /**
     * The bundle keys here must match the ones read in getDataFromBundle. FLAG_ACTIVITY_NEW_TASK
     * lets a caller that is not an activity, such as a service or receiver, start this screen.
     */
    public static Intent getStartIntent(Context context, String sessionId, String apiKey, ArrayList<Contact> contacts, String isGroupCall, String callerPkAccount) {
        Intent intent = new Intent(context, ReceiverActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("callSessionId", sessionId);
        bundle.putString("callApiKey", apiKey);
        bundle.putParcelableArrayList("Contacts", contacts);
        bundle.putString("isGroupCall", isGroupCall);
        bundle.putString("callerPk",callerPkAccount);

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private class NoNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is delivered on any connectivity change, including gaining a
            // network, so the screen closes only when no network is available.
            if (!Utils.isNetAvailable(ReceiverActivity.this)) {
                finish();
            }
        }
    }

    private class CallPushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callPushType = intent.getStringExtra("callPushType");
            // Push type "0" is only logged, "2" closes the screen, and any other value is ignored.
            if (callPushType.equals("0")) {
                Log.e(TAG, "===== Rejected =====");
            } else if (callPushType.equals("2")) {
                Log.e(TAG, "===== Disconnected =====");
                finish();
            }
        }
    }

    @Override
    void inItUi() {
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    void setListener() {
        try {
            findViewById(R.id.iv_audio_call_accept).setOnClickListener(this);
            findViewById(R.id.iv_video_call_accept).setOnClickListener(this);
            findViewById(R.id.iv_reject).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void setData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);

        // These window flags let the call screen wake the device, appear above the keyguard and
        // stay on while it rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getIntent().getExtras() != null) {
            getDataFromBundle(getIntent().getExtras());
        }

        try {
            // Any failure, for example a null contact list when the intent had no extras, is
            // caught inside so onCreate continues.
            getParticularContact();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SecureApp secureApp = (SecureApp) getApplicationContext();
            callStatusModel = secureApp.callStatusModel;
            // Resetting before filling in this call clears values left over from an earlier call
            // in the shared model.
            callStatusModel.resetCallStatusValues();
            callStatusModel.setOnGoingCall(true);
            callStatusModel.setSessionId(sessionId);
            // Any value other than "1", including the "0" default, marks a one-to-one call.
            callStatusModel.setGroupCall(isGroupCall.equals("1") ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            registerNetworkDisconnectReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            registerCallPushReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            phoneStateReceiver = new PhoneStateReceiver(callStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first contact is shown, even for a group call; the name and image come from the
        // parcelled list itself.
        if (contactArrayList != null && contactArrayList.size() > 0) {
            ((TextView) findViewById(R.id.tv_name)).setText(contactArrayList.get(0).getName());
            if (!TextUtils.isEmpty(contactArrayList.get(0).getImageURL())) {
                Picasso.get().load(contactArrayList.get(0).getImageURL()).into(((ImageView) findViewById(R.id.iv_profile_image)));
            }
        }

        RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.ripple);
        rippleBackground.startRippleAnimation();

        playLoop();
        // Passed in seconds; startTimer turns 45 into 45000 ms before the timeout task runs.
        startTimer(45);
    }


    private void registerNetworkDisconnectReceiver() {
        try {
            noNetworkReceiver = new NoNetworkReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(noNetworkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterNetworkDisconnectReceiver() {
        if (noNetworkReceiver != null) {
            unregisterReceiver(noNetworkReceiver);
            noNetworkReceiver = null;
        }
    }

    private void getDataFromBundle(Bundle bundle) {
        sessionId = bundle.getString("callSessionId");
        apiKey = bundle.getString("callApiKey");
        contactArrayList = bundle.getParcelableArrayList("Contacts");
        isGroupCall = bundle.getString("isGroupCall");
        // Defaulting here keeps the later isGroupCall.equals calls in onCreate and
        // getParticularContact from failing on null.
        if (isGroupCall == null) {
            isGroupCall = "0";
        }
        callerPkAccount = bundle.getString("callerPk");
    }

    @Override
    protected void onStop() {
        // Cleanup runs when the activity is finishing or is recreated for a configuration change
        // (the new instance rings again). A plain trip to the background keeps the ringtone,
        // timer and receivers running.
        if (isFinishing() || isChangingConfigurations()) {

            try {
                // After an accept the state belongs to CallActivity, which is already running.
                if (!isAccepted) {
                    callStatusModel.resetCallStatusValues();
                }
                callStatusModel = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                unRegisterNetworkDisconnectReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                stopSound();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                stopTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                unregisterCallPushReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                phoneStateReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Accepting passes call type 0 for audio or 2 for video to CallActivity. isAccepted is
            // set before finish because onStop reads it during teardown.
            case R.id.iv_audio_call_accept:
                isAccepted = true;
                startActivity(CallActivity.getStartReceiverIntent(this, 0, sessionId, apiKey, contactArrayList, callerPkAccount));
                finish();
                break;
            case R.id.iv_video_call_accept:
                isAccepted = true;
                startActivity(CallActivity.getStartReceiverIntent(this, 2, sessionId, apiKey, contactArrayList, callerPkAccount));
                finish();
                break;
            case R.id.iv_reject:
                // The reject request is sent with status "0" and the screen finishes at once,
                // without waiting for the server reply.
                acceptOrRejectVideoCall("0");
                finish();
                break;
        }
    }

    /**
     * Left empty so the back key cannot dismiss the call; the user must accept or reject, or wait
     * for the timeout.
     */
    @Override
    public void onBackPressed() {
    }

    private void playLoop() {
        try {
            mediaPlayer.setLooping(true);
            // The android.resource URI resolves the raw resource by name under this package, so
            // RECEIVER_FILE_NAME must match a file in res/raw.
            Uri notification = Uri.parse("android.resource://" + getPackageName() + "/raw/" + RECEIVER_FILE_NAME);

            mediaPlayer.setDataSource(this, notification);
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The tone is routed to the speakerphone so it is heard without the device at the ear.
            setSpeaker(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSpeaker(boolean isSpeaker) {
        audioManager.setSpeakerphoneOn(isSpeaker);
    }

    /**
     * The player is released but the field is not cleared, so this path relies on onStop running
     * its cleanup once per instance.
     */
    private void stopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer(int second) {
        // The delay is in milliseconds, so for example 45 seconds becomes 45 * 1000 = 45000.
        timer.schedule(timerTask, (second * 1000));
    }

    private void stopTimer() {
        if (timer != null) {
            // Cancelling discards the pending timeout if it has not yet run, so a screen closed by
            // accept or reject does not also send a disconnect.
            timer.cancel();
        }
    }

    private void getParticularContact() {
        try {

            if (contactArrayList.size() > 0) {
                // Looks up the stored record for the first contact's account, with the group flag,
                // to get a locally saved image URL for the caller.
                Contact contact = DbController.getInstance().getPartcular(this, contactArrayList.get(0).getPkAccountString(), isGroupCall.equals("1") ? true : false);
                if (contact != null) {
                    String imageUrl = contact.getImageURL();
                    Log.e(TAG, "ImageUrl:-" + imageUrl);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Utils.showCircularImage(this, imageUrl, (ImageView) findViewById(R.id.iv_profile_image));
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends nothing when checkInternet fails. The server reply code 2084 closes the screen; any
     * other code shows its message in a dialog whose action does nothing.
     */
    public void acceptOrRejectVideoCall(String requestStatus) {
        if (checkInternet()) {
            try {
                // The request carries this user's account id, the current static sessionId, the
                // status string and the isVideoCall flag.
                AcceptRejectApiCall apiCall = new AcceptRejectApiCall(UserPreference.getInstance(this).getPkAccountString(), sessionId, requestStatus, isVideoCall);
                HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        if (e == null) {
                            try {
                                ServerResponse apiResponse = (ServerResponse) apiCall.getResult();
                                if (apiResponse.getCode() == 2084) {
                                    finish();
                                } else
                                    DialogUtils.showSimpleDialog(ReceiverActivity.this, apiResponse.getMessage(), new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (e instanceof APIException) {

                            // API errors and other failures both end in a toast with the
                            // exception's message.
                            APIException apiException = (APIException) e;
                            AlertUtils.showToast(ReceiverActivity.this, apiException.getMessage());
                        } else {
                            AlertUtils.showToast(ReceiverActivity.this, e.getMessage());
                        }
                    }
                }, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerCallPushReceiver() {
        // Only local broadcasts sent with this exact action string reach
        // CallPushBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(callPushBroadcastReceiver, new IntentFilter("com.callrejectdisconnect"));
    }

    private void unregisterCallPushReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callPushBroadcastReceiver);
    }

    private void callDisconnect(boolean isMissedCall) {

        // Without a session id there is no call to end on the server, so nothing is sent.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (checkInternet()) {
            try {
                // The final argument is passed as false; isMissedCall comes from the caller, which
                // is false from the timeout task.
                CallDisconnectApiCall apiCall = new CallDisconnectApiCall(UserPreference.getInstance(this).getPkAccountString(), sessionId, isMissedCall, isSendPush, isVideoCall, false);
                HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        if (e == null) {
                            BaseModel apiResponse = (BaseModel) apiCall.getResult();
                            // Code 2083 means the server ended the call and is only logged. Any
                            // other code shows the server message, or the invalid-response string
                            // when that message is empty.
                            if (apiResponse.getCode() == 2083) {
                                Log.e(TAG, "Call Disconnected Successfully");
                            } else
                                AlertUtils.showToast(ReceiverActivity.this, !TextUtils.isEmpty(apiResponse.getMessage()) ? apiResponse.getMessage() : getString(R.string.alert_invalid_response));
                        } else {
                            // Transport or API failures use the same fallback: the exception
                            // message if present, otherwise the invalid-response string.
                            AlertUtils.showToast(ReceiverActivity.this, !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : getString(R.string.alert_invalid_response));
                        }
                    }
                }, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
