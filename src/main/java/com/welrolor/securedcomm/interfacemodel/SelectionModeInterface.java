/*
 * Callbacks for toggling selection mode and for choosing a shared folder.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface SelectionModeInterface {

    void onSelectionModeToggle(boolean isSelectionMode);

    void onSharedFolderSlected();
}
