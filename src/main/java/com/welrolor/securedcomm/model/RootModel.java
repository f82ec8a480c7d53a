/*
 * Pairs a numeric root id with a name; the id is zero and the name null until set.
 */
package com.welrolor.securedcomm.model;

public class RootModel {
    private int rootID;
    private String rootName;

    public int getRootID() {
        return rootID;
    }

    public void setRootID(int rootID) {
        this.rootID = rootID;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }
}
