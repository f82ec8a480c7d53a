package com.welrolor.securedcomm.media;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class VideoUtils {
    /**
     * This name is kept apart from the one in AudioUtils.
     */
    private static String lastFileSelected;

    public static File getVideoOutputFilePath() {
        lastFileSelected = System.currentTimeMillis() + "_sc.3gp";
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath(), lastFileSelected);
    }

    public static File getLastVideoOutputFile() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath(), lastFileSelected);
    }

    public static Uri getLastVideoUri() {
        return Uri.fromFile(getLastVideoOutputFile());
    }

}
