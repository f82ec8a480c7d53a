/*
 * Callback reporting which span was clicked by its position.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface SpanInterface {
    void onSpanClicked(int pos);
}
