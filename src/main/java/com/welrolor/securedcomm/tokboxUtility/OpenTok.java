/*
 * Wraps one OpenTok video session for a call: it connects a session, builds and publishes a single
 * local camera publisher, and creates a subscriber for each remote stream. Each SDK event is
 * passed on to the Context given to the constructor, which is cast to the nested OpenTokCallbacks
 * interface, so that Context has to implement it. Remote streams are tracked in maps keyed by
 * Stream, with a second map holding only the streams whose video is currently shown. Publisher
 * stream names pack the account key, display name and profile image, so each client can recognise
 * and skip its own stream. onFinish or disconnectSession tear the session down; after that,
 * sessionConnect can build a new session.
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
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class OpenTok implements Session.SessionListener, Session.ConnectionListener, Session.ReconnectionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, SubscriberKit.VideoListener, Session.ArchiveListener, Session.SignalListener {
    private static final int TIME_WINDOW = 3;
    private static final int TIME_VIDEO_TEST = 15;
    private static final int TEST_DURATION = 20;
    /**
     * Log tag shared by the lifecycle and error messages below.
     */
    private static String TAG = ">>>>OpenTok";
    private Subscriber mSubscriber;
    private Session mSession;
    private Publisher mPublisher;
    /**
     * Receives every host callback through a cast to OpenTokCallbacks. onFinish sets it to null,
     * and from then on the callbacks guarded by a null check are skipped.
     */
    private Context mContext = null;
    private OpenTok sOpenTok = null;
    private String strSession;
    private String strToken;
    /**
     * Counts remote streams. It starts at -1, and the first received stream moves it to 1 (-1 +
     * 2); later ones add 1 and dropped ones subtract 1. For example, -1, then 1, then 2, then a
     * drop gives 1. reset puts it back to -1.
     */
    public int streamCount = -1;

    /**
     * Holds only the Context; nothing connects until sessionConnect is called.
     */
    public OpenTok(Context context) {
        mContext = context;
    }


    /**
     * Every subscriber created for a stream with a non-empty id; entries leave the set when
     * onStreamDropped unsubscribes them.
     */
    private HashSet<Subscriber> mSubscribers = new HashSet<>();
    //Fetch streams against corresponding subscriber object
    public HashMap<Stream, Subscriber> mSubscriberStream = new HashMap<>();
    /**
     * Subset of mSubscriberStream for streams whose video is on. Entries are added on receipt or
     * in onVideoEnabled, and removed when video is disabled or the stream drops.
     */
    public HashMap<Stream, Subscriber> mSubscriberStreamVideo = new HashMap<>();


    /**
     * Does nothing before a publisher exists; errors from the camera switch are logged and
     * swallowed.
     */
    public void flipCamera() {
        try {
            if (mPublisher != null)
                mPublisher.cycleCamera();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips whatever video state the publisher currently has, so two calls restore the original
     * state.
     */
    public void toggleAudioVideo() {
        if (mPublisher != null)
            mPublisher.setPublishVideo(!mPublisher.getPublishVideo());
    }

    /**
     * This method is used for starting openTok session.
     * On sessionConnect  onStreamReceived() method is getting called for receiver we can attach his subscriber
     * view and can listen to his stream.
     *
     * @param apiKey sessionAPIKey
     * @param strSession sessionId
     * @param strToken   session token
     */
    public synchronized void sessionConnect(String apiKey, String strSession, String strToken) {
        try {
            // A session is built only when none exists, so a repeat call during a live session is
            // ignored; disconnectSession, onFinish and onDisconnected set mSession to null so that
            // a later call can reconnect.
            if (mSession == null) {
                mSession = new Session.Builder(mContext, apiKey, strSession).build();
                // Listeners are registered before connect so that onConnected and early stream
                // events reach this object.
                mSession.setSessionListener(this);
                mSession.setConnectionListener(this);
                mSession.setSignalListener(this);
                mSession.setReconnectionListener(this);
                mSession.connect(strToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the half-built session lets the next call try again instead of being
            // blocked by the null check.
            mSession = null;
        }
    }

    /**
     * initialise Publisher
     */

    public void initialisePublisher(boolean videoTrack, boolean audioTrack) {
        try {
            // Builds the publisher only once; onFinish, onDisconnected and disconnectSession set
            // it to null so that a new one can be built.
            if (mPublisher == null && mContext != null) {
                // Joins the account key, display name and profile image with the "#123321@#"
                // separator. onStreamReceived splits on the same separator and reads field 0 to
                // spot its own stream.
                String strName = UserPreference.getInstance(mContext.getApplicationContext()).getIntField("pkAccount") + "#123321@#" + UserPreference.getInstance(mContext.getApplicationContext()).getStringField("name") + "#123321@#" + UserPreference.getInstance(mContext.getApplicationContext()).getStringField("profileImage");
                // Both tracks are always created, at 7 fps and low resolution. The two boolean
                // arguments only decide, in the next two lines, whether each track is actually
                // sent.
                mPublisher = new Publisher.Builder(mContext).name(strName).audioTrack(true).frameRate(Publisher.CameraCaptureFrameRate.FPS_7).resolution(Publisher.CameraCaptureResolution.LOW).videoTrack(true).build();
                mPublisher.setPublisherListener(this);
                mPublisher.setPublishVideo(videoTrack);
                mPublisher.setPublishAudio(audioTrack);
                mPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
                // Starts the local preview before publishing, so the host can show the camera view
                // straight away.
                mPublisher.startPreview();

                // The cast fails with ClassCastException if the Context doesn't implement
                // OpenTokCallbacks; that exception is caught below and only logged.
                if (mContext != null) {
                    ((OpenTokCallbacks) mContext).attachPublisherView(mPublisher.getView());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "===== Initialiser Publisher =====");
            ex.printStackTrace();
        }
    }

    /**
     * Only logs when the object is finalized; no SDK resources are released here.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.e(TAG, "===== Object is finalize()=======");
        super.finalize();
    }

    /**
     * Session Listener Callbacks
     */
    @Override
    public void onConnected(Session session) {
        Syso.print(TAG + "==== onConnected =====");
        // The host is told once the session is up, and it can then call publishStream.
        if (mContext != null)
            ((OpenTokCallbacks) mContext).onSessionConnected();

    }

    public void publishStream() {
        try {
            // Publishing needs both the session and the publisher; if either is missing, nothing
            // happens.
            if (mPublisher != null && mSession != null)
                mSession.publish(mPublisher);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unPublishStream() {
        if (mPublisher != null && mSession != null)
            mSession.unpublish(mPublisher);
    }

    public void stopPublisherRendering() {
        // Only detaches this object as the publisher listener, so its stream and error callbacks
        // stop arriving here; the publisher itself keeps running.
        if (mPublisher != null) {
            mPublisher.setPublisherListener(null);
        }
    }

    public void onFinish() {
        try {
            // Audio and video are switched off before destroy so that no media goes out while the
            // publisher shuts down.
            if (mPublisher != null) {
                mPublisher.setPublishAudio(false); // Silence publisher audio
                mPublisher.setPublishVideo(false); // Set PublishVideo to false to stop publishing video
                mPublisher.destroy(); // Stop Publishing stream to session
                mPublisher = null;  // De-initialise the publisher
            }
            if (mSubscriber != null) {
                mSubscriber.setSubscribeToAudio(false);
                mSubscriber.setSubscribeToVideo(false);
                mSubscriber.destroy();
                mSubscriber = null;
            }
            if (mSession != null) {
                // Disconnect is requested before mContext and mSession are cleared; any
                // onDisconnected that follows then finds a null context and skips removeAllViews.
                mSession.disconnect();
            }
            mContext = null;
            mSession = null;
        } catch (Exception e) {
            e.printStackTrace();
            mContext = null;
            mSession = null;
        }
    }

    /**
     * Turns off audio and video on every subscriber in mSubscriberStream but leaves the map
     * entries in place.
     */
    private void muteSubscribers() {
        Collection<Subscriber> hashSet = mSubscriberStream.values();
        Subscriber subscriber;
        for (Iterator<Subscriber> it = hashSet.iterator(); it.hasNext(); ) {
            subscriber = it.next();
            subscriber.setSubscribeToAudio(false);
            subscriber.setSubscribeToVideo(false);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        Log.e(TAG, "===== onDisconnected ======");
        // Clears all views and then drops the session and publisher, so that sessionConnect and
        // initialisePublisher will build new ones.
        if (mContext != null)
            ((OpenTokCallbacks) mContext).removeAllViews();
        mSession = null;
        if (mPublisher != null)
            mPublisher.destroy();
        mPublisher = null;
    }

    /**
     * Logs the domain and code, but hands only the domain name to the host.
     */
    private void logOpenTokError(OpentokError opentokError) {
        Log.e(TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(TAG, "Error Code: " + opentokError.getErrorCode().name());
        if (mContext != null)
            ((OpenTokCallbacks) mContext).onOpenTokError(opentokError.getErrorDomain().name());

    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.e(TAG, "=====onStreamReceived=======" + stream.getName());
        try {
            String pkAccount = "";
            String strStreamName = stream.getName();
            // The regex split keeps the text before the first separator. For a name like
            // "42#123321@#Ann#123321@#pic" it yields "42"; a name without a separator is compared
            // whole.
            pkAccount = strStreamName.split("#123321@#")[0];
            // A stream whose account key matches the stored one is this device's own stream and is
            // not subscribed to.
            if (mContext != null && pkAccount.equals(UserPreference.getInstance(mContext).getPkAccountString())) {
                Syso.print("====== own stream received  .... so return from on streamReceived ......");
                return;

            }


        } catch (Exception ex) {
            // If the name check throws, for example on a null name, execution still falls through
            // and the stream is treated as remote.
            Log.e(TAG, "Ignoring own stream");
            ex.printStackTrace();
        }
        // Stops here after onFinish has cleared the context.
        if (mContext == null) return;
        // mSubscriber always points to the latest stream's subscriber; the maps below keep track
        // of each stream's own subscriber.
        mSubscriber = new Subscriber.Builder(mContext, stream).build();    // Create Subscriber for this Stream
        mSubscriber.setVideoListener(this);
        mSubscriber.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        mSubscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        if (mSession != null)
            mSession.subscribe(mSubscriber);    // Subscribe to session


        streamCount = (streamCount < 0) ? streamCount + 2 : streamCount + 1;
        String id = stream.getStreamId();
        // Only streams with a non-empty id are stored, so onStreamDropped and the video callbacks
        // can find them later. The view below is attached either way.
        if (id != null && !id.equalsIgnoreCase("")) {
            System.out.println(id + " : Stream Received");
            mSubscribers.add(mSubscriber);
            mSubscriberStream.put(stream, mSubscriber);
            if (stream.hasVideo()) {
                mSubscriberStreamVideo.put(stream, mSubscriber);
            }
        }
        Log.e("IDS ", id);


        ((OpenTokCallbacks) mContext).attachSubscriberView(stream, mSubscriber.getView());


    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.e(TAG, "====onStreamDropped===========");
        if (mContext != null)
            ((OpenTokCallbacks) mContext).onStreamDropped();
        streamCount--;


        Subscriber mSubscriberTemp;
        mSubscriberTemp = mSubscriberStream.get(stream);

        // The video entry is removed whether or not the stream has a subscriber.
        if (mSubscriberStreamVideo.containsKey(stream)) {
            mSubscriberStreamVideo.remove(stream);
        }
        if (mSubscriberTemp != null) {
            // Unsubscribing and removing the map entries happen only while the session exists;
            // otherwise the entries stay in place.
            if (mSession != null) {
                try {
                    mSession.unsubscribe(mSubscriberTemp);  // unsubscribe from the dropped stream

                    mSubscribers.remove(mSubscriberTemp); // Remove subscriber from set
                    mSubscriberStream.remove(stream); // Remove subscriber from hash map

                    ((OpenTokCallbacks) mContext).detachSubscriberView(stream);
                    // The host is asked to remove the contact only when the stream carries a name.
                    if (stream != null && !TextUtils.isEmpty(stream.getName())) {
                        ((OpenTokCallbacks) mContext).removeContactFromTheCall(stream);
                    }

                } catch (Exception w) {
                    w.printStackTrace();
                    System.out.println("Exception in onStreamDropped in  Call Activity Java " + w.getMessage());

                }
            }
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e(TAG, "==== onError Session ======");
        Log.e(TAG, "Exception: " + opentokError.getErrorCode() + "===" + opentokError.getErrorDomain() + "===" + opentokError.getMessage());
        logOpenTokError(opentokError);
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        Log.e(TAG, "====onConnectionCreated===========");
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        Log.e(TAG, "====onConnectionDestroyed===========");
        if (mContext != null)
            ((OpenTokCallbacks) mContext).onConnectionDestroyed();

    }

    /**
     * on reconnecting
     *
     * @param session the reconnecting session
     */

    @Override
    public void onReconnecting(Session session) {
        Log.e(TAG, "===== onReconnecting =====");
        ((OpenTokCallbacks) mContext).onReconnecting();
    }

    @Override
    public void onReconnected(Session session) {
        Log.e(TAG, "===== onReconnected =====");
        ((OpenTokCallbacks) mContext).onReconnected();
    }

    /**
     * PublisherListener Callbacks
     */

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.e(TAG, "===== onStreamCreated =====");
        if (mContext != null)
            ((OpenTokCallbacks) mContext).onStreamCreated();

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.e(TAG, "===== onStreamDestroyed =====");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.e(TAG, "===== onError PublisherKit =================");
        Log.e(TAG, "Error: " + opentokError.getErrorCode() + "===" + opentokError.getErrorDomain() + "===" + opentokError.getMessage());
        logOpenTokError(opentokError);
    }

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
        Log.e(TAG, "===== onError SubscriberKit =====");
        Log.e(TAG, "Exception: " + opentokError.getErrorCode() + "===" + opentokError.getErrorDomain() + "===" + opentokError.getMessage());
        logOpenTokError(opentokError);
    }

    /**
     * Unpublishes before destroying the publisher. Unlike onFinish, it keeps mContext and the
     * subscriber maps, so sessionConnect can be used again on this instance.
     */
    public void disconnectSession() {
        if (mSession != null && mPublisher != null) {
            mSession.unpublish(mPublisher);  // Unpublish Stream from session
            mPublisher.destroy(); // Stop Publishing stream to session
            mPublisher = null;  // De-initialise the publisher
        }
        if (mSession != null)
            mSession.disconnect();
        mSession = null;
    }

    @Override
    public void onSignalReceived(Session session, String s, String s1, Connection connection) {
        Log.e(TAG, "===== on SignalReceived ====== Type:- " + s + " Text " + s1);
        if (mContext != null)
            ((OpenTokCallbacks) mContext).onMessageReceived(s, s1);
    }

    /**
     * Appends "#" and the username to the text; for example, "hi" from "ann" is sent as "hi#ann".
     */
    public void sendMessage(String messageType, String messageText, String username) {
        if (mSession != null)
            mSession.sendSignal(messageType, messageText + "#" + username);
    }

    public void sendMessage(String messageType, String messageText) {
        if (mSession != null)
            mSession.sendSignal(messageType, messageText);
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Log.e(TAG, "====onVideoDataReceived=====");
    }

    @Override
    public void onVideoDisabled(SubscriberKit kit, String reason) {
        Log.e(TAG, "====onVideoDisabled=====");
        Stream stream = kit.getStream();

        Subscriber mSubscriberTemp;
        mSubscriberTemp = mSubscriberStream.get(stream);

        if (mSubscriberStreamVideo.containsKey(stream)) {
            mSubscriberStreamVideo.remove(stream);
        }
        if (mSubscriberTemp != null) {
            try {
                ((OpenTokCallbacks) mContext).detachSubscriberView(stream);
            } catch (Exception w) {
                w.printStackTrace();
                System.out.println("Exception in onStreamDropped in  Call Activity Java " + w.getMessage());

            }
        }

    }

    @Override
    public void onVideoEnabled(SubscriberKit kit, String reason) {
        Log.e(TAG, "====onVideoEnabled=====");
        Stream stream = kit.getStream();
        String id = stream.getStreamId();
        if (id != null && !id.equalsIgnoreCase("")) {
            System.out.println(id + " : Stream Received");

            if (stream.hasVideo()) {
                mSubscriberStreamVideo.put(stream, mSubscriberStream.get(stream));
            }
        }
        Log.e("IDS ", id);

        Subscriber mSubscriberTemp = mSubscriberStream.get(stream);
        if (mContext != null && mSubscriberTemp != null)
            ((OpenTokCallbacks) mContext).attachSubscriberView(stream, mSubscriberTemp.getView());
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Log.e(TAG, "====onVideoDisableWarning=====");
        AlertUtils.showToast(mContext, "Network is poor");
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Log.e(TAG, "====onVideoDisableWarningLifted=====");
        AlertUtils.showToast(mContext, "Network is good");
    }

    @Override
    public void onArchiveStarted(Session session, String s, String s1) {
        Log.e(TAG, "=== Archive Started ===== archiveId:-" + s + " archiveName" + s1);
    }

    @Override
    public void onArchiveStopped(Session session, String s) {
        Log.e(TAG, "=== Archive Stopped =====");
    }

    /**
     * Must be implemented by the Context passed to the constructor, which receives every event
     * this class forwards.
     */
    public interface OpenTokCallbacks {
        void onSessionConnected();

        void onConnectionDestroyed();

        void onReconnected();


        void onReconnecting();


        void attachSubscriberView(Stream stream, View view);

        void detachSubscriberView(Stream stream);

        void attachPublisherView(View view);

        void onStreamConnected();

        void onStreamCreated();

        void removeAllViews();

        void onStreamDropped();

        void onMessageReceived(String type, String message);

        void onOpenTokError(String errorDomain);

        void removeContactFromTheCall(Stream stream);
    }

    /**
     * Flips the publisher's current audio state; it does nothing without a publisher.
     */
    public void muteUnmuteSession() {
        if (mPublisher != null) {
            mPublisher.setPublishAudio(!mPublisher.getPublishAudio());
        }
    }

    /**
     * Replaces both stream maps and resets the counter. mSubscribers, mSubscriber and any existing
     * subscriptions or views are not touched.
     */
    public void reset() {
        mSubscriberStream = new HashMap<>();
        mSubscriberStreamVideo = new HashMap<>();
        streamCount = -1;
    }


}
