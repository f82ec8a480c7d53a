/*
 * Uploads one file to a server as a multipart/form-data POST in the background, with a
 * spinner-then-percentage progress dialog and a partial wake lock held for the whole transfer.
 * onPreExecute acquires the wake lock and shows the dialog. doInBackground runs uploadFile, which
 * turns an image into a JPEG in memory or streams the file straight from disk, writes the form
 * fields and then the file part, publishes percentages and reads the response body as a string.
 * onPostExecute, or onCancelled after cancel(true), releases the wake lock, dismisses the dialog
 * and hands the result to the listener, so the task must be started through execute for that setup
 * to exist.
 */
package com.welrolor.securedcomm.network.apicall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.welrolor.securedcomm.R;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * No input parameters; progress values are 0 to 100 percentages for the dialog, and the result is
 * the server response, null or an empty string as described on uploadFile.
 */
public class UploadFile extends AsyncTask<Void, Integer, String>
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
    private final String TAG = UploadFile.class.getSimpleName();

    /**
     * 1 << 10 is 1024, so each read and write moves up to 10240 bytes.
     */
    public static final int BUFFER_SIZE = (1 << 10) * 10;
    private static final String lineEnd = "\r\n";
    private static final String twoHyphens = "--";
    /**
     * The same boundary goes into the Content-Type header and every part delimiter; the closing
     * delimiter adds a trailing "--", giving "--*****--".
     */
    private static final String boundary = "*****";

    private String mUrl;
    private String mPkAccount;
    private String mFilePath;
    /**
     * "Y" selects the photo wording in the dialog, and the value is also sent as a request header;
     * a null here makes onPreExecute throw on equals.
     */
    private String isProfilePhoto;
    private String fileTag;
    /**
     * 1 sends a recompressed JPEG, 2, 3 and 6 send application/octet-stream, and every other value
     * is labelled image/jpg.
     */
    private int mediaType;
    private Hashtable<String, String> mMultipartParams = new Hashtable<>();
    private FileUploadListener mListener;
    private Context mContext;
    private Bitmap bitmap;
    private ProgressDialog mDialog;
    private PowerManager.WakeLock mWakeLock;

    public interface FileUploadListener
    {
        void onComplete(String result);
    }

    /**
     * The parameter table replaces the field's empty default, so passing null means no form fields
     * are written before the file part.
     */
    public UploadFile(Context context, String pkAccount, String url, String filePath, String fileTag,
                      Hashtable<String, String> multipartParams,
                      int mediaType, String isProfilePhoto,
                      FileUploadListener listener)
    {
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
        this.fileTag = fileTag;
        mMultipartParams = multipartParams;
        mPkAccount = pkAccount;
        mListener = listener;
        this.mediaType = mediaType;
        this.isProfilePhoto = isProfilePhoto;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so the upload isn't
        // suspended; it is released in onPostExecute or onCancelled.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        mWakeLock.acquire();

        this.mDialog = new ProgressDialog(mContext);
        if (isProfilePhoto.equals("Y"))
        {
            mDialog.setMessage("Photo upload in progress...");
        }
        else
        {
            mDialog.setMessage("File upload in progress...");
        }
        mDialog.isIndeterminate();
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With both flags off, neither back nor an outside touch closes the dialog, so it stays up
        // until the task finishes or is cancelled.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        // The first published value switches the spinner to a determinate bar; max 100 matches the
        // percentage range computed in uploadFile.
        this.mDialog.setIndeterminate(false);
        this.mDialog.setMax(100);
        this.mDialog.setProgress(values[0]);
    }

    @Override
    protected final String doInBackground(Void... params)
    {

        return uploadFile(mFilePath);
    }

    /**
     * Returns the response body on success; an empty string when preparing the image throws or
     * memory runs out; null when the file is missing, the task is cancelled, or any exception
     * occurs during the request.
     */
    public String uploadFile(String sourceFileUri)
    {
        try
        {

            ByteArrayInputStream inputStream = null;
            try
            {
                // media type 1 is an image; it is resampled and recompressed before upload
                if (mediaType == 1)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    // The whole resampled image is compressed at quality 100 and held in memory as
                    // one byte array, which is later sent instead of the original file.
                    ImageUtils.handleSamplingAndRotationBitmap(mContext, Uri.fromFile(new File(sourceFileUri)))
                            .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    inputStream = new ByteArrayInputStream(bitmapdata);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "";
            }


            String mimeType = "image/jpg";

            if (mediaType == 1)
            {
                mimeType = "image/jpeg";
            }
            else if (mediaType == 2 || mediaType == 3 || mediaType == 6)
            {
                mimeType = "application/octet-stream";
            }


            Syso.print("uploadFile File Path===>>," + sourceFileUri);


            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;
            DataInputStream inputStream2 = null;
            HttpURLConnection connection = null;

            try
            {

                // check if source file exists
                if (!new File(sourceFileUri).exists())
                {
                    Log.e(TAG, "uploadFile NOT FOUND ERROR ");
                    // Returning null here reaches the listener as the same null that a cancel or a
                    // failed request produces.
                    return null;
                }
                if (isCancelled())
                {
                    return null;
                }

                String fileName = getFileNameFromPath(sourceFileUri);
                Log.d(TAG, "uploading file " + fileName);
                // For the in-memory JPEG, available() is the full array length, so progress is
                // measured against the recompressed size; for example a 4 MB photo recompressed to
                // 1.5 MB reports 100% after 1.5 MB.
                long fileSize = inputStream != null ? inputStream.available() : new File(sourceFileUri).length();


                if (inputStream == null)
                {
                    fileInputStream = new FileInputStream(new File(sourceFileUri));
                }

                // setup request headers
                URL url = new URL(mUrl);

                Log.d(TAG, mUrl);

                connection = (HttpURLConnection) url.openConnection();

                // allow inputs
                connection.setDoInput(true);

                // allow outputs
                connection.setDoOutput(true);

                // don't use a cached copy.
                connection.setUseCaches(false);

                // use a post method.
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connection.setRequestProperty("pkAccount", this.mPkAccount);
                connection.setRequestProperty("isProfilePhoto", this.isProfilePhoto);
                connection.setRequestProperty("mediaType", String.valueOf(this.mediaType));
                connection.setRequestProperty("DeviceType", "Android");
                connection.setRequestProperty("CurrentAppVersion", Utils.getAppVersion(mContext));

                // Chunked streaming sends the body in 1024-byte chunks without a Content-Length,
                // so the connection does not buffer the whole body before sending.
                connection.setChunkedStreamingMode(1024);

                outputStream = new DataOutputStream(connection.getOutputStream());

                // Each entry becomes its own part; Hashtable enumeration order is unspecified, so
                // the field order on the wire may vary. Each part also carries the file's mime
                // type as its Content-Type.
                if (mMultipartParams != null)
                {

                    // Upload POST Data
                    Enumeration<String> keys = mMultipartParams.keys();
                    while (keys.hasMoreElements())
                    {
                        String key = keys.nextElement();
                        String value = mMultipartParams.get(key);

                        outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                        outputStream.writeBytes("Content-Type:" + mimeType + lineEnd + lineEnd);
                        outputStream.writeBytes(value + lineEnd);

                    }
                }

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The part name is fileTag and the filename is the last path segment; the empty
                // line written next ends the part headers before the raw bytes.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fileTag + "\";filename=\"" + fileName + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type:" + mimeType + lineEnd);
                outputStream.writeBytes(lineEnd);

                byte[] buffer = new byte[BUFFER_SIZE];

                // send the recompressed image if there is one, otherwise the file itself
                InputStream source = inputStream != null ? inputStream : fileInputStream;

                int bytesRead;
                int bytesUploaded = 0;

                while ((bytesRead = source.read(buffer)) != -1)
                {

                    // Cancellation is checked before each 10 KB chunk; returning null leaves
                    // through the finally block, which closes the streams and disconnects.
                    if (isCancelled())
                    {
                        return null;
                    }
                    outputStream.write(buffer, 0, bytesRead);

                    bytesUploaded += bytesRead;

                    Log.d(TAG, fileName + " : SentBytes= " + bytesUploaded + " of " + fileSize);

                    if (fileSize > 0)
                    {
                        // Long arithmetic keeps the product from overflowing int: a 30 MB file
                        // gives 31457280 * 100 = 3145728000, which is past Integer.MAX_VALUE. The
                        // fileSize > 0 guard skips progress for an empty file instead of dividing
                        // by zero. The divisor is the size of the data being sent.
                        int percentage = (int) (bytesUploaded * 100L / fileSize);
                        publishProgress(percentage);
                    }
                } // end of while

                // The CRLF ends the file data, then the closing boundary marks the end of the
                // multipart body.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                outputStream.flush();

                // Responses from the server (code and message)
                int serverResponseCode = connection.getResponseCode();
                Syso.print("HTTP resCode=  " + serverResponseCode);
                Syso.print("message " + connection.getResponseMessage());
                Syso.print("error " + connection.getErrorStream());

                Log.d(TAG, "HTTP resCode= " + serverResponseCode);
                inputStream2 = new DataInputStream(connection.getInputStream());

                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                if (isCancelled())
                {
                    return null;
                }
                // Lines are concatenated without separators, so any line breaks in the body are
                // lost.
                String response = getResponseString(inputStream2);
                try
                {
                    inputStream2.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Log.d(TAG, "uploadFile Response: " + response + " for file= " + sourceFileUri);
                if (isCancelled())
                {
                    return null;
                }
                if (response == null && isCancelled())
                {
                    return null;
                }

                return response;

            }
            catch (Exception e)
            {
                Log.e(TAG, "uploadFile ERROR " + e);
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (inputStream2 != null)
                {
                    try
                    {
                        inputStream2.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (connection != null)
                {
                    try
                    {
                        connection.disconnect();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (OutOfMemoryError memoryError)
        {
            memoryError.printStackTrace();
            AlertUtils.showToast(mContext, R.string.alert_low_memory);
            return "";
        }

    }

    @Override
    protected final void onPostExecute(String result)
    {
        try
        {
            // The wake lock is released before anything else; an exception from the release, the
            // dismiss or the listener is logged and swallowed by the surrounding catch.
            this.mWakeLock.release();

            if (mDialog != null && mDialog.isShowing())
            {
                this.mDialog.dismiss();
            }
            dispatchResponse(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void dispatchResponse(String responseString)
    {
        if (this.mListener != null)
        {
            this.mListener.onComplete(responseString);
        }
    }

    @Override
    protected void onCancelled(String result)
    {
        this.mWakeLock.release();
        this.mDialog.dismiss();
        Toast.makeText(this.mContext, "File upload cancelled.", Toast.LENGTH_LONG).show();
        dispatchResponse(null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // cancel(true) may interrupt the worker thread; uploadFile also polls isCancelled between
        // chunks and after the response.
        cancel(true);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        cancel(true);
    }

    /**
     * Returns the text after the last platform separator, so "/sdcard/DCIM/a.jpg" gives "a.jpg"; a
     * path without a separator is returned whole, and null stays null.
     */
    public static String getFileNameFromPath(String filepath)
    {
        if (filepath != null)
        {
            int pos = filepath.lastIndexOf(File.separatorChar);
            if (pos != -1)
            {
                return filepath.substring(pos + 1);
            }
        }
        return filepath;
    }

    private String getResponseString(InputStream inputStream) throws IOException
    {
        // Decodes the body as UTF-8, reading until end of stream.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder buffer = new StringBuilder();
        String line = null;
        while ((line = in.readLine()) != null)
        {
            buffer.append(line);
        }
        return buffer.toString();
    }
}
