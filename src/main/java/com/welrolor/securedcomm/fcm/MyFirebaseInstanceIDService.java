/*
 * Declares a class that holds only a log tag string.
 */
package com.welrolor.securedcomm.fcm;

public class MyFirebaseInstanceIDService {

    private String TAG = "MyFirebaseInstanceIDService";

}
