/*
 * Plain holder for one participant's title, image id and admin flag; the no-argument constructor
 * leaves title null, imageId 0 and isGroupAdmin false.
 */
package com.welrolor.securedcomm.model;

public class GroupParticipantsModel {
    /**
     * These fields are package-private, so code in the same package can assign them directly
     * without the setters.
     */
    String title;
    int imageId;
    boolean isGroupAdmin;


    public GroupParticipantsModel(){

    }


    public int getImageId() {
        return imageId;
    }

    public GroupParticipantsModel(int imageId, String title,boolean isGroupAdmin) {
        super();
        this.imageId = imageId;
        this.title = title;
        this.isGroupAdmin =isGroupAdmin;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isGroupAdmin() {
        return isGroupAdmin;
    }
    public void setGroupAdmin(boolean groupAdmin) {
        this.isGroupAdmin = groupAdmin;
    }
}
