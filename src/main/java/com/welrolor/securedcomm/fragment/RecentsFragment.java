/*
 * Shows the user's recent conversations, loaded from the local database and refreshed from the
 * server. Several triggers start a server fetch through callGetMessageApi: the activity being
 * created, the tab becoming visible, a swipe refresh, an ACTION_REFRESH_RECENT_LIST broadcast, and
 * onStart when IS_LOAD_MESSAGE is set. A successful fetch is handed to saveLocal, which registers
 * this fragment as DbController's IRefreshList and saves on a worker thread. refreshList and
 * search then run GetRecentFromDb, which decrypts each row and refills listRecent for the adapter.
 * The static Constants.isDisableGroupDataChanges flag and the disablePrivateGroup preference
 * decide when to reload and which groups to include.
 */
package com.welrolor.securedcomm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.CallActivity;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.MessageActivity;
import com.welrolor.securedcomm.adapter.RecentsAdapter;
import com.welrolor.securedcomm.aes.JsEncryptor;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetRecentMessageApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recents screen of application.
 */
public class RecentsFragment extends BaseFragment implements RecentsAdapter.OnItemClickListener, IRefreshList, SearchCallback {

    private final String TAG = "RECENT_FRAGMENT";
    RecyclerView rRecyclerView;
    /**
     * Guards callGetMessageApi so only one recent-messages request runs at a time; it is set
     * before the request and cleared in its completion callback or when building the request
     * throws.
     */
    private boolean isApiRunning;
    Toolbar mToolbar;
    RecentsAdapter recentsAdapter;
    /**
     * The one list instance given to every RecentsAdapter; loads clear and refill it in place, and
     * setUserVisibleHint treats a size of zero as nothing loaded yet.
     */
    List<Contact> listRecent = new ArrayList<>();
    Handler handler = new Handler();
    private TextView mTvNoDataFound;
    private SwipeRefreshLayout swipeContainer;
    JsEncryptor mJsEncryptor;
    /**
     * Mirrors whether HomeActivity's search bar is shown; menu_first toggles it and a swipe
     * refresh resets it to false.
     */
    private boolean isSearchShowing = false;
    /**
     * Restored into HomeActivity's search view by setSearchData each time the options menu is
     * prepared, and cleared on swipe refresh.
     */
    private String lastSearchText = "";
    /**
     * Cached preference value, reread before most database loads and turned by
     * Utils.isOnlyAgencyGroupAllowed into the String filter that GetRecentFromDb passes to
     * DbController.
     */
    private int disablePrivateGroup = 0;

    public RecentsFragment() {
        //Required empty public constructor
    }

