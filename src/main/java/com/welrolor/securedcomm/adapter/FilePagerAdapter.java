/*
 * Two-page pager for the file screen: index 0 builds a MyFilesFragment wired to the given
 * FileFragment, and index 1 builds a SharedWithMeFragment that receives the account key and file
 * id set. The page count comes from the constructor, and getItem returns null for any index other
 * than 0 or 1.
 */
package com.welrolor.securedcomm.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrolor.securedcomm.fragment.FileFragment;
import com.welrolor.securedcomm.fragment.MyFilesFragment;
import com.welrolor.securedcomm.fragment.SharedWithMeFragment;

import java.util.HashSet;

public class FilePagerAdapter extends FragmentStatePagerAdapter {

    HashSet<Integer> fileId;
    int pkAccount;
    private FileFragment fileFragment;
    private int noOfPage;

    public FilePagerAdapter(@NonNull FragmentManager fm, int numOfPage, FileFragment fileFragment, int pkAccount, HashSet<Integer> fileId) {
        super(fm);
        this.noOfPage = numOfPage;
        this.fileFragment = fileFragment;
        this.pkAccount = pkAccount;
        this.fileId = fileId;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                // The second flag is true only when pkAccount is positive and fileId is non-null
                // and non-empty. For example, pkAccount 5 with an empty set gives false.
                MyFilesFragment myFilesFragment = MyFilesFragment.newInstance(false, pkAccount > 0 && !(fileId == null || fileId.isEmpty()));
                // Passes the FileFragment to the new fragment through bindInterface.
                myFilesFragment.bindInterface(fileFragment);
                return myFilesFragment;
            case 1:
                // Receives the account key and id set as given, with no check.
                return SharedWithMeFragment.newInstance(false, pkAccount, fileId);
        }
        return null;
    }

    @Override
    public int getCount() {
        return noOfPage;
    }
}
