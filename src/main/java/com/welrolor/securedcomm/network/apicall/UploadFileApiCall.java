/*
 * Uploads one local file to a server as a multipart/form-data POST from a background AsyncTask,
 * optionally re-encoding an image as JPEG first. The constructor cleans up the file name;
 * onPreExecute takes a partial wake lock and shows a progress dialog; doInBackground streams the
 * request body and reads the reply. onPostExecute or onCancelled then releases the lock, closes
 * the dialog and hands the result to the FileUploadListener. Upload metadata travels as request
 * headers, while the Hashtable entries become form fields written before the file part. Helpers
 * also check whether a file has a video track, and Base64-encode, encrypt and write file data.
 */
package com.welrolor.securedcomm.network.apicall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.ImageUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.codec.binary.Base64;

/**
 * This class handles file upload API call.
 */
public class UploadFileApiCall extends AsyncTask<Void, Integer, String> implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Receives the result on the main thread: the server's response body, an empty string when
     * image preparation fails or memory runs out, or null after cancellation, a missing file or an
     * I/O error.
     */
    public interface FileUploadListener {

        void onComplete(String response);
    }

    /**
     * Read buffer size for copying file or image bytes into the request, 10 KiB per read.
     */
    public static final int BUFFER_SIZE = 1024 * 10;
    private static final String twoHyphens = "--";
    /**
     * The server splits the body on this marker, so it must not occur inside any part's bytes.
     */
    private static final String boundary = "unique-consistent-string";
    private static final String lineEnd = "\r\n";

    private final String TAG = UploadFileApiCall.class.getSimpleName();

    private Context mContext;
    /**
     * Replaced by the constructor argument, which may be null; in that case no extra form fields
     * are written.
     */
    private Hashtable<String, String> mMultipartParams = new Hashtable<>();

    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mDialog;
    private FileUploadListener mListener;
    private String mUrl;
    private String mPkAccount;
    private String filePath;
    private String fileNameWithoutExtension;
    private String fileExtension;
    private String fileName;
    private String fileTag;
    private String selectedPath;
    /**
     * A value of 1 selects the image path, which re-encodes the file as JPEG before sending.
     */
    private int mediaType;
    private int existingFileId;
    private int rootId;


    private String rootFilePath;
    private int encryptionMode;

    /**
     * Stores the upload settings, then turns the base name into one usable as a server file name.
     * Trailing dots are removed, unsupported characters become underscores and reserved device
     * names get a suffix. For example, "my photo.." becomes "my_photo". Any exception, such as a
     * null name, leaves the fields exactly as passed.
     */
    public UploadFileApiCall(Context ctx, String pkAccount, String url, String fileTag, Hashtable<String, String> params
            , String selectedPath, String fileName, String fileNameWithoutExtension, String fileExtension
            , int mediaType, int existingFileId, int rootId, String fileLocation, String rootFilePath, int encryptionMode, FileUploadListener listener) {

        mContext = ctx;
        mMultipartParams = params;
        mUrl = url;
        this.filePath = fileLocation;
        this.fileTag = fileTag;
        mPkAccount = pkAccount;
        mListener = listener;
        this.mediaType = mediaType;
        this.fileNameWithoutExtension = fileNameWithoutExtension;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.selectedPath = selectedPath;
        this.existingFileId = existingFileId;
        this.rootId = rootId;
        this.rootFilePath = rootFilePath;
        this.encryptionMode = encryptionMode;

        try {

            // A lone dot would be stripped to an empty name by the loop below, so it becomes an
            // underscore first.
            if (fileNameWithoutExtension.equals(".")) {
                this.fileNameWithoutExtension = "_";
            }

            // strip trailing dots from the name
            while (this.fileNameWithoutExtension.endsWith(".")) {
                this.fileNameWithoutExtension = this.fileNameWithoutExtension.substring(0, this.fileNameWithoutExtension.length() - 1);
            }
            if (this.fileNameWithoutExtension.endsWith(".")) {
                this.fileNameWithoutExtension = this.fileNameWithoutExtension.substring(0, this.fileNameWithoutExtension.length() - 1);
            }
            // Each run of characters other than letters, digits, dot, underscore and hyphen
            // collapses into one underscore; for example, "my photo (1)" becomes "my_photo_1_".
            this.fileNameWithoutExtension = this.fileNameWithoutExtension.replaceAll("[^a-zA-Z0-9._-]+", "_");
            // reserved device names get a suffix
            if (this.fileNameWithoutExtension.equalsIgnoreCase("CON")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("PRN")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("AUX")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("NUL")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM1")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM2")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM3")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM4")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM5")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM6")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM7")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM8")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("COM9")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT1")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT2")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT3")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT4")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT5")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT6")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT7")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT8")
                    || this.fileNameWithoutExtension.equalsIgnoreCase("LPT9")) {
                // The comparison ignores case and runs after sanitizing, so "aux" becomes "aux_".
                this.fileNameWithoutExtension = this.fileNameWithoutExtension + "_";
            }
            // The fileName argument is overwritten here, so on success the multipart filename is
            // the cleaned base name followed by the unchanged extension.
            this.fileName = this.fileNameWithoutExtension + this.fileExtension;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread before the upload. The partial wake lock keeps the CPU running if
     * the screen turns off and is released in onPostExecute or onCancelled. Back presses and
     * outside taps cannot dismiss the dialog.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage("File upload in progress...");
        mDialog.isIndeterminate();
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Receives the percentages sent by publishProgress and switches the dialog to a determinate 0
     * to 100 scale.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mDialog.setIndeterminate(false);
        mDialog.setMax(100);
        mDialog.setProgress(progress[0]);
    }

    /**
     * The returned value goes to onPostExecute, or to onCancelled if cancel() was called.
     */
    @Override
    protected final String doInBackground(Void... voids) {
        // start upload
        return uploadFile(selectedPath);
    }

    @SuppressWarnings("deprecation")
    public String uploadFile(String f1PathToUpload) {
        try {
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;
            DataInputStream inputStream = null;
            HttpURLConnection conn = null;
            ByteArrayInputStream imageByteStream = null;
            int maxBufferSize = BUFFER_SIZE;
            int SentBytes = 0;
            try {
                //handle image if media type 1 i.e image
                if (mediaType == 1) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The bitmap from ImageUtils is compressed to JPEG at quality 100 in memory,
                    // and those bytes are sent instead of the file.
                    ImageUtils.handleSamplingAndRotationBitmap(mContext, Uri.fromFile(new File(f1PathToUpload))).compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    imageByteStream = new ByteArrayInputStream(bytes.toByteArray());


                }
            } catch (Exception e) {
                e.printStackTrace();
                // An image that cannot be prepared ends the upload with an empty string before any
                // connection is opened.
                return "";
            }
            try {
                // check content type
                String contentType = "application/octet-stream";
                // This type is used only in the headers of the extra form-field parts, not in the
                // file part.
                if (mediaType == 1) {
                    contentType = "image/jpeg";
                }

                Syso.print("uploadFile File Path===>>," + f1PathToUpload);
                File file = new File(f1PathToUpload);
                // A missing file is only logged and falls through to the final return null.
                if (file.exists()) {
                    if (isCancelled()) {
                        return null;
                    }
                    // open a URL connection to the Servlet
                    Log.d(TAG, "uploading file " + fileName);
                    File sourceFile = new File(f1PathToUpload);
                    long actualFileLengthInBytes = sourceFile.length();
                    // Sent as the fileSize header in units of 1000 bytes, using integer division:
                    // 2,500 bytes gives 2. Progress uses the exact byte count instead.
                    long actualFileLength = actualFileLengthInBytes / 1000;

                    if (imageByteStream == null) {
                        // read the file itself
                        fileInputStream = new FileInputStream(sourceFile);
                    } else {
                        // the prepared image bytes are sent instead
                        fileInputStream = null;
                    }

                    URL url = new URL(mUrl);
                    Log.d(TAG, mUrl);
                    // Open a HTTP  connection to  the URL
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true); // Allow Inputs
                    conn.setDoOutput(true); // Allow Outputs
                    conn.setUseCaches(false); // Don't use a Cached Copy
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    // Upload metadata goes in HTTP request headers rather than in form fields.
                    conn.setRequestProperty("pkAccount", mPkAccount);
                    Syso.print("pkAccount " + mPkAccount);
                    conn.setRequestProperty("mediaType", String.valueOf(mediaType));
                    Syso.print("mediatype " + mediaType);
                    conn.setRequestProperty("DeviceType", "Android");
                    conn.setRequestProperty("CurrentAppVersion", Utils.getAppVersion(mContext));
                    Syso.print("current app versionm " + Utils.getAppVersion(mContext));
                    conn.setRequestProperty("fileName", fileNameWithoutExtension.trim());
                    Syso.print("filename " + fileNameWithoutExtension);
                    conn.setRequestProperty("fileSize", String.valueOf(actualFileLength));
                    Syso.print("fileSize " + actualFileLength);
                    conn.setRequestProperty("download", "Y");
                    conn.setRequestProperty("forward", "Y");
                    conn.setRequestProperty("canOverride", "1");
                    conn.setRequestProperty("isFolder", "0");
                    conn.setRequestProperty("filepath", filePath);
                    Syso.print("filepath " + filePath);
                    conn.setRequestProperty("fileCreator", mPkAccount);
                    conn.setRequestProperty("isProfilePhoto", "N");
                    conn.setRequestProperty("fileType", fileExtension);
                    Syso.print("fileExtension " + fileExtension);
                    conn.setRequestProperty("rootid", String.valueOf(rootId));
                    Syso.print("rootid " + rootId);
                    conn.setRequestProperty("rootFilePath", rootFilePath);
                    Syso.print("rootFileptha " + rootFilePath);
                    conn.setRequestProperty("fileId", "0");
                    conn.setRequestProperty("encryptionMode", String.valueOf(encryptionMode));
                    Syso.print("conn is " + conn.toString());
                    // chunked streaming
                    conn.setChunkedStreamingMode(1024);

                    // Chunked mode must be set before getOutputStream. It sends the body in
                    // 1024-byte chunks, so the body is neither buffered whole nor needs a known
                    // length.
                    outputStream = new DataOutputStream(conn.getOutputStream());
                    if (mMultipartParams != null) {
                        // Hashtable enumeration order is not defined, so the fields may be sent in
                        // a different order from the one they were added in.
                        Enumeration<String> enumKey = mMultipartParams.keys();
                        while (enumKey.hasMoreElements()) {
                            String key = enumKey.nextElement();
                            String value = mMultipartParams.get(key);
                            // Each field is a part: a boundary line, its headers, a blank line,
                            // then the value and a line end.
                            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                            outputStream.writeBytes("Content-Type:" + contentType + lineEnd + lineEnd);
                            outputStream.writeBytes(value + lineEnd);
                        }
                    }
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    // fileTag is the form field name the server reads the file under, and fileName
                    // is the sanitized name.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fileTag + "\";filename=\""
                            + fileName + "\"" + lineEnd);
                    // The file part is always labelled image/jpg, whatever the media type.
                    outputStream.writeBytes("Content-Type:image/jpg" + lineEnd);
                    // The blank line ends the part headers; raw file bytes follow directly.
                    outputStream.writeBytes(lineEnd);

                    byte[] buffer = new byte[maxBufferSize];
                    if (imageByteStream == null) {
                        int byteReadCount;
                        while ((byteReadCount = fileInputStream.read(buffer)) != -1) {
                            // Cancellation is checked before each chunk, so an upload stops within
                            // one buffer of cancel() being called.
                            if (isCancelled()) {
                                return null;
                            }
                            outputStream.write(buffer, 0, byteReadCount);
                            SentBytes += byteReadCount;
                            Log.d(TAG, fileName + " : SentBytes= " + SentBytes + " of " + actualFileLength);

                            // To display percentage
                            if (actualFileLengthInBytes > 0) {
                                // The 100L keeps the product in long arithmetic, so large files
                                // don't overflow; for example, 5120 bytes sent of 20480 gives 25.
                                publishProgress((int) (SentBytes * 100L / actualFileLengthInBytes));
                            }
                        }

                    } else {
                        int byteReadCount;
                        // The same copy loop, reading from the in-memory JPEG bytes instead of the
                        // file.
                        while ((byteReadCount = imageByteStream.read(buffer)) != -1) {
                            if (isCancelled()) {
                                return null;
                            }
                            outputStream.write(buffer, 0, byteReadCount);
                            SentBytes += byteReadCount;
                            Log.d(TAG, fileName + " : SentBytes= " + SentBytes + " of " + actualFileLength);

                            // To display percentage
                            if (actualFileLengthInBytes > 0) {
                                publishProgress((int) (SentBytes * 100L / actualFileLengthInBytes));
                            }
                        }

                    }
                    // send multipart form data necesssary after file data
                    outputStream.writeBytes(lineEnd);
                    // The final boundary ends with two extra hyphens, which marks the end of the
                    // multipart body.
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    outputStream.flush();
                    // Responses from the server (code and message)
                    int resCode = conn.getResponseCode();
                    Syso.print("HTTP resCode=  " + resCode);
                    Syso.print("message " + conn.getResponseMessage());
                    Syso.print("error " + conn.getErrorStream());
                    Log.d(TAG, "HTTP resCode= " + resCode);
                    // getResponseCode above sends the request and waits for the status. For an
                    // error status, getInputStream throws, so control jumps to the catch below and
                    // the method returns null.
                    inputStream = new DataInputStream(conn.getInputStream());

                    if (isCancelled()) {
                        return null;
                    }

                    // The whole reply is read as UTF-8 text before any cancellation check.
                    String msg = getResponseString(inputStream);
                    // close input stream
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Setting the stream to null stops the finally block from closing it a second
                    // time.
                    inputStream = null;

                    Log.d(TAG, "uploadFile Response: " + msg + " for file= " + f1PathToUpload);

                    if (isCancelled()) {
                        return null;
                    }
                    return msg;
                } else {
                    Log.e(TAG, "uploadFile NOT FOUND ERROR ");
                }
            } catch (Exception ex) {
                Log.e(TAG, "uploadFile ERROR " + ex);
                ex.printStackTrace();
            } finally {
                // Each resource is closed in its own try, so one failing close does not stop the
                // others from being closed or the connection from being released.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (imageByteStream != null) {
                    try {
                        imageByteStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (OutOfMemoryError oooo) {
            // Running out of memory, for example while decoding a large image, ends with an empty
            // string, the same as a failed image preparation.
            oooo.printStackTrace();
            AlertUtils.showToast(mContext, R.string.alert_low_memory);
            return "";
        }
        // Reached only when the file does not exist or an exception was caught above.
        return null;
    }

    /**
     * Runs on the main thread only when the task was not cancelled; exceptions from releasing or
     * dismissing are swallowed so the listener is still called where possible.
     */
    @Override
    protected final void onPostExecute(String response) {
        try {
            mWakeLock.release();
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            dispatchResponse(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void dispatchResponse(String response) {
        if (mListener != null) {
            mListener.onComplete(response);
        }
    }

    /**
     * Runs instead of onPostExecute after cancel(), so the wake lock and dialog are cleaned up
     * here, and the listener always gets null whatever doInBackground returned.
     */
    @Override
    protected void onCancelled(String response) {
        mWakeLock.release();
        mDialog.dismiss();
        Toast.makeText(mContext, "File upload cancelled.", Toast.LENGTH_LONG).show();
        dispatchResponse(null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.cancel(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.cancel(true);
    }

    /**
     * Prepares a MediaPlayer on the file and treats a video height above zero as a video track.
     * Audio-only files report zero, and any failure to open or prepare the file returns false.
     */
    public static boolean is3gpFileVideo(File file) {
        boolean isVideo = false;
        MediaPlayer player = null;
        FileInputStream fis = null;
        try {
            player = new MediaPlayer();
            fis = new FileInputStream(file);
            player.setDataSource(fis.getFD());
            player.prepare();
            int h = player.getVideoHeight();
            isVideo = h > 0;
        } catch (Exception ex) {
            Syso.print("MEDIA " + ex.getMessage());
        } finally {
            // The player and stream are released even when preparing fails.
            if (player != null) {
                player.release();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return isVideo;
    }

    /**
     * Base64-encodes the whole file, encrypts the text with AesUtils using the stored account
     * string, and writes the result with writeToFile. Nothing is written if the encoding is empty
     * or null.
     */
    private void getEncryptedFile(File file) {
        // Read image in bytes
        String data = encodeFileToBase64Binary(file);
        if (!TextUtils.isEmpty(data)) {
            String encryptedData = AesUtils.encrypt(data, UserPreference.getInstance(mContext).getPkAccountString());
            // Write encrypted data to a file
            writeToFile(encryptedData);
        }
    }

    public void writeToFile(String data) {
        // Output goes to a subfolder of the public DCIM directory under one fixed file name, so
        // each call replaces the previous contents.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/YourFolder/");

        if (!root.exists()) {
            root.mkdirs();
        }
        File outputFile = new File(root, "abc.3gp");
        try {
            // createNewFile returns false if the file already exists, but FileOutputStream
            // truncates the file anyway.
            outputFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(outputFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            // Closing the writer flushes its buffered characters into fOut before the stream is
            // flushed and closed.
            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads the whole file into one array sized from its length, then Base64-encodes it, which
     * makes the text about a third larger. Returns null if the file cannot be opened or read.
     */
    private String encodeFileToBase64Binary(File file) {
        String encodedFile = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            fis.read(bytes);
            encodedFile = new String(Base64.encodeBase64(bytes));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedFile;
    }

    /**
     * readLine drops line terminators, so a multi-line reply is joined with no separators; for
     * example, "ok\ndone" becomes "okdone".
     */
    private String getResponseString(InputStream ins) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
        StringBuilder responseBuffer = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            responseBuffer.append(line);
        }

        return responseBuffer.toString();
    }
}
