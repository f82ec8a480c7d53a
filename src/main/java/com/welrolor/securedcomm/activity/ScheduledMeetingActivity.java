/*
 * Shows the user's meetings split across three tabs (upcoming, past and today) and lets the user
 * search the visible tab or open meeting creation. getMeetingList fetches the list from the
 * server, and checkTime sorts each meeting into one bucket. Each bucket then goes to the fragment
 * the pager adapter holds at the matching position. Page positions are a shared contract:
 * searchItem and the fetch callback both cast pager pages by index, so 0, 1 and 2 must stay
 * upcoming, past and today. A static flag in Utils triggers a refetch when the screen resumes.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MeetingPagerAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fragment.PastMeetingFragment;
import com.welrolor.securedcomm.fragment.TodayMeetingFragment;
import com.welrolor.securedcomm.fragment.UpcomingMeetingFragment;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetMeetingsListApiCall;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduledMeetingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account key read from UserPreference in inItUi and sent with the meeting list request.
     */
    private int pkAccount;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout mSearchLayout;
    private ImageView ivSearch;
    private ImageView ivAddMeeting;
    private EditText etSearchView;
    private Button btnSearch;
    /**
     * Tracks whether the search bar is open; onClick flips it after each toggle so it matches the
     * bar's visibility.
     */
    private boolean isSearchShowing = false;
    /**
     * Latest full server result. It is cleared and refilled on each successful fetch before being
     * split into the three tabs.
     */
    private List<MeetingModel> meetingList;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ScheduledMeetingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_meeting);
        // Starts the fetch right after the layout is set. The fetch reads pkAccount, meetingList
        // and viewPager, which are only assigned in inItUi and setData, so those must have run by
        // the time the request starts and completes.
        getMeetingList();
    }

    @Override
    void inItUi() {
        pkAccount = UserPreference.getInstance(this).getPkAccount();
        meetingList = new ArrayList<>();
        btnSearch = (Button) findViewById(R.id.btn_done);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivAddMeeting = (ImageView) findViewById(R.id.iv_add_meeting);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_meeting);
        viewPager = (ViewPager) findViewById(R.id.viewpager_meeting);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        etSearchView = (EditText) findViewById(R.id.search_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }

        TextView tvToolbarTitle = (TextView) findViewById(R.id.header_title);
        tvToolbarTitle.setText(getString(R.string.tv_schedule_meeting));
    }

    @Override
    void setListener() {
        ivSearch.setOnClickListener(this);
        ivAddMeeting.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // lets the EditText apply its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hidKeyBoard(ScheduledMeetingActivity.this);
                    searchItem(etSearchView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The cast in each case must match MeetingPagerAdapter's page order (0 upcoming, 1 past,
     * 2 today), or it throws ClassCastException. A position outside 0 to 2 searches nothing but
     * still clears the box.
     */
    private void searchItem(String text) {
        switch (viewPager.getCurrentItem()) {
            case 2:
                TodayMeetingFragment todayMeetingFragment = (TodayMeetingFragment) viewPager.getAdapter()
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                todayMeetingFragment.search(text);
                break;

            case 0:
                UpcomingMeetingFragment upcomingMeetingFragment = (UpcomingMeetingFragment) viewPager.getAdapter()
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                upcomingMeetingFragment.search(text);
                break;

            case 1:
                PastMeetingFragment pastMeetingFragment = (PastMeetingFragment) viewPager.getAdapter()
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                pastMeetingFragment.search(text);
                break;
        }

        etSearchView.setText("");
    }

    @Override
    void setData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Three pages, with an offscreen limit of 3 that covers both pages beside the current one.
        // No page is torn down while swiping, so all three fragments stay alive for the fetch
        // callback.
        MeetingPagerAdapter meetingPagerAdapter = new MeetingPagerAdapter(fragmentManager, 3);
        viewPager.setAdapter(meetingPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Shows or hides the search bar and clears its text either way. Showing moves focus to the
     * box; hiding closes the keyboard.
     */
    public void showHideSearchBar(boolean isShowing) {
        mSearchLayout.setVisibility(isShowing ? View.VISIBLE : View.GONE);
        etSearchView.setText("");

        if (!isShowing) {
            Utils.hidKeyBoard(this);
        } else {
            etSearchView.requestFocus();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            onBackPressed();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                // Passes the inverted flag first and only then stores it, so the bar and
                // isSearchShowing stay in step.
                showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
                break;
            case R.id.iv_add_meeting:
                Intent intent = CreateMeetingActivity.getStartIntent(this);
                startActivity(intent);
                break;
            case R.id.btn_done:
                Utils.hidKeyBoard(this);
                // The done button searches the same trimmed text as the keyboard search action.
                searchItem(etSearchView.getText().toString().trim());
                break;
        }
    }


    /**
     * Shows a progress dialog and requests the meeting list for pkAccount. On completion it hides
     * every tab's progress bar whether or not the call failed. On success it rebuilds meetingList
     * and refills all three tabs; on error the tabs keep their previous lists.
     */
    public void getMeetingList() {
        try {
            showProgressDialog();
            final GetMeetingsListApiCall meetingsListApiCall = new GetMeetingsListApiCall(String.valueOf(pkAccount));


            HttpRequestHandler.getInstance(this).executeRequest(meetingsListApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    dismissProgressDialog();

                    // Fragments are looked up by the fixed positions 2, 0 and 1, so these casts
                    // fail if the adapter's page order changes.
                    TodayMeetingFragment todayMeetingFragment = (TodayMeetingFragment) viewPager.getAdapter()
                            .instantiateItem(viewPager, 2);
                    todayMeetingFragment.hideProgressBar();

                    UpcomingMeetingFragment upcomingMeetingFragment = (UpcomingMeetingFragment) viewPager.getAdapter()
                            .instantiateItem(viewPager, 0);
                    upcomingMeetingFragment.hideProgressBar();

                    PastMeetingFragment pastMeetingFragment = (PastMeetingFragment) viewPager.getAdapter()
                            .instantiateItem(viewPager, 1);
                    pastMeetingFragment.hideProgressBar();

                    if (error == null) {
                        meetingList.clear();
                        meetingList.addAll((List<MeetingModel>) meetingsListApiCall.getResult());

                        List<MeetingModel> todayMeetingList = new ArrayList<>();
                        List<MeetingModel> upcomingList = new ArrayList<>();
                        List<MeetingModel> pastMeetingList = new ArrayList<>();

                        for (int i = 0; i < meetingList.size(); i++) {
                            // Each meeting lands in exactly one bucket by its start time. The 0, 1
                            // and 2 here are checkTime's codes, not pager positions: code 0 feeds
                            // the today tab at position 2.
                            int status = checkTime(meetingList.get(i).getMeetingName(),
                                    meetingList.get(i).getMeetingStartTimeStamp(),
                                    meetingList.get(i).getMeetingEndTimeStamp());

                            switch (status) {
                                case 0:
                                    todayMeetingList.add(meetingList.get(i));
                                    break;
                                case 1:
                                    upcomingList.add(meetingList.get(i));
                                    break;
                                case 2:
                                    pastMeetingList.add(meetingList.get(i));
                                    break;
                            }
                        }

                        todayMeetingFragment.setTodayList(todayMeetingList);
                        upcomingMeetingFragment.setUpcomingList(upcomingList);
                        pastMeetingFragment.setPastList(pastMeetingList);
                    }

                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the dialog is dismissed here so it does
            // not stay on screen.
            dismissProgressDialog();
        }
    }

    // Returns 0 for a meeting starting today, 1 for an upcoming one and 2 for a past one
    private int checkTime(String meetingName, String meetingStartTime, String meetingEndTime) {

        // Today runs from local midnight (00:00:00.000) to 23:59:59.000 in the device time zone,
        // and only the start time is compared against that window.
        Calendar calendarTodayS = Calendar.getInstance();
        calendarTodayS.set(Calendar.MILLISECOND, 0);
        calendarTodayS.set(Calendar.SECOND, 0);
        calendarTodayS.set(Calendar.MINUTE, 0);
        calendarTodayS.set(Calendar.HOUR_OF_DAY, 0);

        long currentTimeS = calendarTodayS.getTimeInMillis();

        Calendar calendarTodayE = Calendar.getInstance();
        calendarTodayE.set(Calendar.MILLISECOND, 0);
        calendarTodayE.set(Calendar.SECOND, 59);
        calendarTodayE.set(Calendar.MINUTE, 59);
        calendarTodayE.set(Calendar.HOUR_OF_DAY, 23);


        try {
            long startDate = Utils.getMilliSecondUTC(meetingStartTime);
            // Example: with today starting at 00:00, a start yesterday at 22:00 gives 2, today at
            // 10:00 gives 0 and tomorrow at 09:00 gives 1. The upper bound is exclusive, so a
            // start at 23:59:59.500 counts as upcoming.
            if (startDate < currentTimeS) {
                return 2;
            } else if (currentTimeS <= startDate && startDate < calendarTodayE.getTimeInMillis()) {
                return 0;
            } else {
                return 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A start time that fails to parse is reported as today.
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the shared flag is set, the list is refetched and the flag reset, so each raising
        // of the flag causes a single reload.
        if(Utils.isMeetingDataChanged){
            getMeetingList();
            Utils.isMeetingDataChanged = false;
        }
    }
}
