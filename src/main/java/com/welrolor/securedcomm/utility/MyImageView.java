/*
 * ImageView that hides itself, instead of loading an image, when given a negative resource id, so
 * a negative value can mean no image.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {

   public MyImageView(Context context) {
       super(context);
   }

   public MyImageView(Context context, AttributeSet attrs) {
       super(context,attrs);
   }

   public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
       super(context, attrs, defStyleAttr);
   }

   @Override
   public void setImageResource(int resId) {
       // A negative id sets GONE without calling super, so the previous drawable stays set and a
       // later valid id does not make the view visible again; callers must restore visibility
       // themselves.
       if(resId < 0){
           setVisibility(View.GONE);
       } else {
           super.setImageResource(resId);
       }
   }
}
