/*
 * Encrypts and decrypts files on disk with a password-derived key, writing each result under a
 * fixed encrypted or decrypted directory, using the input file's name. encryptFile and decryptFile
 * derive the key through getKey and record the input's file name in the static lastFileName. They
 * then work on a background thread and post progress plus one final complete, error or cancelled
 * callback through the given Handler. Mode 0 passes the path through untouched, mode 1 handles the
 * whole file as one string, and any other mode streams chunks separated by Constants.delimeter.
 * Because key, iv and lastFileName are static, every call shares and overwrites them.
 */
package com.welrolor.securedcomm.utility;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.interfacemodel.EncryptionInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

public class FileEncryptAndDecrypt {
    private static String TAG = "CHUNK ENCRYPT";
    /**
     * Set by getKey and read by every encrypt and decrypt path, so getKey must run before any
     * CryptLib call in this class.
     */
    private static String key;
    private static String iv;
    /**
     * Name of the file most recently processed; both output paths are a base directory plus this
     * name, and while it is empty they resolve to the bare directory.
     */
    private static String lastFileName = "";
    /**
     * Public DCIM directory with a trailing slash, computed once when the class loads; both
     * default output directories hang off it.
     */
    private static String BasePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
    private static String encryptBasePath = BasePath + "encryptedFiles/";
    // SecureApp points this at the app's private files, so no other app reads a decrypted file.
    public static String decryptBasePath = BasePath + "decryptedFiles/";

