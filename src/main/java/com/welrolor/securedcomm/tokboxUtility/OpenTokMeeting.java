/*
 * Wraps one OpenTok meeting session in a process-wide singleton. Callers set a meeting context
 * (and optionally a chat context), then call sessionConnect and initialisePublisher, and call
 * publishStream once the session is up. The class registers itself as listener on the session, the
 * publisher and each subscriber, and turns SDK events into OpenTokCallbacks calls on the
 * registered contexts. Incoming streams are subscribed and stored in a participants map keyed by
 * stream, and removed when the stream drops. Signals are relayed to both contexts, and chat and
 * screen-sharing types get extra handling. onFinish or disconnectSession clears the session
 * reference, so a later sessionConnect builds a new session.
 */
package com.welrolor.securedcomm.tokboxUtility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.welrolor.securedcomm.activity.MeetingStartActivity;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.MeetingJoinedUsersModel;
import com.welrolor.securedcomm.model.MeetingMessageModel;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;

import java.util.HashMap;

/**
 * A single shared meeting controller with one session, one publisher and the latest subscriber. It
 * forwards events to mContext and, for signals, also to chatContext. Both contexts are cast to
 * OpenTokCallbacks, so each one set must implement it.
 */
public class OpenTokMeeting implements Session.SessionListener,
        Session.ConnectionListener,
        Session.ReconnectionListener,
        PublisherKit.PublisherListener,
        SubscriberKit.SubscriberListener,
        SubscriberKit.VideoListener,
        Session.ArchiveListener,
        Session.SignalListener {

    /**
     * Events a meeting screen receives. Any Context passed to setMeetingContext or
     * setMeetingChatContext is cast to this type when an event fires, so a context that does not
     * implement it makes that cast throw ClassCastException.
     */
    public interface OpenTokCallbacks {

        void onStreamCreated();

        void onScreenSharingOff();

        /**
         * type is 0 when the signal was KEY_SCREEN_SHARING_ON and 1 when it was
         * KEY_SCREEN_SHARING_ON_BY_APP.
         */
        void onScreenSharingOn(String message, int type);

        void onPresenterDisconnected();

        /**
         * Called for every signal with a non-null type, after any type-specific callback for the
         * same signal.
         */
        void onMessageReceived(String type, String text);

        void onStreamConnected();

        void onSessionConnected();

        void onSessionDisconnected();

        void onStreamDropped();

        void onVideoDisabled();

        void onVideoEnabled();

        void onStreamReceived();

        void onOpenTokError(String message);

        void onConnectionDestroyed();

        void onReconnecting();

        void onReconnected();

        /**
         * Called from initialisePublisher with the preview view while the publisher is being
         * created, before anything is published to the session.
         */
        void attachPublisherView(View publisherView);
    }

    /**
     * Created lazily by getInstance and never replaced, so all screens share one session,
     * publisher and participant map.
     */
    private static OpenTokMeeting openTokMeeting;

    private static String TAG = ">>>>OpenTok";

    /**
     * Used to build the session, publisher and subscribers, and receives most callbacks. onFinish
     * sets it to null, after which the null-guarded callbacks are skipped.
     */
    private Context mContext = null;

    /**
     * Receives only the signal-driven callbacks: screen sharing, presenter disconnect and
     * onMessageReceived.
     */
    private Context chatContext = null;

    /**
     * Starts at -1. The first received stream sets it to 1 (-1 + 2), each later stream adds 1,
     * each dropped stream subtracts 1, and reset puts it back to -1.
     */
    private int streamCount = -1;

    /**
     * At most one local publisher. It is created by initialisePublisher and destroyed and nulled
     * by onFinish, onDisconnected and disconnectSession.
     */
    private Publisher mPublisher;

    /**
     * While this is non-null, sessionConnect does nothing. Every teardown path sets it back to
     * null so that a new connect can happen.
     */
    private Session mSession;

    /**
     * Holds only the subscriber of the most recently received stream. Earlier subscribers stay
     * reachable through the participants map.
     */
    private Subscriber mSubscriber;

    /**
     * Set by publishStream and cleared by unPublishStream and the teardown paths. The audio and
     * video toggles use it to publish lazily on first use.
     */
    private boolean isPublishingStarted = false;

    /**
     * Keyed by the Stream object from the SDK, so onStreamDropped finds an entry only if the
     * dropped stream equals the received one under Stream's equals and hashCode.
     */
    private HashMap<Stream, MeetingJoinedUsersModel> participants = new HashMap<>();


    /**
     * Private so that instances come only from getInstance.
     */
    private OpenTokMeeting() {
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each create an
     * instance.
     */
    public static synchronized OpenTokMeeting getInstance() {
        if (openTokMeeting == null) {
            openTokMeeting = new OpenTokMeeting();
        }
        return openTokMeeting;
    }

    /**
     * Must be set before sessionConnect and initialisePublisher, because both build SDK objects
     * from it. initialisePublisher does nothing while it is null.
     */
    public void setMeetingContext(Context context) {
        mContext = context;
    }

    public void setMeetingChatContext(Context context) {
        chatContext = context;
    }

    /**
     * This method is used for flip the camera
     */
    public void flipCamera() {
        // Any exception from switching cameras is printed and swallowed. Without a publisher the
        // call has no effect.
        try {
            if (mPublisher != null) {
                mPublisher.cycleCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string until the publisher's stream exists, which is signalled by
     * onStreamCreated. onConnectionCreated relies on that empty result to skip signalling.
     */
    public String getPublisherStreamId() {

        if (mPublisher != null && mPublisher.getStream() != null) {
            Stream stream = mPublisher.getStream();
            return stream.getStreamId();
        }
        return "";
    }

    /**
     * If not yet publishing, this publishes first, so the first toggle both starts publishing and
     * flips video. It returns the new state: with video on it turns it off and returns false.
     * Without a publisher it returns false and changes nothing.
     */
    public boolean publisherVideoOnOff() {
        if (mPublisher != null) {
            if (!isPublishingStarted) {
                publishStream();
            }
            boolean isVideoOnOff = mPublisher.getPublishVideo();
            mPublisher.setPublishVideo(!isVideoOnOff);
            return !isVideoOnOff;
        }
        return false;
    }

    /**
     * Sets both flags to the given values rather than toggling them, and does not start
     * publishing.
     */
    public void publishVideoAudioOff(boolean isVideoOnOff, boolean isAudioOnOff) {
        if (mPublisher != null) {
            mPublisher.setPublishVideo(isVideoOnOff);
            mPublisher.setPublishAudio(isAudioOnOff);
        }
    }

    public boolean isPublishVideo() {
        return mPublisher != null && mPublisher.getPublishVideo();
    }

    /**
     * Works like publisherVideoOnOff but for audio: it publishes lazily, flips the audio flag and
     * returns the new value.
     */
    public boolean publishAudioOnOff() {
        if (mPublisher != null) {
            if (!isPublishingStarted) {
                publishStream();
            }
            boolean isAudioPublishing = mPublisher.getPublishAudio();
            mPublisher.setPublishAudio(!isAudioPublishing);
            return !isAudioPublishing;
        }
        return false;
    }

    /**
     * This method will connect video session on tokbox servers
     *
     * @param token     Access token of tokbox
     * @param sessionId Session id
     * @param apiKey    Application API key provided by tokbox
     */
    public synchronized void sessionConnect(String apiKey, String sessionId, String token) {
        try {
            // Only the first call after a teardown builds a session. Listeners are attached before
            // connect so that no early callback is missed. If an exception occurs, mSession is
            // reset to null so that the next call can try again.
            if (mSession == null) {
                mSession = new Session.Builder(mContext, apiKey, sessionId).build();
                mSession.setSessionListener(this);
                mSession.setConnectionListener(this);
                mSession.setSignalListener(this);
                mSession.setReconnectionListener(this);
                mSession.connect(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSession = null;
        }
    }

    /**
     * This method creates the publisher and starts its preview
     */
    public void initialisePublisher(boolean isPublishVideo, boolean isPublishAudio) {

        try {
            // Skipped when a publisher already exists, so a repeated call keeps the first
            // publisher's audio and video settings and does not attach the view again. The stored
            // "name" preference becomes the stream name, and capture is set to low resolution at 7
            // frames per second.
            if (mPublisher == null && mContext != null) {
                String name = UserPreference.getInstance(mContext.getApplicationContext()).getStringField("name");
                mPublisher = new Publisher.Builder(mContext).name(name).audioTrack(true).frameRate(Publisher.CameraCaptureFrameRate.FPS_7).resolution(Publisher.CameraCaptureResolution.LOW).videoTrack(true).build();
                mPublisher.setPublisherListener(this);
                mPublisher.setPublishVideo(isPublishVideo);
                mPublisher.setPublishAudio(isPublishAudio);
                mPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
                // Only the local preview starts here. Nothing reaches the session until
                // publishStream calls publish.
                mPublisher.startPreview();
                if (mContext != null) {
                    ((OpenTokCallbacks) mContext).attachPublisherView(mPublisher.getView());
                }

            }
        } catch (Exception e) {
            // A failure here is logged and swallowed. If it occurs before the builder returns,
            // mPublisher stays null and a later call can retry.
            Log.e(TAG, "===== Initialiser Publisher =====");
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.e(TAG, "===== Object is finalize()=======");
        super.finalize();
    }

    @Override
    public void onConnected(Session session) {
        // Connected to the session.
        Syso.print(TAG + "==== onConnected =====");

        // Only notifies the context. Publishing is left to the caller, for example through
        // publishStream once this callback fires.
        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onSessionConnected();
        }
    }

    public void publishStream() {
        // No effect unless both the publisher and the session exist. The flag is set only after
        // publish returns without throwing.
        try {
            if(mPublisher !=null && mSession !=null){
                mSession.publish(mPublisher);
                isPublishingStarted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unPublishStream()
    {
        // The publisher itself is kept, so publishStream can publish it again later.
        if(mPublisher!=null && mSession!=null)
        {
            mSession.unpublish(mPublisher);
            isPublishingStarted = false;
        }
    }

    public void stopPublisherRendering() {
        // Detaches only the listener, so publisher stream and error events stop reaching this
        // class. Publishing itself continues.
        if (mPublisher != null) {
            mPublisher.setPublisherListener(null);
        }
    }

    public void onFinish() {
        // Audio and video are switched off before destroy, then the subscriber is torn down and
        // the session disconnected. The participants map and streamCount are not touched;
        // resetMeetingJoinedParticipants and reset clear those.
        try {
            if (mPublisher != null) {
                mPublisher.setPublishAudio(false);
                mPublisher.setPublishVideo(false);
                mPublisher.destroy();
                mPublisher = null;
            }
            if (mSubscriber != null) {
                mSubscriber.setSubscribeToAudio(false);
                mSubscriber.setSubscribeToVideo(false);
                mSubscriber.destroy();
                mSubscriber = null;
            }
            if (mSession != null) {
                mSession.disconnect();
            }
            // Contexts are cleared after disconnect. If the SDK's onDisconnected arrives later,
            // its guarded callback is skipped.
            mContext = null;
            chatContext = null;
            mSession = null;
            isPublishingStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
            // If teardown throws partway, only the meeting context and the session are cleared, so
            // sessionConnect can still build a new session.
            mContext = null;
            mSession = null;
        }
    }

    @Override
    public void onDisconnected(Session session) {
        // Disconnected from the session.
        Log.e(TAG, "===== onDisconnected ======");
        // The context is notified first. The publisher is then destroyed and the session cleared,
        // so the next sessionConnect starts fresh. The subscriber is left as it is.
        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onSessionDisconnected();
        }
        if (mPublisher != null) {
            mPublisher.destroy();
        }
        mSession = null;
        mPublisher = null;
        isPublishingStarted = false;
    }

    private void logOpenTokError(OpentokError opentokError) {
        // Both the domain and the code are logged, but only the domain name is passed to
        // onOpenTokError.
        Log.e(TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(TAG, "Error Code: " + opentokError.getErrorCode().name());
        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onOpenTokError(opentokError.getErrorDomain().name());
        }
    }

    /******************** Session Listener Callbacks ******************/
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Each remote stream gets its own subscriber, which is subscribed, counted, recorded in
        // participants, and announced through onStreamReceived.
        Log.e(TAG, "=====onStreamReceived=======" + stream.getName());
        // When no meeting context is set, the stream is neither subscribed nor counted nor
        // recorded.
        if (mContext != null) {
            mSubscriber = new Subscriber.Builder(mContext, stream).build();
            mSubscriber.setVideoListener(this);
            mSubscriber.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
            mSubscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
            // The subscriber is built and tracked even without a session; only the subscribe call
            // is skipped.
            if (mSession != null) {
                mSession.subscribe(mSubscriber);
            }

            // The first stream moves the counter from -1 to 1, and a second stream moves it to 2.
            if (streamCount < 0) {
                streamCount += 2;
            } else {
                streamCount++;
            }
            String streamId = stream.getStreamId();
            // Streams with a null or empty id are still subscribed and counted, but are not added
            // to participants, so onStreamDropped cannot unsubscribe them.
            if (streamId != null && (!streamId.equalsIgnoreCase(""))) {
                System.out.println(streamId + " : Stream Received");
                MeetingJoinedUsersModel joinedUsersModel = parseParticipants(stream.getName());
                joinedUsersModel.setSubscriber(mSubscriber);
                participants.put(stream, joinedUsersModel);
            }
            Log.e("IDS ", streamId);
            ((OpenTokCallbacks) mContext).onStreamReceived();
        }
    }

    /**
     * The stream name is used as the display name, with account id 0, type 0 and an empty image
     * URL.
     */
    private MeetingJoinedUsersModel parseParticipants(String name) {
        int accountType = 0;
        int pkAccount = 0;
        MeetingJoinedUsersModel joinedUsersModel = new MeetingJoinedUsersModel();
        try {
            String profileImage = "";
            joinedUsersModel.setPkAccount(pkAccount);
            joinedUsersModel.setType(accountType);
            joinedUsersModel.setImageUrl(profileImage);
            joinedUsersModel.setName(name);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
        return joinedUsersModel;
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // The counter is decremented for every dropped stream, including ones that were never
        // recorded. Only recorded streams get unsubscribed and announced through onStreamDropped.
        Log.e(TAG, "====onStreamDropped===========");
        streamCount--;
        MeetingJoinedUsersModel joinedUsersModel = participants.get(stream);
        Subscriber subscriber = null;
        if (joinedUsersModel != null) {
            subscriber = joinedUsersModel.getSubscriber();
        }
        if (participants.containsKey(stream)) {
            participants.remove(stream);
        }
        try {
            // Without a recorded subscriber or a live session, nothing is unsubscribed and the
            // context is not notified.
            if (subscriber != null && mSession != null) {
                mSession.unsubscribe(subscriber);
                if (stream != null) {
                    ((OpenTokCallbacks) mContext).onStreamDropped();
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("Exception in onStreamDropped in  Call Activity Java " + exception.getMessage());
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // Session errors go through the same reporting path as publisher and subscriber errors.
        Log.e(TAG, "==== onError Session ======");
        Log.e(TAG, "Exception: " + opentokError.getErrorCode() + "===" + opentokError.getErrorDomain() + "===" + opentokError.getMessage());
        logOpenTokError(opentokError);
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        Log.e(TAG, "====onConnectionCreated===========");
        // When this device is screen sharing from the app and publishing video, each newly joined
        // connection is sent this device's stream id with KEY_SCREEN_SHARING_ON_BY_APP. Receivers
        // route that signal to onScreenSharingOn with type 1.
        if (isPublishVideo() && MeetingStartActivity.isScreenSharingMode && !getPublisherStreamId().isEmpty()) {
            session.sendSignal("KEY_SCREEN_SHARING_ON_BY_APP", getPublisherStreamId(), connection, true);
        }
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        // Only the notification happens here; participants is updated by onStreamDropped, not by
        // this callback.
        Log.e(TAG, "====onConnectionDestroyed===========");

        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onConnectionDestroyed();
        }
    }

    @Override
    public void onReconnecting(Session session) {
        // No teardown happens while reconnecting; the session, publisher and subscribers stay in
        // place.
        Log.e(TAG, "===== onReconnecting =====");
        ((OpenTokCallbacks) mContext).onReconnecting();
    }

    @Override
    public void onReconnected(Session session) {
        Log.e(TAG, "===== onReconnected =====");
        ((OpenTokCallbacks) mContext).onReconnected();
    }

    /************************** Publisher Listener Callbacks ********************/
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        // From this point getPublisherStreamId returns a non-empty id.
        Log.e(TAG, "===== onStreamCreated =====");
        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onStreamCreated();
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        // Only logged. The publisher references are released by the teardown methods.
        Log.e(TAG, "===== onStreamDestroyed =====");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.e(TAG, "===== onError PublisherKit =================");
        Log.e(TAG, "Error: " + opentokError.getErrorCode() + "===" + opentokError.getErrorDomain() + "===" + opentokError.getMessage());
        logOpenTokError(opentokError);
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Log.e(TAG, "====onVideoDataReceived=====");
    }

    /******************** Subscriber Listener Callbacks ************************/

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.e(TAG, "===== Subscriber onConnected ======");

    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.e(TAG, "===== Subscriber disConnected ======");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        // Subscriber errors are reported the same way as session and publisher errors.
        Log.e(TAG, "===== onError SubscriberKit =====");
        Log.e(TAG, "Exception: " + opentokError.getErrorCode() + "===" + opentokError.getErrorDomain() + "===" + opentokError.getMessage());
        logOpenTokError(opentokError);
    }

    /**************************
     * Disconnect the open tok session
     *******************/

    public void disconnectSession() {
        // Unpublishes and destroys the publisher only when a session exists, then disconnects.
        // Unlike onFinish, it keeps the contexts and the subscriber.
        if (mSession != null && mPublisher != null) {
            mSession.unpublish(mPublisher);
            mPublisher.destroy();
            mPublisher = null;
        }
        if (mSession != null) {
            mSession.disconnect();
        }
        mSession = null;
        isPublishingStarted = false;
    }

    /****************** SignalListeners ********************************/

    @Override
    public void onSignalReceived(Session session, String type, String text, Connection connection) {
        Log.e(TAG, "===== on SignalReceived ====== Type:- " + type + " Text " + text);
        // A switch on a null String throws NullPointerException, which is why null types return
        // before the switch.
        if (type == null) {
            return;
        }

        // Types not listed here, and KEY_MESSAGE, still reach onMessageReceived on both contexts
        // below.
        switch (type) {
            case "KEY_MESSAGE":
                // A payload that cannot be parsed yields null and is not stored.
                MeetingMessageModel meetingMessageModel = getMessageModelFromString(text);
                if (meetingMessageModel != null) {
                    MeetingStartActivity.addMeetingMessageModel(meetingMessageModel);
                }
                break;
            case "KEY_SCREEN_SHARING_ON":
                if (mContext != null) {
                    ((OpenTokCallbacks) mContext).onScreenSharingOn(text, 0);
                }
                if (chatContext != null) {
                    ((OpenTokCallbacks) chatContext).onScreenSharingOn(text, 0);
                }
                break;
            case "KEY_SCREEN_SHARING_ON_BY_APP":
                if (mContext != null) {
                    ((OpenTokCallbacks) mContext).onScreenSharingOn(text, 1);
                }
                if (chatContext != null) {
                    ((OpenTokCallbacks) chatContext).onScreenSharingOn(text, 1);
                }
                break;
            case "KEY_SCREEN_SHARING_OFF":
                if (mContext != null) {
                    ((OpenTokCallbacks) mContext).onScreenSharingOff();
                }
                if (chatContext != null) {
                    ((OpenTokCallbacks) chatContext).onScreenSharingOff();
                }
                break;
            case "KEY_PRESENTER_DISCONNECTED":
                if (mContext != null) {
                    ((OpenTokCallbacks) mContext).onPresenterDisconnected();
                }
                if (chatContext != null) {
                    ((OpenTokCallbacks) chatContext).onPresenterDisconnected();
                }
                break;
        }
        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onMessageReceived(type, text);
        }
        if (chatContext != null) {
            ((OpenTokCallbacks) chatContext).onMessageReceived(type, text);
        }
    }

    /**
     * Splits the payload on the separator, which String.split reads as a regex, into up to six
     * fields in this order: account, name, chat, timestamp, type and image. Missing fields take
     * defaults; for example "12", sep, "Ann", sep, "hi" gives account 12, name "Ann", chat "hi",
     * and empty timestamp and image.
     */
    private MeetingMessageModel getMessageModelFromString(String text) {
        try {
            MeetingMessageModel meetingMessageModel = new MeetingMessageModel();
            String token = "#1234321@#";
            String[] textArray = text.split(token);

            String pkAccount = textArray.length > 0 ? textArray[0] : "";
            String name = textArray.length > 1 ? textArray[1] : "Anonymous";
            String chat = textArray.length > 2 ? textArray[2] : "";
            String timeStamp = textArray.length > 3 ? textArray[3] : "";
            String type = textArray.length > 4 ? textArray[4] : "";
            String imageUrl = textArray.length > 5 ? textArray[5] : "";

            // A digit run too long for an int, such as "99999999999", makes parseInt throw. The
            // exception is caught below, so the whole message becomes null.
            if (TextUtils.isDigitsOnly(pkAccount)) {
                int fkAccount = Integer.parseInt(pkAccount);
                meetingMessageModel.setPkAccount(fkAccount);
                int accountId = UserPreference.getInstance(mContext).getPkAccount();
                // The message is marked as this user's own when the sender's account equals the
                // account stored in UserPreference.
                if (fkAccount == accountId) {
                    meetingMessageModel.setOwnChat(true);
                } else {
                    meetingMessageModel.setOwnChat(false);
                }
            }
            meetingMessageModel.setName(name);
            meetingMessageModel.setText(chat);
            meetingMessageModel.setTimeStamp(timeStamp);
            meetingMessageModel.setProfileImage(imageUrl);
            // The message type is set only when the field contains digits; otherwise the model
            // keeps its default type.
            if (TextUtils.isDigitsOnly(type)) {
                meetingMessageModel.setType(Integer.parseInt(type));
            }

            return meetingMessageModel;

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sendMessage(String title, String message, String chat) {
        // Joins the two parts with a single "#"; for example, message "a" with chat "b" sends
        // "a#b" under the given type.
        mSession.sendSignal(title, message + "#" + chat);
    }

    /**
     * This method sends a signal of the given type with the given text if a session exists
     */
    public void sendMessage(String title, String message) {
        // When there is no session, the signal is dropped without an error.
        if (mSession != null) {
            mSession.sendSignal(title, message);
        }
    }

    public HashMap<Stream, MeetingJoinedUsersModel> getMeetingJoinedParticipants() {
        // Returns the live map rather than a copy, so changes made by the caller affect this
        // class's state.
        return participants;
    }

    public void resetMeetingJoinedParticipants() {
        // Clears the map in place, so references obtained earlier see it empty. reset instead
        // swaps in a new map.
        participants.clear();
    }

    /**
     * SubscriberKit.VideoListener
     *
     * @param subscriberKit
     * @param s
     */
    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        // This fires for any subscriber, but the context is not told which stream's video stopped.
        // Exceptions from the callback are printed and swallowed.
        Log.e(TAG, "====onVideoDisabled=====");
        subscriberKit.getStream();

        try {
            if (mContext != null) {
                ((OpenTokCallbacks) mContext).onVideoDisabled();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("Exception in onStreamDropped in  Call Activity Java " + exception.getMessage());
        }
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        // Like onVideoDisabled, this notifies the context without saying which stream's video came
        // back.
        Log.e(TAG, "====onVideoEnabled=====");
        Stream stream = subscriberKit.getStream();
        Log.e("IDS ", stream.getStreamId());

        if (mContext != null) {
            ((OpenTokCallbacks) mContext).onVideoEnabled();
        }

    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Log.e(TAG, "====onVideoDisableWarning=====");
        // The toast goes to the meeting context whichever subscriber triggered the warning.
        AlertUtils.showToast(mContext, "Network is poor");
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Log.e(TAG, "====onVideoDisableWarningLifted=====");
        AlertUtils.showToast(mContext, "Network is good");
    }

    /**********************
     * Archive related methods
     **********************/
    @Override
    public void onArchiveStarted(Session session, String id, String name) {
        // Archive events are only logged.
        Log.e(TAG, "=== Archive Started ===== archiveId:-" + id + " archiveName" + name);
    }

    @Override
    public void onArchiveStopped(Session session, String id) {
        Log.e(TAG, "=== Archive Stopped =====");
    }

    public void muteUnmuteSession() {
        // Toggles audio without publishing first and without returning the new state, unlike
        // publishAudioOnOff. A publisher must already exist.
        mPublisher.setPublishAudio(!mPublisher.getPublishAudio());
    }

    public void publishVideoAudioOn() {

    }

    public void reset() {
        // Swaps in a new map, so a map obtained earlier from getMeetingJoinedParticipants keeps
        // its old entries. The counter returns to -1, so the next stream sets it to 1.
        participants = new HashMap<>();
        streamCount = -1;
    }
}
