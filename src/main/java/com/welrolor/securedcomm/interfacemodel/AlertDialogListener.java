/*
 * Callback for the positive or negative button choice of an alert dialog.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface AlertDialogListener {

    void onPositiveResponse();

    void onNegativeResponse();
}
