package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): it renders nothing; its view
 * is a plain View.
 */
public class BaseVideoRenderer {

    private final View view;

    BaseVideoRenderer(Context context) {
        view = new View(context);
    }

    /** Nothing is drawn, so a style changes nothing. */
    public void setStyle(String key, String value) {
    }

    public View getView() {
        return view;
    }
}
