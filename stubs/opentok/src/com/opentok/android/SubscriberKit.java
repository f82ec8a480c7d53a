/*
 * Keeps the stream, a renderer built from the context, the listeners and two subscribe flags, with
 * setStyle and getView passed to that renderer; no getter reads the flags back, and destroy has an
 * empty body.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): a subscriber that receives
 * nothing. It keeps its audio and video flags.
 */
public class SubscriberKit {

    private final Stream stream;
    private final BaseVideoRenderer renderer;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    SubscriberListener subscriberListener;
    private VideoListener videoListener;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        renderer = new BaseVideoRenderer(context);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    /** Kept only: no video arrives, so no video events are sent. */
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return renderer.getView();
    }

    public void destroy() {
    }

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }
}
