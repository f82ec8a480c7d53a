/*
 * Prints messages to standard output only while the static isDebug flag is true.
 */
package com.welrolor.securedcomm.utility;

public class Syso {

    public static boolean isDebug;

    public static void print(String message) {

        if (isDebug) {

            System.out.println(message);

        }

    }


}
