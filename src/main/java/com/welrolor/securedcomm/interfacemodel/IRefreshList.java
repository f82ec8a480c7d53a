/*
 * No-argument callback asking its implementer to reload a list.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface IRefreshList {
    void refreshList();
}
