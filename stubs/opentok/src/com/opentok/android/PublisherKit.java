package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): a publisher that captures
 * nothing. It keeps its audio and video flags, which its stream reports.
 */
public class PublisherKit {

    final String name;
    private final BaseVideoRenderer renderer;
    private boolean publishAudio;
    private boolean publishVideo;
    PublisherListener publisherListener;
    Stream stream;

    PublisherKit(Context context, String name, boolean audioTrack, boolean videoTrack) {
        this.name = name;
        publishAudio = audioTrack;
        publishVideo = videoTrack;
        renderer = new BaseVideoRenderer(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    /** The stream while published, else null. */
    public Stream getStream() {
        return stream;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    public View getView() {
        return renderer.getView();
    }

    /** Nothing to release; a published stream ends with unpublish or disconnect. */
    public void destroy() {
    }

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }
}
