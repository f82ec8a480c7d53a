package com.welrolor.securedcomm.model;

/**
 * The "data" of an upload reply: the absolute URL of the stored file.
 */
public class ImagePath {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
