/*
 * Callback reporting whether a target was reachable as one boolean.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface ReachableInterface {

    void result(boolean isReachable);
}
