/*
 * Lists the signed-in account's meetings. onCreate reads the account id from preferences and
 * starts the first fetch, setData creates the backing list and adapter, and pull-to-refresh
 * repeats the fetch. Each successful response replaces the list contents, notifies the adapter and
 * shows or hides a no-data label; a failed request leaves the previous rows in place.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MeetingRecyclerAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetMeetingsListApiCall;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class MeetingListActivity extends BaseActivity {

    private RecyclerView meetingRecyclerView;
    private MeetingRecyclerAdapter adapter;
    /**
     * Created in setData and handed to the adapter; each response refills it in place rather than
     * replacing it.
     */
    private List<MeetingModel> meetingList;
    /**
     * Read once in onCreate; every fetch, refreshes included, uses this value.
     */
    private int pkAccount;
    private TextView mTvNoDataFound;
    private SwipeRefreshLayout swipeContainer;

    public static Intent getStartIntent(Context context) {

        return new Intent(context, MeetingListActivity.class);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting);

        pkAccount = UserPreference.getInstance(getApplicationContext()).getPkAccount();

        getMeetingList();
    }

    @Override
    void inItUi() {
        mTvNoDataFound = findViewById(R.id.tv_no_data_found);
        meetingRecyclerView = findViewById(R.id.rv_meetings_list);
        swipeContainer = findViewById(R.id.swipeContainer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation icon is set only when a toolbar is found; a tap on it arrives in
        // onOptionsItemSelected as android.R.id.home.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
        TextView title = findViewById(R.id.header_title);
        title.setText(getString(R.string.tv_meeting));

    }

    @Override
    void setListener() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMeetingList();
            }
        });
    }

    @Override
    void setData() {
        meetingList = new ArrayList<>();
        setAdapter();

    }

    private void setAdapter() {

        adapter = new MeetingRecyclerAdapter(this, meetingList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        meetingRecyclerView.setLayoutManager(linearLayoutManager);
        meetingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        meetingRecyclerView.setAdapter(adapter);
    }

    private void getMeetingList() {
        try {
            showProgressDialog();
            final GetMeetingsListApiCall meetingsListApiCall = new GetMeetingsListApiCall(String.valueOf(pkAccount));

            HttpRequestHandler.getInstance(this).executeRequest(meetingsListApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception exception) {
                    // Both the progress dialog and the swipe spinner are stopped before the
                    // outcome is checked, so neither stays visible after a failed request.
                    dismissProgressDialog();
                    if (swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                    if (exception == null) {
                        meetingList.clear();
                        // The result is cast as a raw List and its elements are taken as
                        // MeetingModel; clearing first makes each response replace the rows
                        // instead of adding to them.
                        meetingList.addAll((List) meetingsListApiCall.getResult());
                        adapter.notifyDataSetChanged();
                        // Zero meetings makes the no-data label VISIBLE; one or more makes it
                        // GONE.
                        if (meetingList.size() > 0) {
                            mTvNoDataFound.setVisibility(View.GONE);
                        } else {
                            mTvNoDataFound.setVisibility(View.VISIBLE);
                        }
                    }
                }
            },false);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The back arrow hides the keyboard before finishing, and the method then still calls
            // the superclass.
            case android.R.id.home:
                Utils.hideSoftKeyBoard(this);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
