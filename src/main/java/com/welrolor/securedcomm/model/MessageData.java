/*
 * Holds one chat message and its delivery and display state as a plain serializable bean: text,
 * identifiers, dates, flags and optional image data. All access goes through getter and setter
 * pairs with no checks, so any value, including null, is stored as given. Most String fields start
 * empty, while oppID, the local image path and the image bytes start null, so code that reads
 * those must allow for null.
 */
package com.welrolor.securedcomm.model;

import java.io.Serializable;

public class MessageData implements Serializable {
	/**
	 * Kept fixed so Java serialization still reads older serialized instances after compatible
	 * field changes; changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
    private boolean incoming = false;
    private String convoId = "";
    private String myID = "";
    private String msg = "";
    private String date = "";
    private String sendToServer = "";
    private String msgID = "";
    /**
     * This flag, like isRead, sendToServer and sendToServerOpp, is a String rather than a boolean
     * and starts empty; the class gives its values no meaning.
     */
    private String isError = "";
    private String isRead = "";
    private String sendToServerOpp = "";
    private String messageType = "";
    private String oppID;
    private String pathonsdcard;
    private boolean imageUploading = false;
    private long primaryId;
    private String myPin = "";
    private boolean isDate = false;
    private String oppPin = "";
    private String isReciver = "";
    /**
     * Stored and returned by reference, so a caller that changes the array after setImageByte or
     * getImageByte also changes this message's data.
     */
    private byte[] imageByte;
    private boolean isImageDownloadComplete = false;

    

    public boolean isImageDownloadComplete() {
		return isImageDownloadComplete;
	}

	public void setImageDownloadComplete(boolean isImageDownloadComplete) {
		this.isImageDownloadComplete = isImageDownloadComplete;
	}

	public boolean isDate() {
		return isDate;
	}

	/**
	 * Overloaded with setDate(String): this boolean form sets the isDate marker and the String
	 * form sets the date text, so the argument type decides which field changes.
	 */
	public void setDate(boolean isDate) {
		this.isDate = isDate;
	}

	public String getMyPin() {
		return myPin;
	}

	public void setMyPin(String myPin) {
		this.myPin = myPin;
	}

	public String getOppPin() {
		return oppPin;
	}

	public void setOppPin(String oppPin) {
		this.oppPin = oppPin;
	}

	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	public long getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(long primaryId) {
		this.primaryId = primaryId;
	}

	public String getIsReciver() {
		return isReciver;
	}

	public void setIsReciver(String isReciver) {
		this.isReciver = isReciver;
	}

	public boolean isImageUploading() {
		return imageUploading;
	}

	public void setImageUploading(boolean imageUploading) {
		this.imageUploading = imageUploading;
	}

	public String getSendToServerOpp() {
		return sendToServerOpp;
	}

	public void setSendToServerOpp(String sendToServerOpp) {
		this.sendToServerOpp = sendToServerOpp;
	}

	public String getIsError() {
		return isError;
	}

	public void setIsError(String isError) {
		this.isError = isError;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public String getOppID() {
		return oppID;
	}

	public void setOppID(String oppID) {
		this.oppID = oppID;
	}

	public String getConvoId() {
		return convoId;
	}

	public void setConvoId(String convoId) {
		this.convoId = convoId;
	}

	public String getMyID() {
		return myID;
	}

	public void setMyID(String myID) {
		this.myID = myID;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSendToServer() {
		return sendToServer;
	}

	public void setSendToServer(String sendToServer) {
		this.sendToServer = sendToServer;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * This pair is the only access to the pathonsdcard field.
	 */
	public void setLocalImagePath(String pathonsdcard) {
		this.pathonsdcard = pathonsdcard;
	}
	public String getLocalImagePath(){
		return pathonsdcard;
	}


}