    /**
     * Creating fragment instance
     */
    public static RecentsFragment newInstance() {
        RecentsFragment recentsFragment = new RecentsFragment();
        return recentsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting the option menu
        setHasOptionsMenu(true);

        // Burn-group messages are purged from the database here, before any load in this fragment
        // reads it.
        deleteBurnGroupMessages();

        disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recents, container, false);
        // initialise must run before setAdapter, because setAdapter attaches the adapter to
        // rRecyclerView and would fail on a null view.
        initialise(rootView);
        setAdapter();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first server fetch waits until the activity exists, since the request and its
        // callbacks all use getActivity().
        checkNetAndCallGetMessageApi();
    }

    public void initialise(View rootView) {
        rRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_recent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Syso.print("Inside RECENT");
        super.setUserVisibleHint(isVisibleToUser);
        Syso.print("Inside1 RECENT");
        // A load runs only when the tab becomes visible and either no rows are shown yet or the
        // shared flag says the group setting changed; for example, becoming visible with five rows
        // and the flag false does nothing.
        if ((isVisibleToUser && listRecent.size() == 0) || (isVisibleToUser && Constants.isDisableGroupDataChanges)) {
            Syso.print("Inside2 RECENT");
            disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
            // isFirstTime true leaves the empty-state text as the layout set it if the database
            // returns no rows.
            new GetRecentFromDb(true, "", Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup)).execute();

            checkNetAndCallGetMessageApi();
            // The flag is cleared right after both loads are started; they finish later on other
            // threads.
            Constants.isDisableGroupDataChanges = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database when the group setting changed, but neither calls the server
        // nor clears the flag here.
        if (Constants.isDisableGroupDataChanges) {
            disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
            new GetRecentFromDb(true, "", Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup)).execute();
        }
    }

    /**
     * Sets the adapter.
     */
    public void setAdapter() {
        // Builds a fresh adapter over listRecent on every call; it runs after each non-empty load,
        // and any exception, such as a null view or activity, is only logged.
        try {
            recentsAdapter = new RecentsAdapter(getActivity(), listRecent, this);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            rRecyclerView.setLayoutManager(mLayoutManager);
            rRecyclerView.setHasFixedSize(true);
            rRecyclerView.setAdapter(recentsAdapter);
        } catch (Exception e) {
            Syso.print("NULL POINTER" + e.getMessage());
        }
    }


    @Override
    public void onItemClick(Contact contact, View view) {
        Syso.print("contact" + contact.toString());
        Bundle args = new Bundle();
        // The Contact is passed as a Parcelable under EXTRA_USER_DATA, the key the message screen
        // is started with.
        args.putParcelable("EXTRA_USER_DATA", contact);
        startActivity(MessageActivity.getStartIntent(getActivity(), args));
    }

    @Override
    public void onAudioGroupCallClicked(Contact contact, View view) {
        // Calls are started with a single-recipient list; the audio path passes 1 and the video
        // path passes 3 as the call type.
        ArrayList<Contact> to = new ArrayList<>();
        to.add(contact);
        startActivity(CallActivity.getStartCallerIntent(getActivity(),
                1, to));
    }

    @Override
    public void onVideoGroupCallClicked(Contact contact, View view) {

        ArrayList<Contact> to = new ArrayList<>();
        to.add(contact);
        startActivity(CallActivity.getStartCallerIntent(getActivity(),
                3, to));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        mToolbar.setNavigationIcon(null);
        TextView mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.tv_recent);
        ((HomeActivity) getActivity()).showHideNotification(false);
        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.recent_ic);
            // All three items are hidden when the menu is created; onPrepareOptionsMenu later
            // shows menu_first.
            menu.findItem(R.id.menu_first).setVisible(false);
            menu.findItem(R.id.menu_second).setVisible(false);
            menu.findItem(R.id.menu_third).setVisible(false);
        }

    }

    private void deleteBurnGroupMessages(){
        DbController.getInstance().deleteBurnGroupMessages(getActivity());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        mToolbar.setNavigationIcon(null);
        ((HomeActivity) getActivity()).showHideNotification(false);
        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.recent_ic);
            // Only menu_first, set to the search icon, is visible on this tab.
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(false);
            menu.findItem(R.id.menu_third).setVisible(false);

        }
        // Rebinds the host's search bar to this fragment on every menu preparation, so switching
        // tabs restores this tab's text and visibility.
        setSearchData();
    }


    /**
     * The callback must be registered before the text is set, so that search results go to this
     * fragment's search method.
     */
    private void setSearchData() {

        ((HomeActivity) getActivity()).setCurrentSearchCallBack(this);
        ((HomeActivity) getActivity()).setTextInSearchView(lastSearchText);
        ((HomeActivity) getActivity()).showHideSearchBar(isSearchShowing);
    }

    /**
     * Menu item click listener
     */
    public void menuItemClickListener(int menuItemId) {
        // menu_first toggles the search bar, and menu_second only shows the under-development
        // alert; other ids are ignored.
        switch (menuItemId) {
            case R.id.menu_first:
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                // The host is given the negated value before the field is flipped, so both end up
                // in the same state.
                isSearchShowing = !isSearchShowing;
                break;

            case R.id.menu_second:
                Utils.showUnderDevelopmentAlert(getActivity());
                break;
        }
    }

    @Override
    void initUI(View rootView) {
        // These views are used later by GetRecentFromDb and callGetMessageApi, so this must run
        // before any load or fetch completes.
        mTvNoDataFound = (TextView) rootView.findViewById(R.id.tv_no_data_found);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
    }

    @Override
    void setListener() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Burn-group messages are purged again before refreshing, so the reload does not
                // read them.
                deleteBurnGroupMessages();
                // Clearing an active search makes the refresh show the full, unfiltered list.
                if (isSearchShowing) {
                    isSearchShowing = false;
                    lastSearchText = "";
                    ((HomeActivity) getActivity()).showHideSearchBar(false);
                    ((HomeActivity) getActivity()).setTextInSearchView("");
                }

                // A database reload only happens here if the group setting changed; otherwise the
                // list is updated after the server fetch is saved.
                if (Constants.isDisableGroupDataChanges) {
                    new GetRecentFromDb(true, "", Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup)).execute();
                    Constants.isDisableGroupDataChanges = false;
                }

                // Every swipe ends with a server fetch; callGetMessageApi stops the spinner when
                // it completes, and the fail path stops it when there is no connection.
                checkNetAndCallGetMessageApi();
            }
        });
    }

    @Override
    void setData() {
    }

    /**
     * Calls the web service to get recent messages
     * newer than the last stored time stamp.
     */
    private void callGetMessageApi() {
        try {
            // A second trigger while a request is in flight returns at once and leaves the spinner
            // as it is.
            if (isApiRunning) {
                return;
            }
            isApiRunning = true;
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(true);
            }
            // Asks the server only for messages newer than DbController's last stored timestamp,
            // for the current account, passing "1" as the last argument.
            GetRecentMessageApiCall getMessageApiCall = new GetRecentMessageApiCall(getActivity(), UserPreference.getInstance(getActivity()).getPkAccountString(),
                    DbController.getInstance().getLastTimeStamp(getActivity()), "1");
            HttpRequestHandler.getInstance(getActivity()).executeRequest(getMessageApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception exception) {
                    // The guard is cleared first, before any handling that could throw, so a
                    // failure while reading the response does not block later fetches.
                    isApiRunning = false;
                    try {
                        if (swipeContainer != null) {
                            swipeContainer.setRefreshing(false);
                        }


                        // IS_LOAD_MESSAGE is cleared on every completion, success or failure, so
                        // onStart will not fetch again until something sets it.
                        UserPreference.getInstance(getActivity()).setBooleanField("IS_LOAD_MESSAGE", false);
                        if (exception == null) {

                            ServerResponseList serverResponse = (ServerResponseList) getMessageApiCall.getResult();

                            if (serverResponse == null) {
                                AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                                return;
                            }
                            // Stores the server's disable-private-group value; the next
                            // refreshList or search reads it back from preferences.
                            UserPreference.getInstance(getActivity()).saveDisablePrivateGroup(serverResponse.getDisablePrivateGroup());


                            // Code 2040 carries the message list, which is saved together with the
                            // DISABLE_BURN value; 2041 does nothing; any other code shows the
                            // server's message, or a generic invalid-response text when that
                            // message is empty.
                            switch (serverResponse.getCode()) {
                                case 2040:
                                    ArrayList<MessageList> messageList = serverResponse.getData();
                                    Syso.print("------------- chat list>>>" + messageList);
                                    if (serverResponse != null) {
                                        UserPreference.getInstance(getActivity()).setIntField("DISABLE_BURN", serverResponse.getDisableBurn());
                                    }
                                    saveLocal(messageList);
                                    break;

                                case 2041:
                                    Syso.print("------------- No Recent Messages>>>1");
                                    break;

                                default:
                                    Syso.print("------------- No Recent Messages>>>2");
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                            }

                        } else {
                            // An APIException's own message is shown; any other exception shows
                            // the generic invalid-response text.
                            if (exception instanceof APIException) {
                                APIException apiException = (APIException) exception;
                                AlertUtils.showToast(getActivity(), apiException.getMessage());
                            } else {
                                AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false);
        } catch (Exception e) {
            // Resets the guard when building or sending the request throws, because the completion
            // callback will then never run.
            isApiRunning = false;
            e.printStackTrace();
        }
    }

    /**
     * A null list is ignored; otherwise saving runs on a plain thread so the database writes stay
     * off the UI thread.
     */
    private void saveLocal(final ArrayList<MessageList> userList) {
        if (userList != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbController dbController = DbController.getInstance();
                    // Registers this fragment as DbController's refresh listener before saving;
                    // onDestroy removes it.
                    dbController.iRefreshRecentList = RecentsFragment.this;

                    Syso.print("--------------- saveMessages in recent activity:" + userList.size() + ", isRead false");

                    // IS_FIRST_TIME defaults to true, so the first save uses the flags (true,
                    // false) and every later save uses (false, true); the preference is set false
                    // only after that first save returns.
                    boolean isAppFirstTimeLaunch = UserPreference.getInstance(getActivity()).getBooleanField("IS_FIRST_TIME", true);
                    if (isAppFirstTimeLaunch) {
                        dbController.saveMessages(getActivity(), userList, true, false);
                        UserPreference.getInstance(getActivity()).setBooleanField("IS_FIRST_TIME", false);
                    } else {
                        dbController.saveMessages(getActivity(), userList, false, true);
                    }
                }
            }).start();
        }
    }

    private void showBurnPopUp(ArrayList<MessageList> messageLists) {
        if (messageLists != null) {
            for (int i = 0; i < messageLists.size(); i++) {
            }
        }

    }


    @Override
    public void refreshList() {
        // Rereads the preference because a server response may have just changed it, then reloads
        // unfiltered with isFirstTime false so an empty result shows the no-data text.
        disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
        new GetRecentFromDb(false, "", Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup)).execute();
        // The badge update is wrapped because the host may be gone or not a HomeActivity; the
        // exception is only logged.
        try {
            ((HomeActivity) getActivity()).updateBadgeCount();
        } catch (Exception e) {
            Syso.print("Home Actitvity ====== null pointer exception");
        }
    }

    @Override
    public void search(String searchText) {
        Syso.print("ssssssssssss search in recent fragment +" + searchText);
        // Kept so setSearchData can put the same text back into the search view when the menu is
        // prepared again.
        lastSearchText = searchText;
        disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
        new GetRecentFromDb(false, searchText, Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup)).execute();
    }

    /**
     * This class is used to get data  from database in a separate thread
     */
    private class GetRecentFromDb extends AsyncTask<Void, Void, ArrayList<Contact>> {

        String searchText;
        boolean isFirstTime = false;
        /**
         * Holds the String returned by Utils.isOnlyAgencyGroupAllowed, passed unchanged to
         * DbController.
         */
        String isShowOnlyAgencyGroup;

        public GetRecentFromDb(boolean isFirstTime, String searchText, String isShowOnlyAgencyGroup) {
            this.isFirstTime = isFirstTime;
            this.searchText = searchText;
            this.isShowOnlyAgencyGroup = isShowOnlyAgencyGroup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected ArrayList<Contact> doInBackground(Void... arg0) {
            // Runs on AsyncTask's background thread; onPostExecute then applies the result on the
            // UI thread.
            return DbController.getInstance().getAllRecentContacts(getActivity(), searchText, isShowOnlyAgencyGroup);
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            super.onPostExecute(contacts);
            Syso.print("Got message list from db >>> " + contacts);
            // A null result and an empty list are both handled as "no data" in the else branch.
            if (contacts != null && contacts.size() > 0) {
                for (Contact contact : contacts) {
                    // Each stored message is decrypted using the receiver's account number as a
                    // String key, and the Contact is updated in place before it is shown.
                    String decryptedMessage = AesUtils.decrypt(contact.getMessage(), String.valueOf(contact.getReceiverPkAccount()));
                    contact.setMessage(decryptedMessage);
                }

                mTvNoDataFound.setVisibility(View.GONE);
                // Clearing and refilling keeps the same list object the adapter holds; setAdapter
                // then rebuilds the adapter over it.
                listRecent.clear();
                listRecent.addAll(contacts);
                setAdapter();
            } else {
                listRecent.clear();
                // The existing adapter is notified instead of rebuilt, so it must already exist
                // from onCreateView.
                recentsAdapter.notifyDataSetChanged();

                if (!isFirstTime) {
                    // On first-time loads the layout's own empty text is kept; later empty loads,
                    // including searches with no match, show no_data_found.
                    mTvNoDataFound.setText(R.string.no_data_found);
                }
                mTvNoDataFound.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so broadcasts are only
        // handled while the fragment is started.
        registerReceiver();

        // IS_LOAD_MESSAGE defaults to false, so a fetch here needs the flag set and a connection;
        // the completion callback clears it again.
        boolean isLoadMessage = UserPreference.getInstance(getActivity()).getBooleanField("IS_LOAD_MESSAGE", false);
        if (isLoadMessage && checkInternet()) {
            callGetMessageApi();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_RECENT_LIST");
        // A new receiver is created on each start and replaces the field, so onStop unregisters
        // the one from the latest start.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Syso.print(">>>>>>>> in Recent screen onReceive");
                // The broadcast carries no data that is read here; it only triggers a fetch when
                // online.
                if (checkInternet()) {
                    callGetMessageApi();
                }
            }
        };
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onStop() {
        super.onStop();
        if (broadcastReceiver != null) {
            try {
                // Unregistering is wrapped because it throws if the receiver is not registered
                // with this activity.
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener set in saveLocal so DbController no longer holds this destroyed
        // fragment.
        DbController.getInstance().iRefreshRecentList = null;
    }

    public void checkNetAndCallGetMessageApi() {

        Syso.print("Inside3 RECENT");
        // Both callbacks post to the UI thread, since callGetMessageApi and the swipe spinner work
        // with views; each does nothing if the activity is already gone.
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                Syso.print("Inside4 RECENT");
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Syso.print("Inside5 RECENT");
                            callGetMessageApi();
                        }
                    });
                else
                    Syso.print("Inside6 RECENT");
            }

            @Override
            public void fail() {
                try {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // With no connection the spinner is stopped and no message is
                                // shown; the list keeps its current rows.
                                swipeContainer.setRefreshing(false);
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
