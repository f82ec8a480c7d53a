/*
 * No-argument callback fired once a selection of days is made.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface DaysSelectCallback {
    void onDaysSelect();
}
