/*
 * Supplies the meeting tab fragments to a pager. Position 0 is Upcoming, 1 is Past and any other
 * position is Today, and the number of tabs is fixed by the constructor. As a
 * FragmentStatePagerAdapter it asks getItem for a fresh fragment whenever a page must be created.
 */
package com.welrolor.securedcomm.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrolor.securedcomm.fragment.PastMeetingFragment;
import com.welrolor.securedcomm.fragment.TodayMeetingFragment;
import com.welrolor.securedcomm.fragment.UpcomingMeetingFragment;

public class MeetingPagerAdapter extends FragmentStatePagerAdapter {
    private int numCount;
    public MeetingPagerAdapter(@NonNull FragmentManager fm, int numMeetingTabs) {
        super(fm);
        numCount = numMeetingTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The default case covers position 2 and anything higher, so with a count above 3 every
        // extra tab is another Today fragment.
        switch (position) {
            case 0:
                return UpcomingMeetingFragment.newInstance();
            case 1:
                return PastMeetingFragment.newInstance();
            default:
                return TodayMeetingFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return numCount;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // These titles mirror the switch in getItem and must stay in step with it, or a tab would
        // be labelled with the wrong list.
        switch (position) {
            case 0:
                return "Upcoming";
            case 1:
                return "Past";
            default:
                return "Today";
        }

    }
}
