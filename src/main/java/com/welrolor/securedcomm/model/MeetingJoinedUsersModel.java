/*
 * Pairs a meeting participant's account number, display name, image URL and type with the OpenTok
 * Subscriber for their stream. All five are unchecked mutable fields.
 */
package com.welrolor.securedcomm.model;

import com.opentok.android.Subscriber;

/**
 * A participant whose stream is subscribed in the running meeting.
 */
public class MeetingJoinedUsersModel {

    private int pkAccount;
    private String name;
    private String imageUrl;
    private int type;
    /**
     * Holds the reference passed to setSubscriber. This class never creates, starts or releases
     * the Subscriber.
     */
    private Subscriber subscriber;

    public int getPkAccount() {
        return pkAccount;
    }

    public void setPkAccount(int pkAccount) {
        this.pkAccount = pkAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
}
