/*
 * EditText that applies the regular font from the app's assets in every constructor, except when
 * rendered by a layout editor.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

   public MyEditText(Context context) {
       super(context);
       initialise();
   }

   public MyEditText(Context context, AttributeSet attrs) {
       super(context,attrs);
       initialise();
   }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise();
    }

    private void initialise() {

       // isInEditMode is true in layout previews, where the early return keeps the default
       // typeface and skips loading the asset.
       if(isInEditMode()) {

           return;

       }

        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HELVETICAWORLD-REGULAR.TTF"));

    }

}
