/*
 * Shows the user's unsecured contacts in a grid or a list and offers to call, text or invite them.
 * A load starts when the fragment becomes visible or resumes with nothing loaded, on
 * pull-to-refresh, or when permission 100 is granted. It pings first, then fetches the account's
 * contacts from the server and passes them to a background task that builds the displayed list,
 * filtered by the search text. Both adapters wrap the same listFavouritesModel, which is refilled
 * in place. Grid taps, popup items and dialog actions first set currentContactClicked, and the
 * call or SMS code reads it, also after a permission prompt returns.
 */
package com.welrolor.securedcomm.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.SettingsActivity;
import com.welrolor.securedcomm.adapter.UnsecuredContactsGridAdapter;
import com.welrolor.securedcomm.adapter.UnsecuredContactsListAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.interfacemodel.UnSecuredDialogGrid;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetSecuredContactsApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogUnSecuredGridContact;
import com.welrolor.securedcomm.utility.FetchContacts;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives grid item taps, list row option and invite callbacks, grid dialog actions, and search
 * text that HomeActivity forwards once setSearchData registers this fragment.
 */
public class FavouritesUnsecuredFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        UnsecuredContactsListAdapter.OnUnSecuredItemClickListener, UnSecuredDialogGrid, SearchCallback {

