/*
 * Hosts a two-tab file screen: a TabLayout kept in step with a ViewPager whose FilePagerAdapter
 * supplies a MyFilesFragment at position 0 and a SharedWithMeFragment at position 1. Menu clicks,
 * activity results, back presses and search text are all routed to whichever page is current,
 * fetched from the adapter with instantiateItem. The pkAccount and fileId arguments set by
 * newInstance decide whether the shared tab opens first. Selection state lives in static sets on
 * FileAdapter, which are cleared when the view is created and read when deciding whether a back
 * press is handled here.
 */
package com.welrolor.securedcomm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.adapter.FileAdapter;
import com.welrolor.securedcomm.adapter.FilePagerAdapter;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.interfacemodel.SelectionModeInterface;
import com.welrolor.securedcomm.utility.Syso;

import java.util.HashSet;

public class FileFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, SearchCallback, View.OnClickListener, SelectionModeInterface {

    ViewPager viewPagerFiles;

    TabLayout tab_layout_files;

    /**
     * Static, so it is shared by every instance; onCreateOptionsMenu reads this flag, while
     * onPrepareOptionsMenu reads the isGrid flag of the current page's fragment instead.
     */
    private static boolean isGrid = false;
    Toolbar mToolbar;
    /**
     * Flipped by the toolbar navigation click and reapplied in setSearchData, so the search bar's
     * visibility survives each menu rebuild.
     */
    private boolean isSearchShowing;
    /**
     * Only records the last tab selected; routing to pages uses viewPagerFiles.getCurrentItem().
     */
    int tabPosition = 0;
    /**
     * Last query, starting empty; setSearchData writes it back into HomeActivity's search view.
     */
    private String searchString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filefragment, container, false);
        // The selection sets are static on FileAdapter, so entries from an earlier screen would
        // otherwise stay and make checkBackStack report a selection.
        clearSelectedFiles();

        // The result is discarded here; the call only logs the arguments.
        parseArguments();
        initialise(view);
        setHasOptionsMenu(true);
        return view;
    }

    private void clearSelectedFiles() {
        FileAdapter.hashMapSelected.clear();
        FileAdapter.hashMapSelectedShared.clear();
    }


    @Override
    void setData() {

    }

    @Override
    void initUI(View view) {

    }

    // True when the fragment was opened for a specific account and set of shared files
    private boolean parseArguments() {
        Syso.print("TAB shared 1" + getArguments().getSerializable("fileId") + "  " + getArguments().getInt("pkAccount"));
        // Example: newInstance(5, ids) gives true, newInstance(0, ids) gives false, and a missing
        // pkAccount defaults to -1 and gives false.
        return (getArguments().getInt("pkAccount", -1) > 0 && getArguments().getSerializable("fileId") != null);
    }

    @Override
    void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    private void bindInterface() {
        // instantiateItem returns the page's existing fragment, or creates one; the cast assumes
        // page 0 is current.
        MyFilesFragment fr = (MyFilesFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
        fr.bindInterface(this);
    }

    private void initialise(View view) {
        tab_layout_files = view.findViewById(R.id.tablayout_favourites);
        tab_layout_files.addTab((tab_layout_files.newTab().setText(getString(R.string.myfiles))));
        tab_layout_files.addTab((tab_layout_files.newTab().setText(getString(R.string.sharewithme))));
        tab_layout_files.setOnTabSelectedListener(this);
        FragmentManager fm = getChildFragmentManager();
        viewPagerFiles = view.findViewById(R.id.viewpager_favourites);
        // A limit of 2 covers both pages, so neither is destroyed and instantiateItem hands back
        // live fragments holding their level and selection state.
        viewPagerFiles.setOffscreenPageLimit(2);
        // The account key is passed only when parseArguments holds, else -1, while the fileId set
        // is passed as stored, which may be null.
        FilePagerAdapter adapterFileTab = new FilePagerAdapter(fm, 2, this, parseArguments() ? getArguments().getInt("pkAccount") : -1, (HashSet<Integer>) getArguments().getSerializable("fileId"));
        viewPagerFiles.setAdapter(adapterFileTab);
        viewPagerFiles.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout_files));
        // Runs after the adapter is set, so the select() below reaches onTabSelected and moves the
        // pager to a page that exists.
        if (parseArguments()) {
            Syso.print("TAB shared" + getArguments().getSerializable("fileId") + "  " + getArguments().getInt("pkAccount"));
            tab_layout_files.getTabAt(1).select();
        } else {
            Syso.print("TAB myfiles");
            tab_layout_files.getTabAt(0).select();
        }
    }

    /**
     * Stores the account key and file ids as arguments so they survive fragment recreation;
     * parseArguments reads them back.
     */
    public static FileFragment newInstance(int pkAccount, HashSet<Integer> fileIds) {
        FileFragment fileFragment = new FileFragment();

        Bundle args = new Bundle();
        args.putInt("pkAccount", pkAccount);
        args.putSerializable("fileId", fileIds);
        fileFragment.setArguments(args);
        return fileFragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPagerFiles.setCurrentItem(tab.getPosition());
        tabPosition = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Forwards a toolbar menu click to the current page; any position other than 0 or 1 is
     * ignored.
     */
    public void menuItemClickListener(int menuId, MenuItem item) {
        switch (viewPagerFiles.getCurrentItem()) {
            case 0:
                MyFilesFragment fragment = (MyFilesFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                fragment.menuItemClickListener(menuId, item);

                break;
            case 1:
                SharedWithMeFragment sharedWithMeFragment = (SharedWithMeFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                sharedWithMeFragment.menuItemClickListener(menuId, item);
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((HomeActivity) getActivity()).showHideNotification(false);
        // The toolbar belongs to the activity, so it is looked up again on each call rather than
        // kept from the view.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        TextView tv_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        tv_title.setText(getString(R.string.tv_files));
        ImageView imgNotification = (ImageView) mToolbar.findViewById(R.id.img_notification);
        mToolbar.setNavigationIcon(R.drawable.favorites_list_search);
        // Passes the negated flag and then flips it, so isSearchShowing always matches what was
        // last asked of HomeActivity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
            }
        });


        // The first item shows the layout not in use: the list icon while grid is on, the grid
        // icon otherwise; the third item is hidden on this screen.
        if (menu != null) {
            if (isGrid) {
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
            } else {
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
            }
            menu.findItem(R.id.menu_second).setIcon(R.drawable.filter);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded only to the page currently showing.
        super.onActivityResult(requestCode, resultCode, data);
        Syso.print(">>> in FileFragment onActivityResult");
        switch (viewPagerFiles.getCurrentItem()) {
            case 0:
                MyFilesFragment fragment = (MyFilesFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                SharedWithMeFragment sharedWithMeFragment = (SharedWithMeFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                sharedWithMeFragment.onActivityResult(requestCode, resultCode, data);
                break;

        }

    }

    /**
     * True when the current page has something to step back from: a folder level above 0, or for
     * page 0 a visible selection bar, or selected items in that page's static set. Pairs with
     * performBackStack, which sends onBackPressed to the same page.
     */
    public boolean checkBackStack() {
        switch (viewPagerFiles.getCurrentItem()) {
            case 0:
                MyFilesFragment fragment = (MyFilesFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                if ((fragment.level > 0) || (fragment.llSelection.getVisibility() == View.VISIBLE || FileAdapter.hashMapSelected.size() > 0)) {
                    return true;
                }
                break;
            case 1:
                SharedWithMeFragment sharedWithMeFragment = (SharedWithMeFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                if ((sharedWithMeFragment.level > 0) || FileAdapter.hashMapSelectedShared.size() > 0) {
                    return true;
                }
                break;

        }
        return false;
    }

    /**
     * Delegates the back press to the current page's own onBackPressed.
     */
    public void performBackStack() {
        switch (viewPagerFiles.getCurrentItem()) {
            case 0:
                MyFilesFragment fragment = (MyFilesFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                fragment.onBackPressed();
                break;
            case 1:
                SharedWithMeFragment sharedWithMeFragment = (SharedWithMeFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                sharedWithMeFragment.onBackPressed();
                break;

        }
    }

    @Override
    public void onSelectionModeToggle(boolean show) {
        // While selecting, tabs are hidden and a touch listener that consumes every event stops
        // the pager from being swiped to the other page.
        if (show) {
            tab_layout_files.setVisibility(View.GONE);
            // Block paging between tabs while in selection mode
            viewPagerFiles.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            tab_layout_files.setVisibility(View.VISIBLE);
            // Removing the listener lets touches reach the pager again, restoring swipes.
            viewPagerFiles.setOnTouchListener(null);
        }
    }

    @Override
    public void onSharedFolderSlected() {
        // Moving the pager also selects tab 1 through the TabLayoutOnPageChangeListener added in
        // initialise.
        viewPagerFiles.setCurrentItem(1);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Repeats the toolbar setup from onCreateOptionsMenu, then picks the first item's icon
        // from the current page's own isGrid, so the icon follows the page being shown.
        super.onPrepareOptionsMenu(menu);

        ((HomeActivity) getActivity()).showHideNotification(false);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        TextView tv_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        tv_title.setText(getString(R.string.tv_files));
        ImageView imgNotification = (ImageView) mToolbar.findViewById(R.id.img_notification);
        mToolbar.setNavigationIcon(R.drawable.favorites_list_search);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
            }
        });


        switch (viewPagerFiles.getCurrentItem()) {
            case 0:
                if (menu != null) {
                    if (MyFilesFragment.isGrid) {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
                    } else {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
                    }
                    menu.findItem(R.id.menu_second).setIcon(R.drawable.filter);
                    menu.findItem(R.id.menu_first).setVisible(true);
                    menu.findItem(R.id.menu_second).setVisible(true);
                    menu.findItem(R.id.menu_third).setVisible(false);
                }
                break;
            case 1:
                if (menu != null) {
                    if (SharedWithMeFragment.isGrid) {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
                    } else {
                        menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
                    }
                    menu.findItem(R.id.menu_second).setIcon(R.drawable.filter);
                    menu.findItem(R.id.menu_first).setVisible(true);
                    menu.findItem(R.id.menu_second).setVisible(true);
                    menu.findItem(R.id.menu_third).setVisible(false);
                }
                break;

        }
        // Runs on each menu preparation so HomeActivity's search callback, text and bar visibility
        // point back to this fragment.
        setSearchData();
    }

    @Override
    public void search(String searchString) {
        Syso.print("ssssssssssss search in file fragment +" + searchString);

        // Stored before routing so setSearchData can put the same text back into the search view
        // later.
        this.searchString = searchString;
        switch (viewPagerFiles.getCurrentItem()) {
            case 0:
                MyFilesFragment fragment = (MyFilesFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                fragment.onSearchClicked(this.searchString);
                break;
            case 1:
                SharedWithMeFragment sharedWithMeFragment = (SharedWithMeFragment) viewPagerFiles.getAdapter().instantiateItem(viewPagerFiles, viewPagerFiles.getCurrentItem());
                sharedWithMeFragment.onSearchClicked(this.searchString);
                break;

        }
    }

    /**
     * Registers this fragment as the activity's search callback and restores its saved query and
     * search bar visibility.
     */
    private void setSearchData() {
        ((HomeActivity) getActivity()).setCurrentSearchCallBack(this);
        ((HomeActivity) getActivity()).setTextInSearchView(searchString);
        ((HomeActivity) getActivity()).showHideSearchBar(isSearchShowing);
    }
}
