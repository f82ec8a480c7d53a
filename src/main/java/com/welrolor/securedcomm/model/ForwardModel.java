/*
 * Generic Serializable wrapper that carries one ArrayList of any element type through getData and
 * setData. getData returns null until setData is called, and serializing the wrapper succeeds only
 * if the list's elements are themselves Serializable.
 */
package com.welrolor.securedcomm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ForwardModel<T> implements Serializable {

    private ArrayList<T> contacts;

    public ArrayList<T> getData() {
        return contacts;
    }

    public void setData(ArrayList<T> contacts) {
        this.contacts = contacts;
    }
}
