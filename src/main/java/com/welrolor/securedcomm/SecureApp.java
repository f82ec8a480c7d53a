package com.welrolor.securedcomm;

import android.app.Application;

import com.welrolor.securedcomm.model.CallStatusModel;
import com.welrolor.securedcomm.utility.FileEncryptAndDecrypt;

/**
 * The application object. It points the vault's decrypted files at the app's private files, and
 * it holds the state of the current call, which the push service and the call screens read
 * through getApplicationContext().
 */
public class SecureApp extends Application {

    public CallStatusModel callStatusModel;

    @Override
    public void onCreate() {
        super.onCreate();
        callStatusModel = CallStatusModel.getInstance();
        FileEncryptAndDecrypt.decryptBasePath = getFilesDir() + "/decryptedFiles/";
    }
}
