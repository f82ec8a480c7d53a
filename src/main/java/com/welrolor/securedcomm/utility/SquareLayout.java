/*
 * Forces this frame and its children into a square whose side is the smaller of the sizes offered
 * by the parent.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec); // The parent size is contained in the MeasureSpec

        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);

        // Example: width 300 and height 500 give a 300×300 square. Width 300 with height 0, as an
        // unconstrained spec can report, would make the min 0, so the larger size, 300, is used
        // instead. Both sides are then passed to FrameLayout as EXACTLY.
        if (size == 0) size = Math.max(width, height);


        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }
}
