/*
 * Shows the past meetings handed over by MeetingFragment in a RecyclerView, sorted by start time
 * newest first, with a no-data label when the list is empty. Two lists are kept: tempList holds
 * the full set from the last setPastList, while meetingList is what the adapter shows and is
 * rebuilt by search. Pull-to-refresh asks HomeActivity to hide and clear search and reload
 * meetings, and hideProgressBar ends the refresh spinner when that reload completes.
 */
package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.adapter.TodayMeetingRecyclerAdapter;
import com.welrolor.securedcomm.model.MeetingModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PastMeetingFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TodayMeetingRecyclerAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * meetingList is the same object given to the adapter, so it is changed in place and then the
     * adapter is notified, never replaced. tempList keeps the unfiltered copy that search reads
     * from.
     */
    private List<MeetingModel> meetingList, tempList;
    private TextView tvNodata;

    /**
     * Static method to create fragment instance.
     *
     * @return new fragment instance.
     */
    public static PastMeetingFragment newInstance() {
        return new PastMeetingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_past_meeting, container, false);
    }

    @Override
    void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.past_meeting_recycler_view);
        tvNodata = rootView.findViewById(R.id.tv_no_data_found);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        meetingList = new ArrayList<>();
        tempList = new ArrayList<>();
    }

    @Override
    void setData() {
        setRecyclerAdapter();
    }

    @Override
    void setListener() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((HomeActivity) getActivity()).showHideSearchBar(false);
                ((HomeActivity) getActivity()).setTextInSearchView("");
                ((HomeActivity)getActivity()).meetingListRefresh();
            }
        });
    }

    /**
     * Hide progress bar.
     */
    public void hideProgressBar() {
        // The no-data label is updated only while a swipe refresh is active; otherwise this call
        // changes nothing.
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
            if (meetingList.size() > 0) {
                tvNodata.setVisibility(View.GONE);
            } else {
                tvNodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set past meeting list in adapter.
     *
     * @param pastList past meeting list.
     */
    public void setPastList(List<MeetingModel> pastList) {
        // Sorts the caller's list in place by start timestamp parsed as a long, in descending
        // order; for example 1700 comes before 1600. If either value fails to parse, the pair
        // compares as equal.
        Collections.sort(pastList, new Comparator<MeetingModel>() {
            public int compare(MeetingModel m1, MeetingModel m2) {
                try {
                    long time1 = Long.parseLong(m1.getMeetingStartTimeStamp());
                    long time2 = Long.parseLong(m2.getMeetingStartTimeStamp());
                    return Long.compare(time2, time1);
                }
                catch (Exception e ) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // Both lists are refilled from the sorted list, which drops any search filter that was
        // active.
        meetingList.clear();
        meetingList.addAll(pastList);
        tempList.clear();
        tempList.addAll(pastList);
        adapter.notifyDataSetChanged();
        if (meetingList.size() > 0) {
            tvNodata.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
        }
    }

    private void setRecyclerAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives meetingList itself, which is why later updates change that list
        // rather than assign a new one.
        adapter = new TodayMeetingRecyclerAdapter(getActivity(),meetingList, 3);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Search past meeting.
     *
     * @param searchText text to search.
     */
    public void search(String searchText) {
        Log.d("PastFragSear" , searchText);
        // Case-insensitive substring match on the meeting name over the full set. Empty text
        // matches nothing, so the shown list becomes empty. The no-data label is not updated here.
        meetingList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            if (!searchText.isEmpty() && tempList.get(i).getMeetingName().toLowerCase().contains(searchText.toLowerCase())) {
                meetingList.add(tempList.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
