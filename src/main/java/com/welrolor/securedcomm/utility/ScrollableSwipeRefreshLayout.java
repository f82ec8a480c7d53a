/*
 * Lets the swipe-to-refresh gesture start only when the grid view with id gridview_secured is
 * already scrolled to its top.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;

public class ScrollableSwipeRefreshLayout extends SwipeRefreshLayout {
    public ScrollableSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Direction -1 asks whether the grid can scroll toward its top. True means the grid handles
     * the swipe instead of starting a refresh. A view with that id must exist under this layout,
     * or findViewById returns null.
     */
    @Override
    public boolean canChildScrollUp() {


        return
                findViewById(R.id.gridview_secured).canScrollVertically(-1);
    }


}
