package com.welrolor.securedcomm.network.apicall;

import android.content.Context;

import java.util.Hashtable;

/**
 * Multipart upload of a profile or group photo, or of chat media, to the image upload URL. It is
 * UploadFile under its own listener type; the response body (or null on failure) goes to the
 * listener.
 */
public class UploadProfileImage extends UploadFile {

    public interface FileUploadListener extends UploadFile.FileUploadListener {
        void onComplete(String response);
    }

    public UploadProfileImage(Context context, String pkAccount, String url, String filePath, String fileTag,
                              Hashtable<String, String> multipartParams,
                              int mediaType, String isProfilePhoto,
                              FileUploadListener listener) {
        super(context, pkAccount, url, filePath, fileTag, multipartParams, mediaType, isProfilePhoto, listener);
    }
}
