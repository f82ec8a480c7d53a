package com.opentok.android;

import android.content.Context;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): a camera publisher without a
 * camera. cycleCamera only switches the camera id between 0 and 1.
 */
public class Publisher extends PublisherKit {

    private int cameraId;

    Publisher(Context context, String name, boolean audioTrack, boolean videoTrack) {
        super(context, name, audioTrack, videoTrack);
    }

    public void cycleCamera() {
        cameraId = 1 - cameraId;
    }

    /** No camera, so no preview. */
    public void startPreview() {
    }

    public enum CameraCaptureFrameRate {
        FPS_30, FPS_15, FPS_7, FPS_1
    }

    public enum CameraCaptureResolution {
        LOW, MEDIUM, HIGH
    }

    /** Frame rate and resolution are accepted and ignored: nothing is captured. */
    public static class Builder {
        private final Context context;
        private String name;
        private boolean audioTrack = true;
        private boolean videoTrack = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder audioTrack(boolean audioTrack) {
            this.audioTrack = audioTrack;
            return this;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            return this;
        }

        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name, audioTrack, videoTrack);
        }
    }
}
