package com.welrolor.securedcomm.model;

import java.util.ArrayList;

/**
 * A reply with a list under "data", plus the server time stamp the next incremental request sends
 * back.
 */
public class ServerResponseList<T> extends BaseModel {

    private ArrayList<T> data;
    private String timeStamp;
    private int disableBurn;
    private int disablePrivateGroup;

    public ArrayList<T> getData() {
        return data;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getDisableBurn() {
        return disableBurn;
    }

    public int getDisablePrivateGroup() {
        return disablePrivateGroup;
    }
}
