package com.welrolor.securedcomm.model;

/**
 * One typed value of a request list, for example type "pkAccount" with the account number.
 */
public class ValueTypeModel {

    private String value;
    private String type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
