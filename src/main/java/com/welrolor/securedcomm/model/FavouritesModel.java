/*
 * Simple pair of an image resource id and a display name. The no-argument constructor leaves
 * imageId at 0 and Name null until the setters run.
 */
package com.welrolor.securedcomm.model;

public class FavouritesModel {

    int imageId;

    String Name;

    public FavouritesModel() {

    }

    public FavouritesModel(int imageId, String Name) {
        this.imageId = imageId;
        this.Name = Name;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getImageId() {
        return this.imageId;
    }

    public String getName() {
        return this.Name;
    }


}
