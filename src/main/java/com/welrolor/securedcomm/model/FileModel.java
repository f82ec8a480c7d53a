/*
 * Holds one file or folder record as plain fields with getters and setters, plus a transient
 * styled-text slot for display. The no-argument constructor sets every String field to "" and
 * every int to 0, except sharedUserPk, which is -1. The long constructor copies its arguments, and
 * the Parcel constructor rebuilds a record from values read in a fixed order. Some accessor pairs
 * share one field: getFilePath and getFilepath both use filepath, and getMessageString and
 * getFileMessage both use fileMessage, so writing through either name changes both. setCheck is
 * the only setter with a rule: it ignores the call while fileId is not positive.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.text.Spannable;

import java.io.Serializable;

public class FileModel implements Serializable {
    private int fileId;
    private int pkAccount;
    private String fileName;
    private String fileType;
    private int mediaType;
    private int fileSize;
    private String createdTimeStamp;
    private String lastUpdateTimeStamp;
    private String fileIcon;
    private String fileUrl;
    private String fileThumbnal;
    private int isCreator;
    private String download;
    private String forward;
    /**
     * The long constructor overwrites this "" with whatever it is passed, null included.
     */
    private String filepath="";
    private int rootId;
    private String rootFilePath;
    /**
     * Only the default constructor, the Parcel constructor and setSpannableFilePath assign this
     * field, so after the long constructor it stays "".
     */
    private String spannableFilePath="";
    private int isFolder;
    private String fileMessage;
    private String expiryDate;
    private String uploaderName;
    /**
     * No constructor argument or parcel slot feeds this field, so it keeps "" until
     * setFileUrlLocal is called.
     */
    private String fileUrlLocal="";
    private int LinkedFileId;
    private int isShared;
    private int encryptionMode;
    private int updatedValue;
    private int folderShare;
    /**
     * None of the three constructors takes this from input, so every new record reports -1 until
     * setSharedUserPk is called.
     */
    private int sharedUserPk=-1;
    private int itemType;

    public int getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(int updatedValue) {
        this.updatedValue = updatedValue;
    }

    public int getIsShared() {
        return isShared;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public int getLinkedFileId() {
        return LinkedFileId;
    }

    /**
     * The field name starts with a capital letter, so this assignment needs no this-prefix; the
     * parameter differs only in case.
     */
    public void setLinkedFileId(int linkedFileId) {
        LinkedFileId = linkedFileId;
    }

    public String getFileUrlLocal() {
        return fileUrlLocal;
    }

    public void setFileUrlLocal(String fileUrlLocal) {
        this.fileUrlLocal = fileUrlLocal;
    }

    /**
     * Transient, so Java serialization skips it and a deserialized copy has null here; no
     * constructor sets it either.
     */
    public transient Spannable spannableContent;
    /**
     * The default constructor leaves this false; only the long constructor and setCheck change it.
     */
    private boolean check;

    /**
     * The accessor is named EncryptedMode, but it reads and writes the encryptionMode field.
     */
    public int getEncryptedMode(){
        return encryptionMode;
    }
    public void setEncryptedMode(int encryptedMode){
        this.encryptionMode = encryptedMode;
    }
    /**
     * Text fields start as "" rather than null, so callers can read them from a fresh instance
     * without null checks. This constructor restates the initializers for filepath,
     * spannableFilePath, fileUrlLocal and sharedUserPk.
     */
    public FileModel() {
        fileId=0;
        pkAccount=0;
        fileName="";
        fileType="";
        mediaType=0;
        fileSize=0;
        createdTimeStamp="";
        lastUpdateTimeStamp="";
        fileIcon="";
        fileUrl="";


        fileThumbnal="";
        isCreator=0;
        download="";
        forward="";
        filepath="";
        rootId=0;
        rootFilePath="";
        spannableFilePath="";
        isFolder=0;
        fileMessage="";
        expiryDate="";
        uploaderName="";
        fileUrlLocal="";
        LinkedFileId=0;
        isShared=0;
        encryptionMode=0;
        updatedValue=0;
        folderShare=0;
        sharedUserPk=-1;
    }

    /**
     * Stores check directly, without the fileId > 0 guard that setCheck applies, so a record built
     * with fileId 0 can start checked. Fields not in the argument list (fileUrlLocal,
     * LinkedFileId, isShared, updatedValue, folderShare, sharedUserPk, itemType) keep their
     * initializer or Java default.
     */
    public FileModel(int fileId, int pkAccount, String fileName, String fileType, int mediaType, int fileSize, String createdTimeStamp, String lastUpdateTimeStamp,
                     String fileIcon, String fileUrl, boolean check, String fileThumbnal, int isCreator, String download, String forward,
                     String filepath,int rootId, String rootFilePath, int isFolder, String fileMessage,
                     String expiryDate, String uploaderName,int encryptionMode) {
        this.fileId = fileId;
        this.pkAccount = pkAccount;
        this.fileName = fileName;
        this.fileType = fileType;
        this.mediaType = mediaType;
        this.fileSize = fileSize;
        this.createdTimeStamp = createdTimeStamp;
        this.lastUpdateTimeStamp = lastUpdateTimeStamp;
        this.fileIcon = fileIcon;
        this.fileUrl = fileUrl;
        this.check = check;
        this.fileThumbnal = fileThumbnal;
        this.isCreator = isCreator;
        this.download = download;
        this.forward = forward;
        this.filepath = filepath;
        this.rootId = rootId;
        this.rootFilePath = rootFilePath;
        this.isFolder = isFolder;
        this.fileMessage = fileMessage;
        this.expiryDate = expiryDate;
        this.uploaderName = uploaderName;
        this.encryptionMode=encryptionMode;



    }
    /**
     * Parcel reads are positional: each readString or readInt takes the next slot. Whatever wrote
     * the parcel must therefore have written these 23 values with the same types in exactly this
     * order, or every later field shifts. isCreator, check, itemType, LinkedFileId, isShared,
     * updatedValue, folderShare, fileUrlLocal and sharedUserPk are not read here, so they keep
     * their initializers.
     */
    protected FileModel(Parcel in){
        fileIcon = in.readString();
        fileId=in.readInt();
        fileMessage=in.readString();
        fileName=in.readString();
        filepath=in.readString();
        fileSize=in.readInt();
        fileThumbnal=in.readString();
        fileType=in.readString();
        fileUrl=in.readString();
        pkAccount=in.readInt();
        uploaderName=in.readString();
        mediaType=in.readInt();
        createdTimeStamp=in.readString();
        lastUpdateTimeStamp=in.readString();
        download=in.readString();
        forward=in.readString();
        rootFilePath=in.readString();
        rootId=in.readInt();
        spannableFilePath=in.readString();
        isFolder=in.readInt();
        // uploaderName was already read above; this read consumes the next slot, and its value
        // replaces the earlier one.
        uploaderName=in.readString();
        expiryDate=in.readString();
        encryptionMode=in.readInt();


    }
    /**
     * No constructor assigns itemType, so it reads 0 until setItemType is called.
     */
    public int getItemType(){
        return itemType;
    }
    public void setItemType(int itemType){
        this.itemType=itemType;
    }


    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getPkAccount() {
        return pkAccount;
    }

    public void setPkAccount(int pkAccount) {
        this.pkAccount = pkAccount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(String createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public String getLastUpdateTimeStamp() {
        return lastUpdateTimeStamp;
    }

    public void setLastUpdateTimeStamp(String lastUpdateTimeStamp) {
        this.lastUpdateTimeStamp = lastUpdateTimeStamp;
    }

    public String getFileIcon() {
        return fileIcon;
    }

    public void setFileIcon(String fileIcon) {
        this.fileIcon = fileIcon;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }


    public boolean isCheck() {
        return check;
    }

    /**
     * The call only takes effect when fileId is positive. On a default-constructed record (fileId
     * 0), setCheck(true) leaves isCheck() false; after setFileId(7), the same call sets it. Assign
     * the id before the check state.
     */
    public void setCheck(boolean check) {
        if(fileId>0)
        {
            this.check = check;
        }
    }

    public String getFileThumbnal() {
        return fileThumbnal;
    }

    public void setFileThumbnal(String fileThumbnal) {
        this.fileThumbnal = fileThumbnal;
    }

    public int getIsCreator() {
        return isCreator;
    }

    public void setIsCreator(int isCreator) {
        this.isCreator = isCreator;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    /**
     * Reads the same filepath field as getFilepath.
     */
    public String getFilePath() {
        return filepath;
    }

    public void setFilePath(String filepath) {
        this.filepath = filepath;
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public String getRootFilePath() {
        return rootFilePath;
    }

    public void setRootFilePath(String rootFilePath) {
        this.rootFilePath = rootFilePath;
    }

    /**
     * Returns the stored int flag, not a boolean, despite the is-prefix.
     */
    public int isFolder() {
        return isFolder;
    }

    public void setFolder(int folder) {
        isFolder = folder;
    }

    /**
     * Reads the same fileMessage field as getFileMessage; setMessageString and setFileMessage also
     * write that one field.
     */
    public String getMessageString() {
        return fileMessage;
    }

    public void setMessageString(String messageString) {
        this.fileMessage = messageString;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public String getSpannableFilePath() {
        return spannableFilePath;
    }

    /**
     * Despite the parameter name, this writes spannableFilePath, not rootFilePath.
     */
    public void setSpannableFilePath(String spannableRootFilePath) {
        this.spannableFilePath = spannableRootFilePath;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileMessage() {
        return fileMessage;
    }

    public void setFileMessage(String fileMessage) {
        this.fileMessage = fileMessage;
    }

    /**
     * Null on a fresh or deserialized instance until setSpannableContent is called.
     */
    public Spannable getSpannableContent() {
        return spannableContent;
    }
    public void setSpannableContent(Spannable spannable) {
        this.spannableContent = spannable;
    }

    public int getFolderShare() {
        return folderShare;
    }

    public void setFolderShare(int folderShare) {
        this.folderShare = folderShare;
    }

    public int getSharedUserPk() {
        return sharedUserPk;
    }

    public void setSharedUserPk(int sharedUserPk) {
        this.sharedUserPk = sharedUserPk;
    }
}
