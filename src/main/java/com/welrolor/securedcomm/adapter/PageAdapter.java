/*
 * Supplies the fragment for each tab of a view pager, creating a new fragment for each position it
 * is asked for. The page count comes from the constructor, and the account key and file id set are
 * passed through only to the file tab.
 */
package com.welrolor.securedcomm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrolor.securedcomm.fragment.ContactsFragment;
import com.welrolor.securedcomm.fragment.FileFragment;
import com.welrolor.securedcomm.fragment.GroupsFragment;
import com.welrolor.securedcomm.fragment.MeetingFragment;
import com.welrolor.securedcomm.fragment.RecentsFragment;
import com.welrolor.securedcomm.fragment.SettingsFragment;

import java.util.HashSet;

public class PageAdapter extends FragmentStatePagerAdapter {

    private int numOfTabs;
    private int pkAccount;
    private HashSet<Integer> fileId;

    public PageAdapter(FragmentManager fm, int NumOfTabs, int pkAccount, HashSet<Integer> fileId) {
        super(fm);
        this.numOfTabs = NumOfTabs;
        this.pkAccount = pkAccount;
        this.fileId = fileId;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 5 map to contacts, groups, recents, meetings, files and settings. Any
        // other position falls back to a contacts fragment, so with numOfTabs of 7, position 6
        // shows contacts.
        switch (position) {
            case 0:
                return ContactsFragment.newInstance();
            case 1:
                return GroupsFragment.newInstance();
            case 2:
                return RecentsFragment.newInstance();
            case 3:
                return MeetingFragment.newInstance();
            case 4:
                return FileFragment.newInstance(pkAccount, fileId);
            case 5:
                return SettingsFragment.newInstance();
            default:
                return ContactsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count is not tied to the six cases above. A value of 4 shows only contacts through
        // meetings.
        return numOfTabs;
    }
}
