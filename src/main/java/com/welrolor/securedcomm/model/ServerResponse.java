package com.welrolor.securedcomm.model;

/**
 * A reply with one payload under "data". Parse it through a TypeToken so that Gson knows T.
 */
public class ServerResponse<T> extends BaseModel {

    private T data;
    private int disableBurn;
    private int disablePrivateGroup;

    public T getData() {
        return data;
    }

    public int getDisableBurn() {
        return disableBurn;
    }

    public int getDisablePrivateGroup() {
        return disablePrivateGroup;
    }
}
