/*
 * Shows upcoming meetings in a pull-to-refresh list, ordered by numeric start time and filterable
 * by meeting name. initUI finds the views and creates the shown and full lists. setData builds the
 * adapter over meetingList. setUpcomingList replaces both lists and toggles the "no data" label,
 * and search rebuilds the shown list from the full copy. A pull hands the reload to the host
 * HomeActivity, and hideProgressBar ends the spinner afterwards.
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

public class UpcomingMeetingFragment extends BaseFragment {

    /*********************
     * Variable
     *********************/

    private List<MeetingModel> meetingList;
    private SwipeRefreshLayout swipeContainer;

    private RecyclerView recyclerView;
    private TodayMeetingRecyclerAdapter adapter;
    private TextView tvNodata;
    /**
     * Full sorted set from the last setUpcomingList. search filters from this, never from the
     * already filtered meetingList.
     */
    private List<MeetingModel> tempList;

    public UpcomingMeetingFragment() {

    }

    /*********************
     * New Instance
     *********************/

    public static UpcomingMeetingFragment newInstance() {
        return new UpcomingMeetingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layout, ViewGroup container, Bundle saveInstanceState) {

        View view = layout.inflate(R.layout.fragment_upcoming_meeting, container, false);

        return view;
    }

    @Override
    void initUI(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.upcoming_meeting_recycler_view);
        tvNodata = (TextView) view.findViewById(R.id.tv_no_data_found);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        meetingList = new ArrayList<>();
        tempList = new ArrayList<>();
    }

    @Override
    void setData() {
        setRecyclerAdapter();
    }

    @Override
    void setListener() {

        // Closes and clears the host's search bar before asking it to reload the meetings. This
        // needs the host to be a HomeActivity, or the casts throw.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((HomeActivity) getActivity()).showHideSearchBar(false);
                ((HomeActivity) getActivity()).setTextInSearchView("");
                ((HomeActivity) getActivity()).meetingListRefresh();
            }
        });

    }

    /**
     * The "no data" label is only re-evaluated here when a refresh was actually in progress. A
     * call with no spinner showing changes nothing.
     */
    public void hideProgressBar() {
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
            if (meetingList.size() > 0) {
                tvNodata.setVisibility(View.GONE);
            } else {
                tvNodata.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUpcomingList(List<MeetingModel> upComingList) {
        // Sorts the caller's list itself, comparing start times as longs, so "900" precedes
        // "1700".
        Collections.sort(upComingList, new Comparator<MeetingModel>() {
            @Override
            public int compare(final MeetingModel object1, final MeetingModel object2) {
                try {
                    return Long.compare(Long.parseLong(object1.getMeetingStartTimeStamp()), Long.parseLong(object2.getMeetingStartTimeStamp()));//ascending
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // A timestamp that fails to parse makes its pair compare as equal.
                return 0;
            }
        });

        meetingList.clear();
        meetingList.addAll(upComingList);
        tempList.clear();
        tempList.addAll(upComingList);

        // adapter must already exist from setRecyclerAdapter, which setData calls.
        adapter.notifyDataSetChanged();

        if (meetingList.size() > 0) {
            tvNodata.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
        }

    }

    /*********************
     * Set the adapter to populate data in the recycler view
     *********************/

    private void setRecyclerAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Same adapter class as the today list, built over the same meetingList that later updates
        // mutate in place, but with 2 as its last argument.
        adapter = new TodayMeetingRecyclerAdapter(getActivity(), meetingList, 2);
        recyclerView.setAdapter(adapter);

    }

    public void search(String search) {
        Log.d("UpcomingFragSear", search);
        meetingList.clear();

        for (int i = 0; i < tempList.size(); i++) {

            // Matching lowercases both the name and the query. An empty query matches nothing, so
            // the shown list is left empty.
            if (!search.isEmpty() && tempList.get(i).getMeetingName().toLowerCase().contains(search.toLowerCase())) {
                meetingList.add(tempList.get(i));
            }
        }

        adapter.notifyDataSetChanged();
    }
}
