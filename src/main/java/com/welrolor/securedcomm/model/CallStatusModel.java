/*
 * Process-wide singleton that tracks the state of the current call: id, caller account, whether
 * this side placed the call, session, a status string, and ongoing and group flags. Callers share
 * one instance through getInstance and clear it with resetCallStatusValues between calls.
 */
package com.welrolor.securedcomm.model;

public class CallStatusModel {

    private static CallStatusModel mInstance = null;

    public boolean isGroupCall() {
        return isGroupCall;
    }

    public void setGroupCall(boolean groupCall) {
        isGroupCall = groupCall;
    }

    private String callId = "";
    private String callerPkAccount = "";
    private boolean isCaller = false;
    private String sessionId = "";
    private String callStatus = "";
    private boolean isOnGoingCall = false;
    private boolean isGroupCall = false;

    /**
     * Private, so instances come only from getInstance or whatever is passed to setmInstance.
     */
    private CallStatusModel() {
    }


    /**
     * Synchronized, so two threads calling at once still get one instance. The setters below are
     * not synchronized.
     */
    public static synchronized CallStatusModel getInstance() {
        if (mInstance == null) {
            mInstance = new CallStatusModel();
        }
        return mInstance;
    }

    /**
     * Restores every field to the same default it is declared with.
     */
    public void resetCallStatusValues() {
        callId = "";
        callerPkAccount = "";
        isCaller = false;
        sessionId = "";
        callStatus = "";
        isOnGoingCall = false;
        isGroupCall = false;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String situation) {
        this.callStatus = situation;
    }

    public boolean isOnGoingCall() {
        return isOnGoingCall;
    }

    public void setOnGoingCall(boolean onGoingCall) {
        isOnGoingCall = onGoingCall;
    }

    /**
     * Unlike getInstance, this never creates an instance and may return null.
     */
    public static CallStatusModel getmInstance() {
        return mInstance;
    }

    /**
     * Replaces the shared instance that getInstance hands out; passing null makes the next
     * getInstance call create a fresh one.
     */
    public static void setmInstance(CallStatusModel mInstance) {
        CallStatusModel.mInstance = mInstance;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallerPkAccount() {
        return callerPkAccount;
    }

    public void setCallerPkAccount(String callerIdAccount) {
        this.callerPkAccount = callerIdAccount;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public void setCaller(boolean caller) {
        isCaller = caller;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
