package com.opentok.android;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): it renders nothing; its view
 * is an empty SurfaceView, the kind of view the SDK hands out and the app casts to.
 */
public class BaseVideoRenderer {

    private final View view;

    BaseVideoRenderer(Context context) {
        view = new SurfaceView(context);
    }

    /** Nothing is drawn, so a style changes nothing. */
    public void setStyle(String key, String value) {
    }

    public View getView() {
        return view;
    }
}
