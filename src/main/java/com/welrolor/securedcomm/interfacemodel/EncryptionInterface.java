/*
 * Progress, completion with output path and body, error and cancellation callbacks for an
 * encryption or decryption run.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface EncryptionInterface {

    void onProgressUpdate(int num);

    void onEncryptionDecryptionComplete(String outputFilePAth, String bodyEncrypted);

    void onError(String error);

    void onCancelled();

}
