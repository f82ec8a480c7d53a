/*
 * Shows contacts in three tabs, Favorites, Secured and Unsecured, backed by a ViewPager of child
 * fragments, and fills the host activity's toolbar and options menu. onCreateView builds the tabs
 * and the pager and links them both ways: a tab tap moves the pager and a swipe selects the tab.
 * onCreateOptionsMenu sets the toolbar title, an add-favourite navigation action and default
 * icons. onPrepareOptionsMenu picks the menu_first icon from the current page's grid state.
 * menuItemClickListener hands menu clicks to the fragment on the current page. The host must be a
 * HomeActivity whose layout holds the tb_favourites toolbar.
 */
package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.AddFavoriteActivity;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.adapter.FavouritesPageAdapter;

/**
 * Fragment class to show the Contacts listing screen with its Favorites, Secured and
 * Unsecured tabs.
 */
public class ContactsFragment extends Fragment implements
        TabLayout.OnTabSelectedListener, View.OnClickListener {

    Toolbar tb_favourites;
    Toolbar mToolbar;
    /**
     * Index of the tab last chosen through the tab layout; only onTabSelected updates it.
     */
    int tabPosition = 0;
    ViewPager viewPagerFavourites;
    TabLayout tab_layout_favourites;
    boolean SecuredGridSelected = true;
    boolean UnSecuredGridSelected = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        initialise(rootView);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Internal method to initialize all the views.
     *
     * @param rootView inflated fragment layout
     */
    private void initialise(View rootView) {

        tab_layout_favourites = (TabLayout) rootView.findViewById(R.id.tablayout_favourites);
        // The tab order must match page indices 0, 1 and 2, which onPrepareOptionsMenu and
        // menuItemClickListener rely on.
        tab_layout_favourites.addTab(tab_layout_favourites.newTab().setText("Favorites"));
        tab_layout_favourites.addTab(tab_layout_favourites.newTab().setText("Secured"));
        tab_layout_favourites.addTab(tab_layout_favourites.newTab().setText("Unsecured"));

        tab_layout_favourites.setOnTabSelectedListener(this);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        viewPagerFavourites = (ViewPager) rootView.findViewById(R.id.viewpager_favourites);
        // With three pages, a limit of 3 keeps every page fragment alive. Later instantiateItem
        // calls then find existing fragments.
        viewPagerFavourites.setOffscreenPageLimit(3);
        FavouritesPageAdapter viewPagerAdapter = new FavouritesPageAdapter(fragmentManager, 3);
        viewPagerFavourites.setAdapter(viewPagerAdapter);
        // Swipes select the matching tab, and tab taps move the pager through onTabSelected. This
        // keeps the two in step.
        viewPagerFavourites.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout_favourites));
        // Opens on the Secured page. The page-change listener then selects tab 1, which calls
        // onTabSelected for the page already shown.
        viewPagerFavourites.setCurrentItem(1);
    }

    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // When a swipe caused the selection, the pager is already on this page, so this call
        // changes nothing.
        viewPagerFavourites.setCurrentItem(tab.getPosition());
        tabPosition = tab.getPosition();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // The toolbar belongs to the host activity's layout, not the fragment's. If it is missing,
        // the next findViewById call throws a NullPointerException.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        // Requires the host to be a HomeActivity, or the cast throws.
        HomeActivity home = (HomeActivity) getActivity();
        home.showHideNotification(true);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.tv_favourite));
        ImageView imgNotification = (ImageView) mToolbar.findViewById(R.id.img_notification);

        int setpos = 0;
        // The page on screen decides which grid state sets the menu_first icon.
        setpos = viewPagerFavourites.getCurrentItem();
        mToolbar.setNavigationIcon(R.drawable.favorites_list_add);

        // The navigation icon opens AddFavoriteActivity on each tap.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddFavoriteActivity.getStartIntent(getActivity()));
            }
        });
        // menu_first shows the mode to switch to: a list icon while the grid is active, a grid
        // icon otherwise. Pages 0 and 1 read their own FavouritesSecuredFragment's gridSelected,
        // while page 2 reads the static FavouritesUnsecuredFragment.gridSelected.
        switch (setpos) {

            case 0: {
                if (menu != null) {
                    // instantiateItem returns the fragment the adapter holds for this page. The
                    // cast requires it to be a FavouritesSecuredFragment.
                    if (((FavouritesSecuredFragment) viewPagerFavourites.getAdapter().instantiateItem(viewPagerFavourites, setpos)).gridSelected) {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);

                    } else {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
                    }
                    menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_search);
                    menu.findItem(R.id.menu_first).setVisible(true);
                    menu.findItem(R.id.menu_second).setVisible(true);
                    // menu_third is hidden on every page.
                    menu.findItem(R.id.menu_third).setVisible(false);


                }

            }
            break;
            case 1: {
                if (menu != null) {
                    // Same as page 0, but reads the flag of the fragment at page 1.
                    if (((FavouritesSecuredFragment) viewPagerFavourites.getAdapter().instantiateItem(viewPagerFavourites, setpos)).gridSelected) {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);

                    } else {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
                    }
                    menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_search);
                    menu.findItem(R.id.menu_first).setVisible(true);
                    menu.findItem(R.id.menu_second).setVisible(true);
                    menu.findItem(R.id.menu_third).setVisible(false);
                }

            }
            break;
            case 2: {
                if (menu != null) {
                    // This is a static field, so every FavouritesUnsecuredFragment instance shares
                    // one grid state.
                    if (FavouritesUnsecuredFragment.gridSelected) {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);

                    } else {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
                    }
                    menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_search);
                    menu.findItem(R.id.menu_first).setVisible(true);
                    menu.findItem(R.id.menu_second).setVisible(true);
                    menu.findItem(R.id.menu_third).setVisible(false);
                }
            }
            break;
        }
    }

    /**
     * No menu is inflated here, so menu_first, menu_second and menu_third must already exist in
     * the menu the host supplies. Otherwise findItem returns null and the calls below throw.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.tv_favourite));
        ImageView imgNotification = (ImageView) mToolbar.findViewById(R.id.img_notification);
        mToolbar.setNavigationIcon(R.drawable.favorites_list_add);

       mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddFavoriteActivity.getStartIntent(getActivity()));
            }
        });

        if (menu != null) {
            // The default list icon is replaced per page by onPrepareOptionsMenu, which runs
            // before the menu is shown.
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_search);
            // menu_third gets its icon here but is hidden in this fragment.
            menu.findItem(R.id.menu_third).setIcon(R.drawable.meeting_toolbar);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);


        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends a menu click to the fragment on the current page. Pages 0 and 1 go to
     * FavouritesSecuredFragment and page 2 to FavouritesUnsecuredFragment. Any other position is
     * ignored.
     */
    public void menuItemClickListener(int itemId, MenuItem item) {

        PagerAdapter pagerAdapter = null;
        int getPos = viewPagerFavourites.getCurrentItem();
        switch (getPos) {
            case 0:
                pagerAdapter = viewPagerFavourites.getAdapter();
                // Because of the offscreen limit, this normally returns the page's existing
                // fragment rather than building a new one.
                FavouritesSecuredFragment securedFragment = (FavouritesSecuredFragment) pagerAdapter.instantiateItem(viewPagerFavourites, viewPagerFavourites.getCurrentItem());
                securedFragment.menuItemClickListener(itemId, item);
                break;
            case 1:
                pagerAdapter = viewPagerFavourites.getAdapter();
                FavouritesSecuredFragment favouritesSecuredFragment = (FavouritesSecuredFragment) pagerAdapter.instantiateItem(viewPagerFavourites, viewPagerFavourites.getCurrentItem());
                favouritesSecuredFragment.menuItemClickListener(itemId, item);
                break;
            case 2:
                pagerAdapter = viewPagerFavourites.getAdapter();
                FavouritesUnsecuredFragment unsecuredFragment = (FavouritesUnsecuredFragment) pagerAdapter.instantiateItem(viewPagerFavourites, viewPagerFavourites.getCurrentItem());
                unsecuredFragment.menuItemClickListener(itemId, item);
                break;

        }
    }

}
