/*
 * Shows the user's groups in a swipe-to-refresh list read from the local database and kept in step
 * with the server. GetGroupsFromDb reads, filters and decrypts the rows off the UI thread, then
 * rebuilds the adapter. callGetGroupsApi fetches the server list, and saveLocal hands it to
 * DbController on a worker thread. Reloads happen when the tab becomes visible with an empty list,
 * when the shared Constants.isDisableGroupDataChanges flag is set, on search, and through
 * IRefreshList. The toolbar, menu and search bar belong to HomeActivity, so every menu and search
 * step casts the host activity to it.
 */
package com.welrolor.securedcomm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.CallActivity;
import com.welrolor.securedcomm.activity.CreatePrivateGroup;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.JoinAgencyActivity;
import com.welrolor.securedcomm.activity.MessageActivity;
import com.welrolor.securedcomm.adapter.GroupsAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetGroupApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupsFragment extends BaseFragment implements GroupsAdapter.OnItemClickListener,
        IRefreshList, SearchCallback {
    /**
     * Backing list handed to every new GroupsAdapter. GetGroupsFromDb replaces its contents before
     * building the adapter. A size of zero makes setUserVisibleHint load data.
     */
    private List<Group> listGroupModel = new ArrayList<>();
    private TextView mTvNoDataFound;
    private RecyclerView groupRecyclerView;
    private GroupsAdapter groupsAdapter;
    private SwipeRefreshLayout swipeContainer;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Guard for callGetGroupsApi. It is set before the request and cleared in onComplete or the
     * catch block, so a second call while a request is in flight returns at once.
     */
    private boolean isApiRunning;
    /**
     * Mirrors whether HomeActivity's search bar is open. The menu_first item toggles it,
     * pull-to-refresh clears it, and setSearchData reapplies it.
     */
    private boolean isSearchShowing = false;
    /**
     * Last text passed to search(). setSearchData restores it into the search view, and
     * pull-to-refresh empties it.
     */
    private String lastSearchText = "";
    /**
     * Preference value passed through Utils.isOnlyAgencyGroupAllowed to build the second query
     * argument. Most loads reread it first, but search() uses the cached value.
     */
    private int disablePrivateGroup = 0;
    AlertDialog alertDialog;
    /**
     * Index checked in the group-creation dialog. It survives between dialog openings and is reset
     * to 0 only after the private-group choice is confirmed.
     */
    int currentSelected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs in order: purges burn messages, registers the refresh receiver on the host
        // activity, then caches the private-group preference.
        super.onCreate(savedInstanceState);
        Syso.print("Inside1 on create");
        deleteBurnGroupMessages();
        registerReceiver();
        disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and enables the options menu; initUI looks the views up.
        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        Syso.print("Inside1 on create view");
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the tab becomes visible and either nothing is loaded yet or the shared
        // flag is set. For example, the first visit with an empty list triggers a database read
        // plus a network fetch, while a later visit with rows and the flag false does nothing.
        if ((isVisibleToUser && listGroupModel.size() == 0) ||
                (isVisibleToUser && Constants.isDisableGroupDataChanges)) {
            Syso.print("Inside1 set user visible hint");
            disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
            // An empty first parameter is the search text; the second is the agency-only argument,
            // and both are Strings to match AsyncTask<String, …>.
            new GroupsFragment.GetGroupsFromDb().execute("",
                    Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
            checkNetAndCallGetGroupsApi();
            // The flag is cleared after both loads start, so onResume or the next visibility
            // change does not repeat them.
            Constants.isDisableGroupDataChanges = false;
        }
    }

    public static GroupsFragment newInstance() {
        Syso.print("Inside1 new Instance");
        GroupsFragment groupsFragment = new GroupsFragment();
        return groupsFragment;
    }

    @Override
    public void onStart() {
        Syso.print("Inside1 on start");
        super.onStart();

    }

    /**
     * Builds a new adapter and layout manager on each call instead of notifying the existing
     * adapter. Any exception is only logged, leaving the list as it was.
     */
    private void setAdapter() {
        Syso.print("Inside1 set adapter");
        try {
            groupsAdapter = new GroupsAdapter(listGroupModel, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            groupRecyclerView.setLayoutManager(linearLayoutManager);
            groupRecyclerView.setItemAnimator(new DefaultItemAnimator());
            groupRecyclerView.setAdapter(groupsAdapter);
        } catch (Exception e) {
            Syso.print("Inside1 " + e.getMessage());
        }
    }

    private void deleteBurnGroupMessages() {
        // Called from onCreate and from every pull-to-refresh, before the list is reloaded.
        DbController.getInstance().deleteBurnGroupMessages(getActivity());
    }

    @Override
    public void onItemClick(Group group, View view) {
        Syso.print("Inside1 on item click");
        // Builds the same Contact as convertGroupToContact, plus the auto-burn setting, marked as
        // a group with 1. MessageActivity receives it as a Parcelable under "EXTRA_USER_DATA".
        Contact contact = new Contact();
        contact.setName(group.getName());
        contact.setPkAccount(group.getPkAccount());
        contact.setImageURL(group.getImageURL());
        contact.setIsGroup(1);
        contact.setGroupUsers(group.getGroupUsers());
        contact.setIsAgencyGroup(group.getIsAgencyGroupValue());
        contact.setOneWay(group.isOneWayValue());
        contact.setDisableBurn(group.isDisableBurnValue());
        contact.setTimeStamp(group.getTimestamp());
        contact.setAdminPkAccount(group.getAdminPkAccount());
        contact.setAutoBurn(group.getAutoBurn());

        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_USER_DATA", contact);

        startActivity(MessageActivity.getStartIntent(getActivity(), bundle));
    }

    @Override
    public void onMenuClicked(Group group, View view) {
        openPopupWindow(group, view);
    }

    private void openPopupWindow(Group group, View view) {
        // The tapped view's screen position sets the vertical anchor. With TOP|RIGHT gravity the
        // popup sits 10 px from the right edge and 120 px below the view's top; for example, a
        // view at y=400 puts the popup at y=520.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];

        LayoutInflater layoutInflaterForPopUp1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewCallDialog = layoutInflaterForPopUp1.inflate(R.layout.layout_call_dialog, null);
        final PopupWindow popup = new PopupWindow(getActivity());
        popup.setContentView(viewCallDialog);
        popup.setFocusable(true);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_back));
        popup.showAtLocation(viewCallDialog, Gravity.TOP | Gravity.RIGHT, 10, p.y + 120);
        // dim the window behind the popup
        try {
            // Takes the content view's grandparent as the popup window's root view to change its
            // window flags. If that cast or lookup throws, the catch leaves the popup shown
            // without dimming.
            View container = (View) popup.getContentView().getParent().getParent();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p1 = (WindowManager.LayoutParams) container.getLayoutParams();
            p1.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p1.dimAmount = 0.5f;
            wm.updateViewLayout(container, p1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout llVoicCall, llVideoCall;

        llVoicCall = (LinearLayout) viewCallDialog.findViewById(R.id.ll_audio_call);
        llVideoCall = (LinearLayout) viewCallDialog.findViewById(R.id.ll_video_call);

        // Each call type is hidden once the group's member count exceeds its own limit, so a large
        // group may offer only one of the two rows.
        if (Utils.getGroupUserCount(group.getGroupUsers()) > Constants.CallUtils.MAX_AUDIO_GROUP_MEMBERS) {
            llVoicCall.setVisibility(View.GONE);
        }
        if (Utils.getGroupUserCount(group.getGroupUsers()) > Constants.CallUtils.MAX_VIDEO_GROUP_MEMBERS) {
            llVideoCall.setVisibility(View.GONE);
        }

        // The audio row passes call type 1 and the video row passes 3, each with a single group
        // Contact. The popup is dismissed whether or not the internet check passed.
        llVoicCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInternet()) {
                    ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
                    Contact contact = convertGroupToContact(group);
                    contactArrayList.add(contact);
                    startActivity(CallActivity.getStartCallerIntent(getActivity(), 1, contactArrayList));
                }
                popup.dismiss();
            }
        });
        llVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInternet()) {
                    ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
                    Contact contact = convertGroupToContact(group);
                    contactArrayList.add(contact);
                    startActivity(CallActivity.getStartCallerIntent(getActivity(), 3, contactArrayList));
                }
                popup.dismiss();

            }
        });
    }

    /**
     * Maps a Group to a group Contact for the call screen. It copies the same fields as
     * onItemClick except auto-burn.
     */
    public Contact convertGroupToContact(Group group) {
        Contact contact = new Contact();
        contact.setName(group.getName());
        contact.setPkAccount(group.getPkAccount());
        contact.setImageURL(group.getImageURL());
        contact.setIsGroup(1);
        contact.setGroupUsers(group.getGroupUsers());
        contact.setIsAgencyGroup(group.getIsAgencyGroupValue());
        contact.setOneWay(group.isOneWayValue());
        contact.setDisableBurn(group.isDisableBurnValue());
        contact.setTimeStamp(group.getTimestamp());
        contact.setAdminPkAccount(group.getAdminPkAccount());
        return contact;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Syso.print("Inside1 on create options menu");
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        toolbar.setNavigationIcon(null);
        final TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.tv_single_group);
        ((HomeActivity) getActivity()).showHideNotification(false);

        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_add);

            menu.findItem(R.id.menu_first).setVisible(false);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Syso.print("Inside1 on prepare options menu");
        super.onPrepareOptionsMenu(menu);
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        toolbar.setNavigationIcon(null);
        ((HomeActivity) getActivity()).showHideNotification(false);

        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_add);

            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
        }

        setSearchData();
    }

    /**
     * Registers this fragment as HomeActivity's search callback so typed text reaches search(). It
     * also restores the previous text and bar visibility when the menu is prepared again.
     */
    private void setSearchData() {
        Syso.print("Inside1 set search data");
        ((HomeActivity) getActivity()).setCurrentSearchCallBack(this);
        ((HomeActivity) getActivity()).setTextInSearchView(lastSearchText);
        ((HomeActivity) getActivity()).showHideSearchBar(isSearchShowing);
    }

    /**
     * menu_first toggles the search bar: it shows the negated state first, then flips the field so
     * both agree. menu_second opens the group-creation dialog.
     */
    public void menuItemClickListener(int id) {
        Syso.print("Inside1 on menu item click listener");
        switch (id) {
            case R.id.menu_first:
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
                break;
            case R.id.menu_second:
                showDialogGroupCreation();
                break;

        }

    }

    private void showDialogGroupCreation() {
        Syso.print("Inside1 group creation dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_what_do_you_want_to_do));

        // A preference value of 0 offers both joining an agency group and creating a private
        // group. Any other value offers only joining.
        final String[] items = UserPreference.getInstance(getContext()).getDisablePrivateGroup() == 0 ? new String[]{getString(R.string.dialog_join_agency_group), getString(R.string.dialog_create_private_group)} : new String[]{getString(R.string.dialog_join_agency_group)};


        builder.setSingleChoiceItems(items, currentSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                currentSelected = position;
                Syso.print("position >>" + position);
            }
        });

        builder.setNegativeButton(R.string.tv_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the chosen screen starts. Index 0 opens
                // JoinAgencyActivity; index 1 opens CreatePrivateGroup with null arguments.
                dialog.dismiss();

                switch (currentSelected) {
                    case 0:
                        startActivity(JoinAgencyActivity.getStartIntent(getActivity()));
                        break;
                    case 1:
                        startActivity(CreatePrivateGroup.getStartIntent(getActivity(), null, null));
                        currentSelected = 0;
                        break;
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    void initUI(View view) {
        Syso.print("Inside1 on initui");
        mTvNoDataFound = (TextView) view.findViewById(R.id.tv_no_data_found);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        groupRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_recent);
    }

    @Override
    void setData() {
        // Builds the adapter over whatever the list holds, which may still be empty until the
        // first database load finishes.
        Syso.print("Inside1 setData");
        setAdapter();
    }

    @Override
    void setListener() {
        Syso.print("Inside1 on setListener");

        // set refresh listener
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                deleteBurnGroupMessages();

                // The search is closed and its text cleared so the refreshed list is not left
                // looking filtered. The database reload below passes empty search text anyway.
                if (isSearchShowing) {
                    isSearchShowing = false;
                    lastSearchText = "";
                    ((HomeActivity) getActivity()).showHideSearchBar(false);
                    ((HomeActivity) getActivity()).setTextInSearchView("");

                }
                // The database is reread only when the shared flag is set. The network fetch below
                // runs on every refresh, and it or the failed ping stops the spinner.
                if (Constants.isDisableGroupDataChanges) {
                    new GroupsFragment.GetGroupsFromDb().execute("",
                            Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
                    Constants.isDisableGroupDataChanges = false;
                }
                checkNetAndCallGetGroupsApi();
            }
        });
    }

    @Override
    public void onResume() {
        // Re-enables the options menu on return to the screen. It reloads from the database, with
        // a fresh preference, only when the shared flag was set elsewhere; no network call is made
        // here.
        super.onResume();
        setHasOptionsMenu(true);
        if (Constants.isDisableGroupDataChanges) {
            disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
            new GroupsFragment.GetGroupsFromDb().execute("",
                    Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
            Constants.isDisableGroupDataChanges = false;
        }
    }

    /**
     * params[0] is the search text and params[1] is the agency-only argument. The read runs in the
     * background, and onPostExecute applies the result on the UI thread.
     */
    private class GetGroupsFromDb extends AsyncTask<String, Void, ArrayList<Group>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Syso.print("Inside1  Groups start");
        }

        @Override
        protected ArrayList<Group> doInBackground(String... params) {
            Syso.print("Inside1 on background get groups from db");
            return DbController.getInstance().getAllGroups(getActivity(), params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Group> messageList) {
            super.onPostExecute(messageList);
            // The spinner stops on both branches, including an empty or null result.
            swipeContainer.setRefreshing(false);

            Syso.print("Inside1  Groups done");

            Syso.print("Got message list from db >>> " + messageList);
            if (messageList != null && messageList.size() > 0) {
                for (Group group : messageList) {
                    // Last messages are stored encrypted and decrypted here on the UI thread. The
                    // key is the group's pkAccount as a string, e.g. pkAccount 42 gives the key
                    // "42".
                    group.setLastMessage(AesUtils.decrypt(group.getLastMessage(), String.valueOf(group.getPkAccount())));
                }

                mTvNoDataFound.setVisibility(View.GONE);
                listGroupModel.clear();
                listGroupModel.addAll(messageList);
                setAdapter();
            } else {
                // An empty or null result shows the no-data text over an empty list.
                mTvNoDataFound.setVisibility(View.VISIBLE);
                listGroupModel.clear();
                setAdapter();
            }
        }
    }

    @Override
    public void refreshList() {
        Syso.print("Inside1 refresh");
        disablePrivateGroup = UserPreference.getInstance(getActivity()).getDisablePrivateGroup();
        new GroupsFragment.GetGroupsFromDb().execute("",
                Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
    }

    @Override
    public void search(String text) {
        Syso.print("Inside1 on search  +" + text);
        lastSearchText = text;
        new GroupsFragment.GetGroupsFromDb().execute(text,
                Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
    }


    /**
     * Fetches the groups for the user's pkAccount and shows the spinner while the request runs. On
     * success, the rows reach the screen only through saveLocal and DbController, not directly.
     */
    private void callGetGroupsApi() {
        try {
            if (isApiRunning)
                return;
            isApiRunning = true;
            Syso.print("Inside1 call get group api call");
            swipeContainer.setRefreshing(true);
            final GetGroupApiCall groupApiCall = new GetGroupApiCall(
                    UserPreference.getInstance(getActivity()).getPkAccountString());

            HttpRequestHandler.getInstance(getActivity()).executeRequest(groupApiCall,
                    new ApiCall.OnApiCallCompleteListener() {

                        @Override
                        public void onComplete(Exception error) {
                            isApiRunning = false;
                            swipeContainer.setRefreshing(false);
                            if (error == null) {
                                ServerResponseList serverResponseList = (ServerResponseList)
                                        groupApiCall.getResult();

                                // Only code 2055 counts as success, and its data is saved locally.
                                // Any other code shows the server's message, or the generic
                                // invalid-response text when that message is empty.
                                if (serverResponseList.getCode() == 2055) {
                                    ArrayList<Group> groups = serverResponseList.getData();
                                    saveLocal(groups);
                                } else {
                                    Syso.print("------------- No  group lis>>> ");
                                    // The toast takes the resource id, as the fragment may have
                                    // been left while the request ran.
                                    if (TextUtils.isEmpty(serverResponseList.getMessage()))
                                        AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                                    else
                                        AlertUtils.showToast(getActivity(), serverResponseList.getMessage());
                                }
                            } else {
                                // A failed request shows the generic invalid-response toast; the
                                // list is left unchanged.
                                AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                            }
                        }
                    }, false);

        } catch (Exception e) {
            // Clearing the guard here keeps a failure before the request from blocking all later
            // fetches.
            isApiRunning = false;
            e.printStackTrace();
        }

    }

    /**
     * A null server list is ignored. Otherwise the server list and a snapshot of the shown rows go
     * to checkAndDeleteGroup after saveGroup, both run in order on a new thread.
     */
    private void saveLocal(final ArrayList<Group> groups) {
        Syso.print("Inside1 on save local");
        if (groups != null) {
            // The activity and the groups shown are taken here, on the UI thread, which alone
            // changes the list. While the fragment has its activity, this lets DbController call
            // back into it through IRefreshList; onDestroy clears it.
            final Activity activity = getActivity();
            final ArrayList<Group> shownGroups = new ArrayList<>(listGroupModel);
            if (activity != null)
                DbController.getInstance().iRefreshGroupList = GroupsFragment.this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbController dbController = DbController.getInstance();

                    dbController.saveGroup(activity, groups);
                    dbController.checkAndDeleteGroup(activity, groups, shownGroups);
                }
            }).start();
        }
    }

    /**
     * Listens on the host activity for "ACTION_REFRESH_GROUP_LIST". When the synchronous
     * checkInternet passes, it fetches from the server directly, without the ping used by
     * checkNetAndCallGetGroupsApi.
     */
    private void registerReceiver() {
        Syso.print("Inside1 on register reciver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_GROUP_LIST");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Syso.print("Inside1 on receive BR call get group api from receiver");
                Syso.print(">>>>>>>> in Group screen onReceive");
                if (checkInternet()) {
                    callGetGroupsApi();
                }
            }
        };
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Syso.print("Inside1 on destroy");
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        DbController.getInstance().iRefreshGroupList = null;
    }

    /**
     * The ping callbacks may arrive off the UI thread, so both hop to it. They skip their work
     * when the fragment has no activity. Success starts the guarded fetch; failure only stops the
     * refresh spinner.
     */
    public void checkNetAndCallGetGroupsApi() {
        Syso.print("Inside1 check net call get group api call");
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            callGetGroupsApi();
                        }
                    });
                }
            }

            @Override
            public void fail() {
                try {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
