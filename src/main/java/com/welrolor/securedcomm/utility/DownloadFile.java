package com.welrolor.securedcomm.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;

import com.welrolor.securedcomm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into the app's files folder as soon as it is created, with a progress dialog,
 * and reports the local path on the UI thread. A failed download reports null.
 */
public class DownloadFile {

    public interface DownloadFileCallback {
        void downloadFileCallback(String localPath);
    }

    private final Activity mActivity;
    private final String mUrl;
    private final DownloadFileCallback mCallback;
    private ProgressDialog mDialog;

    public DownloadFile(Activity activity, String url, DownloadFileCallback callback) {
        mActivity = activity;
        mUrl = url;
        mCallback = callback;
        start();
    }

    private void start() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage(mActivity.getString(R.string.progress_downloading));
        mDialog.setCancelable(false);
        mDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = download();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mCallback != null) {
                            mCallback.downloadFileCallback(path);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps the file name of the URL. Each URL gets its own sub folder, so two files of the same
     * name from different URLs do not overwrite each other.
     */
    private String download() {
        HttpURLConnection connection = null;
        try {
            String name = Uri.parse(mUrl).getLastPathSegment();
            if (name == null || name.isEmpty()) {
                name = "download";
            }
            File baseDir = mActivity.getExternalFilesDir(null);
            if (baseDir == null) {
                baseDir = mActivity.getFilesDir();
            }
            File dir = new File(baseDir, "downloads/" + Integer.toHexString(mUrl.hashCode()));
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, name);

            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Syso.print("DownloadFile HTTP " + connection.getResponseCode() + " for " + mUrl);
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
