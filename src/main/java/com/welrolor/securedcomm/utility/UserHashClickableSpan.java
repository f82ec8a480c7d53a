/*
 * Clickable text span that passes a tap to an optional listener along with the span's stored name
 * and position, and draws its text without an underline. The colour is applied in updateDrawState
 * only when it differs from white, so a white span keeps the paint's existing link colour.
 */
package com.welrolor.securedcomm.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welrolor.securedcomm.interfacemodel.SpanClickListenerI;

public class UserHashClickableSpan extends ClickableSpan {

    private int color = Color.WHITE;

    private final String name;

    private final int pos;

    private final SpanClickListenerI listenerI;

    UserHashClickableSpan(int color, String name, int pos, SpanClickListenerI listenerI) {
        this.color = color;
        this.name = name;
        this.pos = pos;
        this.listenerI = listenerI;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        Syso.print("clicked" + name);
        if (listenerI != null) {
            listenerI.onClick(name, pos);
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {

        ds.setUnderlineText(false); // set to false to remove underline
        if (color != Color.WHITE) {
            ds.setColor(color);
        }
    }
}
