/*
 * Button that loads the regular font from the app's assets and applies it in each of its three
 * constructors.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
        initialise();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        initialise();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise();
    }
    /**
     * A new Typeface is created from the asset file on each construction, and
     * Typeface.createFromAsset throws if that asset is missing.
     */
    private void initialise() {

        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HELVETICAWORLD-REGULAR.TTF"));
    }

}
