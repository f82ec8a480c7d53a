/*
 * Shows today's meetings in a pull-to-refresh list, ordered by numeric start time and filterable
 * by meeting name. initUI finds the views and creates two empty lists. setData then builds the
 * adapter over meetingList, so it needs initUI to have run first. Data arrives through
 * setTodayList, which fills both lists and toggles the "no data" label. search rebuilds the
 * visible list from the full copy. Pulling to refresh hands the reload to the host HomeActivity.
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

public class TodayMeetingFragment extends BaseFragment {

    /*********************
     * Variable
     *********************/

    private TodayMeetingRecyclerAdapter adapter;
    /**
     * The list handed to the adapter. New data and filtering both change it in place and then call
     * notifyDataSetChanged.
     */
    private List<MeetingModel> meetingList;
    private SwipeRefreshLayout swipeContainer;

    private TextView mTvNoDataFound;

    private RecyclerView recyclerView;
    /**
     * Full sorted set from the last setTodayList. search always rebuilds meetingList from this, so
     * one filter never narrows the next.
     */
    private List<MeetingModel> tempList;

    public TodayMeetingFragment() {

    }

    /*********************
     * New Instance
     *********************/

    public static TodayMeetingFragment newInstance() {
        return new TodayMeetingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layout, ViewGroup container, Bundle saveInstanceState) {

        View view = layout.inflate(R.layout.fragment_today_meeting, container, false);

        return view;
    }

    @Override
    void initUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.today_meeting_recycler_view);
        mTvNoDataFound = (TextView) view.findViewById(R.id.tv_no_data_found);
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

        // A pull hides and clears the host's search bar before asking it to reload, so the
        // reloaded list is not left under a stale query. The host must be a HomeActivity or the
        // casts throw.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                ((HomeActivity) getActivity()).showHideSearchBar(false);
                ((HomeActivity) getActivity()).setTextInSearchView("");
                ((HomeActivity) getActivity()).meetingListRefresh();
            }
        });
    }

    /*********************
     * Set the adapter to populate data in the recycler view
     *********************/

    private void setRecyclerAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TodayMeetingRecyclerAdapter(getActivity(), meetingList, 1);
        recyclerView.setAdapter(adapter);
    }

    public void hideProgressBar() {
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    public void setTodayList(List<MeetingModel> todayList) {


        // Sorts the caller's list in place by start time parsed as a long, so "900" comes before
        // "1700" even though a string compare would put it after.
        Collections.sort(todayList, new Comparator<MeetingModel>() {
            @Override
            public int compare(final MeetingModel object1, final MeetingModel object2) {
                try {
                    return Long.compare(Long.parseLong(object1.getMeetingStartTimeStamp()), Long.parseLong(object2.getMeetingStartTimeStamp()));//ascending
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Reached when either timestamp fails to parse; such a pair compares as equal.
                return 0;
            }
        });

        meetingList.clear();
        meetingList.addAll(todayList);
        tempList.clear();
        tempList.addAll(todayList);

        // Needs setRecyclerAdapter to have run already, since adapter is only created there.
        adapter.notifyDataSetChanged();

        if (meetingList.size() > 0) {
            mTvNoDataFound.setVisibility(View.GONE);
        } else {
            mTvNoDataFound.setVisibility(View.VISIBLE);
        }

    }


    public void search(String search) {
        Log.d("TodayFragSear", search);
        meetingList.clear();

        for (int i = 0; i < tempList.size(); i++) {

            // Both sides are lowercased, so "dev" matches "Weekly DevSync". An empty query adds
            // nothing, so the visible list ends up empty.
            if (!search.isEmpty() && tempList.get(i).getMeetingName().toLowerCase().contains(search.toLowerCase())) {
                meetingList.add(tempList.get(i));
            }
        }

        adapter.notifyDataSetChanged();
    }
}