    /**
     * Fills the static key and iv; on any of the three caught exceptions it only prints the trace,
     * so key keeps whatever value it had before (null on first use).
     */
    public static void getKey(String password) {
        try {
            CryptLib.initCryptLib();
            // The key depends only on the password, so decryption reproduces the encryption key
            // from the same password.
            key = CryptLib.SHA256(password, 32);
            // The iv is one fixed literal for every file, so decryption needs nothing beyond the
            // password.
            iv = "c1d45a394fe7a339";
            Syso.print(TAG + " IV = " + iv);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns at once; the work runs on a new thread and results reach encryptionInterface only
     * through handler, so a null handler or interface means no callbacks at all.
     */
    public static void encryptFile(int encryptionMode, String selectedPath, String password, Handler handler, EncryptionInterface encryptionInterface) {
        final String finalEncryptedPath = selectedPath;
        // Mode 0 skips encryption: no directory or file is created, and the input path is reported
        // as both output and source.
        if (encryptionMode == 0) {
            if (handler != null && encryptionInterface != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        encryptionInterface.onEncryptionDecryptionComplete(finalEncryptedPath, finalEncryptedPath);
                    }
                });
            }
            return;
        }
        Syso.print("ENCRYPTION start");
        // The directory and key are prepared on the caller's thread before the worker starts, so
        // the worker always sees the key for this password.
        makeEncryptedDir();
        getKey(password);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;
                FileInputStream encryptedFileStrem = null;
                BufferedInputStream bufferedInputStream = null;
                FileOutputStream decryptedFileStream = null;
                try {
                    // Set before any output path is computed; getEncryptedPath, both here and in
                    // the finally block, depends on it.
                    lastFileName = Utils.getFileNameFromSelectedPath(finalEncryptedPath);
                    if (encryptionMode == 1) {
                        // Mode 1 loads the whole file into memory, Base64-encodes it and encrypts
                        // it as one string written with no delimiter; decryptFile's mode 1 reads
                        // it back the same way.
                        byte[] inputBuffer = encodeFileToBase64Binary(finalEncryptedPath);
                        String encrypedText = CryptLib.encrypt(new String(inputBuffer), key, iv);
                        byte[] byteArray = encrypedText.getBytes();
                        writeToEncryptedfileFromByteArray(byteArray);
                    } else {

                        final File file = new File(finalEncryptedPath);
                        // Used only as the divisor for the progress percentage.
                        final long fileSize = file.length();
                        encryptedFileStrem = new FileInputStream(file);

                        bufferedInputStream = new BufferedInputStream(encryptedFileStrem);

                        decryptedFileStream = new FileOutputStream(getEncryptedPath());
                        int len;
                        // Each read yields at most this many plain bytes, which become one
                        // encrypted segment.
                        byte[] inputBuffer = new byte[Constants.byteChunkSize];
                        long totalBytesRead = 0;
                        // each chunk is Base64-encoded, encrypted and terminated by the delimiter
                        while ((len = bufferedInputStream.read(inputBuffer)) != Constants.fileEndReached && !SecureActivityManager.cancelEncryption) {
                            totalBytesRead = totalBytesRead + len;
                            // The long multiply keeps large sizes from overflowing; for example a
                            // 2000-byte file after 500 bytes read gives 500 * 100 / 2000 = 25.
                            final int progress = (int) ((totalBytesRead * 100) / fileSize);
                            if (handler != null && encryptionInterface != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        encryptionInterface.onProgressUpdate(progress);
                                    }
                                });
                            }
                            Syso.print("inside encrypt");
                            Syso.print(TAG + " size chunk read " + inputBuffer.length + " " + len);
                            // Copying only len bytes means a short final read of, say, 300 bytes
                            // encodes those 300 bytes and not the zero-filled rest of the buffer.
                            byte[] bytesArray = encodeBytesToBase64(Arrays.copyOfRange(inputBuffer, 0, len));
                            // trim strips the newline that Base64.DEFAULT appends before the text
                            // is encrypted; the delimiter is added after encryption so decryption
                            // can split segments apart.
                            String encrypedText = CryptLib.encrypt(new String(bytesArray).trim(), key, iv) + Constants.delimeter;
                            Syso.print(TAG + " encrypted text " + encrypedText);
                            Syso.print(TAG + " size chunk enc is  " + encrypedText.getBytes().length);
                            decryptedFileStream.write(encrypedText.getBytes());
                            // A fresh buffer each pass, so no bytes from an earlier read carry
                            // over.
                            inputBuffer = new byte[Constants.byteChunkSize];
                        }

                    }

                } catch (Exception ex) {
                    // The message is kept for the callback in finally; any output already written
                    // stays on disk.
                    ex.printStackTrace();
                    errorMessage = ex.getMessage();
                } finally {
                    // Copied into a final local so the posted Runnable can capture it.
                    final String finalErrorMessage = errorMessage;
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    if (encryptedFileStrem != null) {
                        try {
                            encryptedFileStrem.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (decryptedFileStream != null) {
                        try {
                            decryptedFileStream.flush();
                            decryptedFileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    final String encryptedPath = getEncryptedPath();
                    if (handler != null && encryptionInterface != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Syso.print("ENCRYPTION end");
                                // Cancellation wins over an error, and the flag is read when the
                                // Runnable runs on the handler's thread, not when the worker
                                // finished.
                                if (SecureActivityManager.cancelEncryption) {
                                    encryptionInterface.onCancelled();
                                } else {
                                    if (finalErrorMessage != null) {
                                        encryptionInterface.onError(finalErrorMessage);
                                    } else {
                                        encryptionInterface.onEncryptionDecryptionComplete(encryptedPath, finalEncryptedPath);
                                    }
                                }

                            }
                        });

                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Base64.DEFAULT wraps long output into lines and ends it with a newline, which callers strip
     * with trim.
     */
    private static byte[] encodeBytesToBase64(byte[] byteArray) {
        return Base64.encode(byteArray, Base64.DEFAULT);
    }

    /**
     * Removes both output files for the current lastFileName, then clears it so the path getters
     * fall back to the bare directories.
     */
    public static void updateParamaters() {
        FileEncryptAndDecrypt.deleteFile(getEncryptedPath());
        FileEncryptAndDecrypt.deleteFile(getDecryptedPath());
        lastFileName = "";
    }

    /**
     * A missing file is a no-op; the delete result is ignored and any exception is printed, not
     * thrown.
     */
    public static void deleteFile(String selectedPath) {
        try {
            File file = new File(selectedPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Creates the directory and any parents; the mkdirs result is not checked, so a failure only
     * shows up when FileOutputStream later opens a path inside it.
     */
    private static void makeEncryptedDir() {
        try {
            File encyrptedPath = new File(encryptBasePath);
            if (!encyrptedPath.exists()) {
                encyrptedPath.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same as makeEncryptedDir for the decrypted directory; only the decrypt methods call it.
     */
    private static void makeDecryptedPath() {
        try {
            File decryptedPath = new File(decryptBasePath);
            if (!decryptedPath.exists()) {
                decryptedPath.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the file with one read call into an array sized by casting its length to int, then
     * Base64-encodes it; returns null when the file is missing or an IOException occurs.
     */
    private static byte[] encodeFileToBase64Binary(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        byte[] encoded = null;
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream fileInputStreamReader = new FileInputStream(file)) {
                fileInputStreamReader.read(bytes);
            }
            encoded = Base64.encode(bytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encoded;

    }

    /**
     * Reflects whichever call last set lastFileName, not necessarily the call that wants the path.
     */
    public static String getEncryptedPath() {
        return encryptBasePath + lastFileName;
    }

    public static String getDecryptedPath() {
        return decryptBasePath + lastFileName;
    }

    /**
     * Runs chunked decryption synchronously on the caller's thread; it ignores encryptionMode and
     * the cancel flag, and posts no progress or completion callback, only onError on failure.
     */
    public static void decryptFileTemp(int encryptionMode, String selectedPath, String password, Handler handler, EncryptionInterface encryptionInterface) {
        FileInputStream encryptedFileStrem = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream decryptedFileStream = null;

        Syso.print(TAG + " decrypt start now ");
        try {

            Syso.print(TAG + " decrypt start now");
            makeDecryptedPath();
            getKey(password);
            lastFileName = Utils.getFileNameFromSelectedPath(selectedPath);
            File file = new File(selectedPath);
            encryptedFileStrem = new FileInputStream(file);
            decryptedFileStream = new FileOutputStream(getDecryptedPath());
            bufferedInputStream = new BufferedInputStream(encryptedFileStrem);
            int len;


            byte[] inputBuffer = new byte[Constants.byteChunkSizedecrypt];
            // trailing segment of the previous read that was cut off before its delimiter
            String unConsumedString = "";
            // The loop stops when read returns Constants.fileEndReached.
            while ((len = bufferedInputStream.read(inputBuffer)) != Constants.fileEndReached) {
                String chunk = new String(Arrays.copyOfRange(inputBuffer, 0, len));
                Syso.print(TAG + " chunk to decrypt " + chunk);
                List<String> listStr = new ArrayList<>();
                // split treats the delimiter as a regular expression and drops trailing empty
                // strings. With delimiter D and leftover "cc", the chunk "cDddD" splits into [c,
                // dd]; the first entry becomes "ccc", an empty entry is appended, and both "ccc"
                // and "dd" are decrypted.
                String[] arrayStr = chunk.split(Constants.delimeter);
                if (arrayStr != null && arrayStr.length > 0) {
                    listStr.addAll(Arrays.asList(arrayStr));

                    String firstStr = unConsumedString + listStr.get(0);
                    listStr.remove(0);
                    listStr.add(0, firstStr);

                    // When the chunk's last character is '@', an empty entry is appended so the
                    // last split piece counts as complete and the carried-over remainder becomes
                    // empty.
                    if (chunk.lastIndexOf("@") == chunk.length() - 1) {
                        listStr.add("");
                    }
                    // The last entry is held back rather than decrypted and is prefixed to the
                    // next chunk's first piece, because a read can stop in the middle of a
                    // segment.
                    unConsumedString = listStr.get(listStr.size() - 1);
                } else {
                    // split returns an empty array when the chunk holds only delimiters; the
                    // leftover is then a complete segment, so it is decrypted now.
                    listStr.add(unConsumedString);
                    listStr.add("");
                    unConsumedString = "";
                }

                if (listStr.size() > 0) {
                    // The loop stops before the last entry, which is either empty or an unfinished
                    // segment.
                    for (int i = 0; i < listStr.size() - 1; i++) {
                        if (!TextUtils.isEmpty(listStr.get(i))) {
                            // Each segment is trimmed, decrypted back to Base64 text and decoded
                            // to the original plain bytes.
                            String decrypedText = CryptLib.decrypt(listStr.get(i).trim(), key, iv);
                            decryptedFileStream.write(Base64.decode(decrypedText.getBytes(), Base64.DEFAULT));
                        }
                    }

                }
                inputBuffer = new byte[Constants.byteChunkSizedecrypt];


            }
            Syso.print("ENCRYPTION SIZE DECRYPTED " + Utils.getSize(""));
        } catch (Exception ex) {
            Syso.print("ENCRYPTION " + ex.getMessage());
            ex.printStackTrace();
            // The partial output file is removed only when the output stream had been opened.
            if (decryptedFileStream != null) {
                deleteFile(getDecryptedPath());
            }
            if (handler != null && encryptionInterface != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        encryptionInterface.onError(ex.getMessage());
                    }
                });
            }
        } finally {
            Syso.print(TAG + " decrypt end now ");
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (encryptedFileStrem != null) {
                try {
                    encryptedFileStrem.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (decryptedFileStream != null) {
                try {
                    decryptedFileStream.flush();
                    decryptedFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mode 0 calls onEncryptionDecryptionComplete directly on the calling thread, not through the
     * handler as encryptFile does.
     */
    public static void decryptFile(int encryptionMode, String selectedPath, final String password, Handler handler, EncryptionInterface encryptionInterface) {
        Syso.print(TAG + " decrypt start now ");
        final String finalEncryptedPath = selectedPath;
        if (encryptionMode == 0) {
            if (handler != null && encryptionInterface != null)
                encryptionInterface.onEncryptionDecryptionComplete(finalEncryptedPath, finalEncryptedPath);
            return;
        }


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;

                FileInputStream encryptedFileStrem = null;
                BufferedInputStream bufferedInputStream = null;
                FileOutputStream decryptedFileStream = null;

                try {

                    Syso.print(TAG + " decrypt start now");
                    makeDecryptedPath();
                    getKey(password);
                    // The encrypted file's name is reused, so the decrypted output gets the same
                    // name under the decrypted directory.
                    lastFileName = Utils.getFileNameFromSelectedPath(finalEncryptedPath);
                    if (encryptionMode == 1) {
                        // Mode 1 treats the whole file as one ciphertext string, decrypts it,
                        // decodes the Base64 and writes the result in one go.
                        byte[] encryptedInputBytes = getEncryptedBytes(finalEncryptedPath);
                        String descryptedText = CryptLib.decrypt(new String(encryptedInputBytes), key, iv);

                        byte[] decrypedDecodedByte = Base64.decode(descryptedText.getBytes(), Base64.DEFAULT);

                        writeToDecryptedfileFromByteArray(decrypedDecodedByte);

                    } else {
                        final File file = new File(finalEncryptedPath);
                        final long fileSize = file.length();

                        encryptedFileStrem = new FileInputStream(file);
                        decryptedFileStream = new FileOutputStream(getDecryptedPath());
                        bufferedInputStream = new BufferedInputStream(encryptedFileStrem);
                        int len;
                        long totalBytesRead = 0;
                        byte[] inputBuffer = new byte[Constants.byteChunkSizedecrypt];
                        // trailing segment of the previous read that was cut off before its delimiter
                        String unConsumedString = "";
                        while ((len = bufferedInputStream.read(inputBuffer)) != Constants.fileEndReached) {
                            // The flag is checked right after each read; clearing the leftover
                            // keeps the tail from being decrypted after the break.
                            if (SecureActivityManager.cancelEncryption) {
                                unConsumedString = "";
                                break;
                            }
                            totalBytesRead = totalBytesRead + len;
                            // Progress counts encrypted bytes read against the encrypted file's
                            // size.
                            final int progress = (int) ((totalBytesRead * 100) / fileSize);
                            if (handler != null && encryptionInterface != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        encryptionInterface.onProgressUpdate(progress);
                                    }
                                });

                            }
                            String chunk = new String(Arrays.copyOfRange(inputBuffer, 0, len));
                            Syso.print(TAG + " chunk to decrypt " + chunk);
                            List<String> listStr = new ArrayList<>();
                            String[] arrayStr = chunk.split(Constants.delimeter);
                            if (arrayStr != null && arrayStr.length > 0) {
                                listStr.addAll(Arrays.asList(arrayStr));

                                String firstStr = unConsumedString + listStr.get(0);
                                listStr.remove(0);
                                listStr.add(0, firstStr);

                                if (chunk.lastIndexOf("@") == chunk.length() - 1) {
                                    listStr.add("");
                                }
                                unConsumedString = listStr.get(listStr.size() - 1);
                            } else {
                                listStr.add(unConsumedString);
                                listStr.add("");
                                unConsumedString = "";
                            }

                            if (listStr.size() > 0) {
                                for (int i = 0; i < listStr.size() - 1; i++) {
                                    Syso.print(TAG + " dec happen");
                                    if (!TextUtils.isEmpty(listStr.get(i))) {
                                        String decrypedText = CryptLib.decrypt(listStr.get(i).trim(), key, iv);
                                        decryptedFileStream.write(Base64.decode(decrypedText.getBytes(), Base64.DEFAULT));
                                    }
                                }

                            }
                            inputBuffer = new byte[Constants.byteChunkSizedecrypt];
                        }

                        // Text left after the last delimiter is decrypted as a final segment,
                        // since no later chunk will complete it.
                        if (!TextUtils.isEmpty(unConsumedString)) {
                            String decrypedText = CryptLib.decrypt(unConsumedString.trim(), key, iv);
                            decryptedFileStream.write(Base64.decode(decrypedText.getBytes(), Base64.DEFAULT));

                        }
                        Syso.print("ENCRYPTION SIZE DECRYPTED " + Utils.getSize(""));
                    }
                } catch (Exception ex) {
                    Syso.print("ENCRYPTION " + ex.getMessage());
                    errorMessage = ex.getMessage();
                    ex.printStackTrace();
                } finally {
                    // Copied into a final local so the posted Runnable can capture it.
                    final String finalErrorMessage = errorMessage;

                    Syso.print(TAG + " decrypt end now ");
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    if (encryptedFileStrem != null) {
                        try {
                            encryptedFileStrem.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (decryptedFileStream != null) {
                        try {
                            decryptedFileStream.flush();
                            decryptedFileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    final String decryptedPath = getDecryptedPath();
                    if (handler != null && encryptionInterface != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // As in encryptFile, cancellation takes priority over an error,
                                // and the flag is read on the handler's thread.
                                if (SecureActivityManager.cancelEncryption) {
                                    encryptionInterface.onCancelled();
                                } else {
                                    if (finalErrorMessage != null) {
                                        encryptionInterface.onError(finalErrorMessage);
                                    } else {
                                        encryptionInterface.onEncryptionDecryptionComplete(decryptedPath, finalEncryptedPath);

                                    }
                                }

                            }
                        });

                    }

                }
            }
        });
        thread.start();

    }

    /**
     * Reads the whole file with one read call into an array of its length; returns null on any
     * exception.
     */
    private static byte[] getEncryptedBytes(String filePath) {
        try {
            File file = new File(filePath);

            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                fileInputStream.read(bytes);
            }

            return bytes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the string through a default-charset OutputStreamWriter to a fixed file in a DCIM
     * subfolder, replacing any earlier content; failures are only logged.
     */
    public static void writeToFile1(String data) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/YourFolder/");
        if (!path.exists()) { // If folder does not exist it will create a folder
            path.mkdirs();
        }
        File file = new File(path, "abc1.png");
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter yourFile = new OutputStreamWriter(fileOutputStream);
            yourFile.append(data);
            yourFile.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Replaces the contents of the current encrypted path; failures are rethrown as
     * RuntimeException, which encryptFile's worker catches and reports through onError.
     */
    public static void writeToEncryptedfileFromByteArray(byte[] buffer) {
        FileOutputStream decryptedFileStream = null;
        try {
            decryptedFileStream = new FileOutputStream(getEncryptedPath());
            decryptedFileStream.write(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (decryptedFileStream != null) {
                try {
                    decryptedFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the contents of the current decrypted path; used by decryptFile's mode 1, whose
     * worker catches the rethrown RuntimeException and reports it through onError.
     */
    public static void writeToDecryptedfileFromByteArray(byte[] buffer) {
        FileOutputStream decryptedFileStream = null;
        try {
            decryptedFileStream = new FileOutputStream(getDecryptedPath());
            decryptedFileStream.write(buffer);
            decryptedFileStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            if (decryptedFileStream != null) {
                try {
                    decryptedFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