    /**
     * The one list instance handed to whichever adapter is built; it is cleared and refilled
     * rather than replaced, so adapters stay bound to it, and its being empty is what triggers an
     * automatic load.
     */
    List<Contact> listFavouritesModel = new ArrayList<>();
    GridView gridViewUnSecured;
    RecyclerView favUnSecuredRecyclerView;
    UnsecuredContactsGridAdapter unsecuredContactsGridAdapter;
    UnsecuredContactsListAdapter unsecuredContactsListAdapter;
    /**
     * The contact that the next call or message acts on; it stays set across a permission request
     * so onRequestPermissionsResult can finish the action.
     */
    Contact currentContactClicked = null;
    /**
     * Static, so the grid/list choice is shared by every instance of this fragment; onCreateView
     * resets it to grid.
     */
    static boolean gridSelected;
    ImageView imgListGrid;
    Toolbar mToolbar;
    SwipeRefreshLayout swipeContainer;
    /**
     * Search state kept here so setSearchData can restore the bar and its text whenever the
     * options menu is rebuilt.
     */
    private boolean isSearchShowing = false;
    private String lastSearchText = "";
    /**
     * Server contacts from the last load; search() filters against this copy without going back to
     * the server.
     */
    ArrayList<Contact> userList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites_secured, container, false);
        // Every newly created view starts in grid mode, whatever was toggled before.
        gridSelected = true;
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    void initUI(View view) {
        favUnSecuredRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_secured);
        gridViewUnSecured = (GridView) view.findViewById(R.id.gridview_secured);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        gridViewUnSecured.setOnItemClickListener(this);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh first closes and empties an open search, so the reloaded list is not
                // shown under a stale filter.
                if (isSearchShowing) {
                    isSearchShowing = false;
                    lastSearchText = "";
                    ((HomeActivity) getActivity()).showHideSearchBar(false);
                    ((HomeActivity) getActivity()).setTextInSearchView("");
                }
                checkNetAndCallGetFavouriteApi();
            }
        });
        // Builds the adapter for the current mode right away; it shows nothing until a load fills
        // the shared list.
        setAdapter();
    }

    @Override
    void setData() {

    }

    @Override
    void setListener() {

    }

    private void setAdapter() {
        populateData(gridSelected);
    }

    /**
     * Only the adapter for the mode on screen is notified; the other one picks up the data when
     * populateData rebuilds it on a toggle.
     */
    private void notifyData() {
        if (gridSelected && unsecuredContactsGridAdapter != null)
            unsecuredContactsGridAdapter.notifyDataSetChanged();
        else if (unsecuredContactsListAdapter != null)
            unsecuredContactsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only when attached, nothing is loaded yet, and contacts are readable; below
            // Android M this permission is granted at install, so only the version check applies
            // there.
            if (getActivity() != null && listFavouritesModel.size() == 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
               checkNetAndCallGetFavouriteApi();
            }

        }
    }

    public static FavouritesUnsecuredFragment newInstance() {
        return new FavouritesUnsecuredFragment();

    }

    /**
     * A new adapter is built on every call; the row callbacks come back to this fragment through
     * the listener argument.
     */
    public void setUnSecuredListAdapter() {
        if (getActivity() != null) {
            unsecuredContactsListAdapter = new UnsecuredContactsListAdapter(listFavouritesModel, this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            favUnSecuredRecyclerView.setLayoutManager(layoutManager);
            favUnSecuredRecyclerView.setItemAnimator(new DefaultItemAnimator());
            favUnSecuredRecyclerView.setAdapter(unsecuredContactsListAdapter);
        }
    }

    public void setUnSecuredGridAdapter() {
        if (getActivity() != null) {
            unsecuredContactsGridAdapter = new UnsecuredContactsGridAdapter(getActivity(), listFavouritesModel);
            gridViewUnSecured.setAdapter(unsecuredContactsGridAdapter);
        }
    }

    /**
     * true selects the grid, false the list: the other view is hidden and the chosen adapter is
     * rebuilt over the shared list.
     */
    public void populateData(boolean layout) {
        if (layout) {
            favUnSecuredRecyclerView.setVisibility(View.GONE);
            gridViewUnSecured.setVisibility(View.VISIBLE);
            setUnSecuredGridAdapter();
        } else {
            gridViewUnSecured.setVisibility(View.GONE);
            favUnSecuredRecyclerView.setVisibility(View.VISIBLE);
            setUnSecuredListAdapter();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (getActivity() != null) {
            // A grid tap records the contact and opens its dialog; the actions act on it.
            currentContactClicked = listFavouritesModel.get(i);
            new DialogUnSecuredGridContact(getActivity(), this, currentContactClicked.getImageURL()).show();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The toolbar belongs to the activity, so it is looked up again each time the menu is
        // built.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        mToolbar.setNavigationIcon(null);

        ((HomeActivity) getActivity()).showHideNotification(true);
        if (menu != null) {

            // The first item's icon follows the current mode, matching the swap done on each
            // toggle in menuItemClickListener.
            if (gridSelected)
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
            else
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_third).setIcon(R.drawable.meeting_toolbar);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }
        // Registers this fragment for search callbacks and restores the saved search text and bar
        // visibility.
        setSearchData();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setSearchData() {
        ((HomeActivity)getActivity()).setCurrentSearchCallBack(this);
        ((HomeActivity) getActivity()).setTextInSearchView(lastSearchText);
        ((HomeActivity) getActivity()).showHideSearchBar(isSearchShowing);
    }

    /**
     * Handles the toolbar item ids the host passes in; the item is passed too so its icon can be
     * changed in place.
     */
    public void menuItemClickListener(int id, MenuItem item) {
        switch (id) {
            case R.id.menu_first:
                // The flag is flipped before populateData so the rebuild and the new icon match
                // the new mode.
                gridSelected = !gridSelected;
                populateData(gridSelected);
                if (gridSelected)
                    item.setIcon(R.drawable.favorites_list_menu);
                else
                    item.setIcon(R.drawable.favorites_list_grid);

                break;
            case R.id.menu_second:
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                // The bar is told the new state first, then the flag is flipped to match it.
                isSearchShowing=!isSearchShowing;
                break;
            case R.id.menu_third:
                Intent intent = SettingsActivity.getStartIntent(getActivity(), null);
                startActivity(intent);
                break;
        }


    }

    /**
     * Runs on the UI thread, since it touches swipeContainer; checkNetAndCallGetFavouriteApi hops
     * there before calling it.
     */
    private void callGetFavouriteApi() {
        if (!checkInternet())
            return;
        try {
            swipeContainer.setRefreshing(true);
            final GetSecuredContactsApiCall securedContactsApiCall = new GetSecuredContactsApiCall(
                    String.valueOf(UserPreference.getInstance(getActivity().getApplicationContext()).getPkAccount()),false);
            HttpRequestHandler.getInstance(getActivity()).executeRequest(securedContactsApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    swipeContainer.setRefreshing(false);
                    // Reset before reading the result, so an exception or any response code other
                    // than 2023 leaves an empty server list.
                    userList = new ArrayList<>();
                    if (null == e) {
                        ServerResponseList result = (ServerResponseList) securedContactsApiCall.getResult();
                        if (result.getCode() == 2023) {
                            userList = result.getData();
                        }
                    }
                    // The background step runs on every outcome with an empty search string, so
                    // the shared list is rebuilt after each load.
                    new GetContact(userList, "").execute();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        // Covers the case where the pager marked this fragment visible before it was attached.
        if (getUserVisibleHint() && listFavouritesModel.size() == 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            checkNetAndCallGetFavouriteApi();
        }
    }


    /**
     * Builds the displayed list off the main thread from a server list and a search string, then
     * replaces the shared list on the UI thread.
     */
    private class GetContact extends AsyncTask<Void, Void, ArrayList<Contact>> {

        ArrayList<Contact> userList;
        String searchString;
        Context context;

        public GetContact(ArrayList<Contact> userList, String searchString) {
            this.userList = userList;
            this.searchString = searchString;
        }

        @Override
        protected void onPreExecute() {
            // The context is captured on the UI thread; if the fragment is already detached it is
            // null, and doInBackground returns an empty list.
            context = getActivity();
            swipeContainer.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            if (context == null)
                return new ArrayList<>();
            return FetchContacts.readContacts(context, this.userList, searchString);
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> listContacts) {
            super.onPostExecute(listContacts);
            swipeContainer.setRefreshing(false);
            // The shared list is cleared and refilled in place so the existing adapter sees the
            // change after notifyData.
            listFavouritesModel.clear();
            listFavouritesModel.addAll(listContacts);
            notifyData();
        }

    }


    /**
     * Request codes match those sent from this class: 109 for the call, 110 for a plain message
     * and 111 for an invite; 100 reloads the list once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 100 and 109 act only on a grant; grantResults can be empty if the prompt was
            // interrupted, hence the length check.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkNetAndCallGetFavouriteApi();

                }
                break;
            case 109:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Utils.startCall(getActivity(), currentContactClicked.getPhone());
                break;

            // 110 and 111 go back into callSendSMS with the invite flag the request code carried.
            case 110:
                callSendSMS(false);
                break;
            case 111:
                callSendSMS(true);
                break;
        }
    }

    private void openSecuredListPopUpMenu(Contact securedListModel, View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_unsecured_pop_up, popupMenu.getMenu());
        // A null row leaves the previously chosen contact in place for the popup's actions.
        if (securedListModel != null)
            currentContactClicked = securedListModel;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_call:
                        callUser();
                        break;
                    case R.id.menu_message:
                        messageUser(false);
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }


    @Override
    public void onOptionImageClick(Contact model, View view) {
        // A list row's option icon opens the call/message popup, anchored to that icon.
        openSecuredListPopUpMenu(model, view);
    }

    @Override
    public void onInviteFromList(Contact contact) {
        // The invite path sets the contact itself, while the grid dialog's invite relies on the
        // contact stored by onItemClick.
        currentContactClicked = contact;
        messageUser(true);
    }

    @Override
    public void onUnsecuredInviteSelected() {
        messageUser(true);
    }

    @Override
    public void onUnsecuredCallSelected() {
        callUser();
    }

    @Override
    public void onUnsecuredMessageSelected() {
        messageUser(false);
    }

    /**
     * Does nothing with no contact chosen and shows a toast when the contact has no phone;
     * otherwise it goes through the SEND_SMS check.
     */
    private void messageUser(boolean isInvite) {
        Syso.print( " messageUser  " + isInvite );
        if (currentContactClicked != null) {
            if (!TextUtils.isEmpty(currentContactClicked.getPhone()))
                checkSMSPermission(isInvite);
            else
                AlertUtils.showToast(getActivity(), R.string.alert_phone_no_not_exists);
        }
    }

    /**
     * An invite sends the user's name, a fixed invite text and an invite address whose inviter
     * parameter is the name with only spaces encoded, e.g. "first last" becomes "first%20last"; a
     * plain message passes an empty body.
     */
    private void callSendSMS(boolean isInvite) {
        Syso.print( "callSendSMS  " + isInvite );
        String userName = String.valueOf(UserPreference.getInstance(getActivity()).getStringField("name"));
        // Without a profile name no SMS is started, for invites and plain messages alike.
        if (!TextUtils.isEmpty(userName)) {
            String inviteUrl = "http://invites.example/invitations.asp?inviter=" + userName.replace(" ", "%20");
            String messageToSend = userName + " " + getString(R.string.sms_invite_message) + inviteUrl;
            Utils.sendSMS(getActivity(), currentContactClicked.getPhone(), !isInvite ? "" : messageToSend);
        } else
            AlertUtils.showToast(getActivity(), "Please update your name in profile");
    }

    /**
     * Same guards as messageUser, but it ends in checkCallPermission.
     */
    private void callUser() {
        if (currentContactClicked != null) {
            if (!TextUtils.isEmpty(currentContactClicked.getPhone()))
                checkCallPermission();
            else
                AlertUtils.showToast(getActivity(), R.string.alert_phone_no_not_exists);
        }
    }


    /**
     * Below Android M the call starts at once; from M on, a missing CALL_PHONE grant asks with
     * code 109 and the call resumes in onRequestPermissionsResult.
     */
    public void checkCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 109);
            else
                Utils.startCall(getActivity(), currentContactClicked.getPhone());
        } else
            Utils.startCall(getActivity(), currentContactClicked.getPhone());
    }

    /**
     * Like checkCallPermission: without SEND_SMS the message resumes in onRequestPermissionsResult
     * under code 111 (invite) or 110 (plain message).
     */
    public void checkSMSPermission(boolean isInvite) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, isInvite ? 111 : 110);
        else
            callSendSMS(isInvite);
    }

    @Override
    public void search(String searchText) {
        // The text is stored so a later menu rebuild restores it, then the cached server list is
        // filtered again without a network call.
        Syso.print("ssssssssssss search in unsecured is +"+searchText);
        lastSearchText = searchText;
        // The cached list is reused, so searching before any load completes works from an empty
        // server list.
        new GetContact(userList, lastSearchText).execute();

    }


    /**
     * Pings first; the callback may arrive off the main thread, so both outcomes post back to the
     * UI thread and are dropped if the fragment has been detached.
     */
    public void checkNetAndCallGetFavouriteApi(){
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the full load runs, which sets the refresh spinner
                            // itself.
                            callGetFavouriteApi();
                        }
                    });
                }
            }

            @Override
            public void fail() {
                try {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the spinner is stopped; the shared list keeps
                                // whatever it held.
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                }
        });
    }
}
