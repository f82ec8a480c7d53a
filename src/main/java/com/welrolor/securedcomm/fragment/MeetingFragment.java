/*
 * Hosts a two-tab pager of meeting lists, fetches the account's meetings from the server and
 * splits them between the upcoming page (position 0) and the past page (position 1). initUI must
 * run before setData, because setData builds the pager adapter on the views that initUI finds and
 * then starts a fetch. A fetch first checks connectivity, then sends the request on the UI thread.
 * When the request completes, progress on both pages is hidden. On success each meeting is filed
 * by comparing its start with local midnight today. The menu toggles a search bar, and the
 * SearchCallback registered with HomeActivity routes the search text to whichever page is
 * currently shown.
 */
package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.CreateMeetingActivity;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.adapter.MeetingPagerAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetMeetingsListApiCall;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingFragment extends BaseFragment implements SearchCallback {

    /**
     * Tracks whether the HomeActivity search bar is shown, so the first menu item can toggle it.
     * It is reset to false whenever the menu is created or prepared and whenever a fetch starts.
     */
    private boolean isSearchShowing = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds the full result of the last successful fetch. It is cleared and refilled on each
     * success before being split into the two page lists.
     */
    private List<MeetingModel> meetingList;

    /**
     * Account key read from UserPreference in initUI and sent, as a string, with every meetings
     * request.
     */
    private int pkAccount;

    /**
     * Static method to create fragment instance.
     *
     * @return new fragment instance.
     */
    public static MeetingFragment newInstance() {
        return new MeetingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that the options menu callbacks below are invoked for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_meeting, container, false);
    }


    @Override
    void initUI(View rootView) {
        pkAccount = UserPreference.getInstance(getActivity()).getPkAccount();
        meetingList = new ArrayList<>();
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_meeting);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_meeting);
    }

    @Override
    void setData() {
        initialise();
        getMeetingListData(true);
    }

    @Override
    void setListener() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Syso.print("inside settings on create");
        // Assumes the host activity has a toolbar with this id that contains the title and status
        // text views.
        Toolbar toolbar = getActivity().findViewById(R.id.tb_favourites);
        toolbar.setNavigationIcon(null);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.tv_schedule_meeting);
        ((TextView) toolbar.findViewById(R.id.profile_status)).setVisibility(View.GONE);
        ((HomeActivity) getActivity()).showHideNotification(false);
        // Shows the search and add actions and hides the third item.
        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_add);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
        }
        ((HomeActivity) getActivity()).showHideSearchBar(false);
        // The search bar was just hidden, so the flag is reset to match; the next call makes this
        // fragment the receiver of search text typed in HomeActivity.
        isSearchShowing = false;
        ((HomeActivity) getActivity()).setCurrentSearchCallBack(this);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Reapplies the same toolbar and menu setup each time the menu is prepared, but unlike
        // onCreateOptionsMenu it does not register the search callback again.
        super.onPrepareOptionsMenu(menu);
        Syso.print("inside settings on create");
        Toolbar toolbar = getActivity().findViewById(R.id.tb_favourites);
        toolbar.setNavigationIcon(null);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.tv_schedule_meeting);
        ((TextView) toolbar.findViewById(R.id.profile_status)).setVisibility(View.GONE);
        ((HomeActivity) getActivity()).showHideNotification(false);
        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_add);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
        }

        ((HomeActivity) getActivity()).showHideSearchBar(false);
        isSearchShowing = false;

    }

    /**
     * Menu click listener.
     *
     * @param menuId menu id.
     */
    public void menuItemClickListener(int menuId) {
        Syso.print("Inside1 on menu item click listener");
        // The first item flips the search bar, for example from hidden (false) to shown (true),
        // and the flag follows it. The second item opens the create-meeting screen. Other ids are
        // ignored.
        switch (menuId) {
            case R.id.menu_first:
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
                break;
            case R.id.menu_second:
                startActivity(CreateMeetingActivity.getStartIntent(getActivity()));
                break;
        }
    }

    /**
     * Search meetings in the current page.
     *
     * @param searchText text to search.
     */
    private void searchItem(String searchText) {
        // Position 0 is the upcoming page and position 1 the past page; the fragment returned by
        // the adapter's instantiateItem for the current position is cast to that page type. Any
        // other position does nothing.
        int pageCount = viewPager.getCurrentItem();
        switch (pageCount) {
            case 0:
                ((UpcomingMeetingFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).search(searchText);
                break;
            case 1:
                ((PastMeetingFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).search(searchText);
                break;
        }
    }


    /**
     * Initialise necessary data.
     */
    private void initialise() {
        FragmentManager manager = getChildFragmentManager();
        // The adapter has two pages, and an offscreen limit of 2 keeps both page fragments
        // attached, so fetch results can reach the page that is not on screen.
        MeetingPagerAdapter adapter = new MeetingPagerAdapter(manager, 2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Get meeting list from server.
     *
     * @param isProgress is show progress.
     */
    public void getMeetingListData(final boolean isProgress) {
        // Both outcomes are posted to the UI thread before any view is touched. Success returns
        // early if the fragment is detached and getActivity() is null.
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMeetingList(isProgress);
                    }
                });
            }

            @Override
            public void fail() {
                // On failure only the pages' progress indicators are stopped. The try block
                // absorbs errors such as a null activity after detach.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((UpcomingMeetingFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).hideProgressBar();
                            ((PastMeetingFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).hideProgressBar();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getMeetingList(final boolean isProgress) {

        // Starting a fetch marks the search bar as not showing.
        if (isSearchShowing) {
            isSearchShowing = false;
        }
        try {
            if (isProgress)
                showProgressDialog();
            final GetMeetingsListApiCall meetingsListApiCall = new GetMeetingsListApiCall(String.valueOf(pkAccount));
            HttpRequestHandler.getInstance(getActivity()).executeRequest(meetingsListApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception ex) {
                    // The dialog is dismissed only if this fetch showed it. Both pages' progress
                    // is stopped whether or not the call failed.
                    if (isProgress)
                        dismissProgressDialog();
                    UpcomingMeetingFragment upcomingFragment = ((UpcomingMeetingFragment) viewPager.getAdapter().instantiateItem(viewPager, 0));
                    upcomingFragment.hideProgressBar();
                    PastMeetingFragment pastFragment = ((PastMeetingFragment) viewPager.getAdapter().instantiateItem(viewPager, 1));
                    pastFragment.hideProgressBar();
                    // On error the pages keep their previous lists and Utils.isMeetingDataChanged
                    // is left as it was.
                    if (ex == null) {
                        Utils.isMeetingDataChanged = false;
                        meetingList.clear();
                        meetingList.addAll((List<MeetingModel>) meetingsListApiCall.getResult());
                        List<MeetingModel> upcomingList = new ArrayList<>();
                        List<MeetingModel> pastList = new ArrayList<>();
                        for (int i = 0; i < meetingList.size(); i++) {
                            // checkTime returns only 0 or 1, so each meeting lands in exactly one
                            // list. For example, a meeting that started yesterday at 15:00 is
                            // before today's midnight and goes to the past list, while one
                            // starting today at 08:00 goes to the upcoming list.
                            int validity = checkTime(meetingList.get(i).getMeetingName(), meetingList.get(i).getMeetingStartTimeStamp(), meetingList.get(i).getMeetingEndTimeStamp());
                            switch (validity) {
                                case 0:
                                    upcomingList.add(meetingList.get(i));
                                    break;
                                case 1:
                                    pastList.add(meetingList.get(i));
                                    break;
                            }

                        }
                        // The past page sorts its list newest first before showing it.
                        upcomingFragment.setUpcomingList(upcomingList);
                        pastFragment.setPastList(pastList);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the dialog is dismissed here as well.
            dismissProgressDialog();
        }
    }


    /**
     * Returns 1 if the meeting starts before today, otherwise 0.
     */
    private int checkTime(String meetingName, String startTime, String finishTime) {
        // The boundary is midnight at the start of today in the device's default time zone. Only
        // the meeting start, converted by Utils.getMilliSecondUTC, is compared against it. For
        // example, a start at 23:30 last night gives startDate < tt, so the result is 1. If
        // conversion throws, the meeting counts as upcoming (0).
        Calendar current = Calendar.getInstance();
        current.set(Calendar.MILLISECOND, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.HOUR_OF_DAY, 0);
        long tt = current.getTimeInMillis();
        Calendar currentEnd = Calendar.getInstance();
        currentEnd.set(Calendar.MILLISECOND, 0);
        currentEnd.set(Calendar.SECOND, 59);
        currentEnd.set(Calendar.MINUTE, 59);
        currentEnd.set(Calendar.HOUR_OF_DAY, 23);
        try {
            long startDate = Utils.getMilliSecondUTC(startTime);
            if (startDate < tt) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A static flag set elsewhere to ask for a refetch. It is cleared only once a fetch
        // succeeds.
        if (Utils.isMeetingDataChanged) {
            getMeetingListData(true);
        }
    }

    @Override
    public void search(String text) {
        // Text typed in the HomeActivity search bar arrives here and is passed to the page
        // currently shown.
        Syso.print("Meeting serach text: " + text);
        searchItem(text);
    }
}
