package com.welrolor.securedcomm.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrolor.securedcomm.fragment.FavouritesSecuredFragment;
import com.welrolor.securedcomm.fragment.FavouritesUnsecuredFragment;

/**
 * Pages of the contacts tab: 0 favourites, 1 secured contacts, 2 unsecured contacts. The tabs are
 * added by ContactsFragment itself, in the same order.
 */
public class FavouritesPageAdapter extends FragmentStatePagerAdapter {

    private int numCount;

    public FavouritesPageAdapter(@NonNull FragmentManager fm, int numCount) {
        super(fm);
        this.numCount = numCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FavouritesSecuredFragment.newInstance(true);
            case 1:
                return FavouritesSecuredFragment.newInstance(false);
            default:
                return FavouritesUnsecuredFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return numCount;
    }
}
