/*
 * Parcelable wrapper that carries a list of Contact objects between components. Each Contact is
 * written with its own writeToParcel and read back through Contact.CREATOR.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavouritesContactList implements Parcelable {
    /**
     * Package-private; outside the package, use getUserList and setUserList.
     */
    ArrayList<Contact> userList;

    public static final Creator<FavouritesContactList> CREATOR = new Creator<FavouritesContactList>() {
        @Override
        public FavouritesContactList createFromParcel(Parcel in) {
            return new FavouritesContactList(in);
        }

        @Override
        public FavouritesContactList[] newArray(int size) {
            return new FavouritesContactList[size];
        }
    };

    public ArrayList<Contact> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<Contact> userList) {
        this.userList = userList;
    }

    /**
     * The only constructor, so instances come from a Parcel through CREATOR.
     */
    protected FavouritesContactList(Parcel in) {
        userList = in.createTypedArrayList(Contact.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each Contact in list order, and createTypedArrayList reads them back in that
        // order.
        dest.writeTypedList(userList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
