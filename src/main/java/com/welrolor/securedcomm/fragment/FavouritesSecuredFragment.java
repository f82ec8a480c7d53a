/*
 * Shows the signed-in account's secured contacts as a list or a grid, either favourites only or
 * all contacts, as chosen by the flag passed to newInstance. Contacts reach the screen in two
 * steps: GetContactFromDb reads the local database into listFavouritesModel on a background thread
 * and notifies the adapters, while callGetFavouriteApi fetches from the server and hands the reply
 * to saveLocal, which writes it to the database on a separate thread. The fragment puts itself in
 * one of DbController's refresh slots, and refreshList reloads from the database. Favourite and
 * delete actions call the server, update the database and send ACTION_REFRESH_CONTACT_LIST, which
 * each registered receiver answers with a fresh database and server load; block changes are saved
 * through saveLocal instead.
 */
package com.welrolor.securedcomm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.AddFavoriteActivity;
import com.welrolor.securedcomm.activity.AddMemberCallActivity;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.MemberProfileActivity;
import com.welrolor.securedcomm.activity.MessageActivity;
import com.welrolor.securedcomm.activity.SettingsActivity;
import com.welrolor.securedcomm.adapter.SecuredContactsGridAdapter;
import com.welrolor.securedcomm.adapter.SecuredContactsListAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.interfacemodel.ShowSecuredGridContactDialog;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AddFavoriteApiCall;
import com.welrolor.securedcomm.network.apicall.BlockUnblockUserApiCall;
import com.welrolor.securedcomm.network.apicall.DeleteSecuredContactApiCall;
import com.welrolor.securedcomm.network.apicall.GetSecuredContactsApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogSecuredGridContact;
import com.welrolor.securedcomm.utility.MyImageView;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both adapters, the refresh hook held by DbController, the
 * search target set on HomeActivity and the grid dialog hook; the View.OnClickListener method has
 * an empty body.
 */
public class FavouritesSecuredFragment extends BaseFragment implements AdapterView.OnItemClickListener, SecuredContactsListAdapter.OnItemClickListener, IRefreshList, ShowSecuredGridContactDialog,SearchCallback, View.OnClickListener  {

    /**
     * Contacts currently shown, in the order the database returns them. GetContactFromDb clears
     * and refills it in place, and a 2024 server reply empties it; grid clicks index into it by
     * position.
     */
    List<Contact> listFavouritesModel = new ArrayList<>();
    /**
     * Held per instance, so favourites and all-contacts each keep their own value. Creating this
     * instance's view resets it.
     */
    boolean gridSelected;
    private RecyclerView favRecyclerView;
    /**
     * Each populateData call creates a new adapter of one kind; both stay null until their first
     * creation, so every notify call checks for null.
     */
    SecuredContactsListAdapter securedContactsListAdapter;
    SecuredContactsGridAdapter securedContactsGridAdapter;
    private TextView mTvNoDataFound;
    /**
     * Last contact picked by a grid click or a list long press.
     */
    Contact favouritesModel;
    BroadcastReceiver broadcastReceiver;
    /**
     * Arguments key for the favourites flag, written by newInstance and read both in onCreateView
     * and in setData.
     */
    private static final String EXTRA_IS_FAVOURITE ="EXTRA_IS_FAVOURITE";
    /**
     * True for the favourites list, false for all contacts. It picks the DbController slot, the
     * query run by GetContactFromDb, and whether saveLocal runs its cleanup step.
     */
    private boolean isFavorite;
    Toolbar mToolbar;
    GridView gridViewFavourite;
    ImageView imgListGrid;
    SwipeRefreshLayout swipeContainer;
    /**
     * Starts true and is cleared by notifyData during view creation; onCreateOptionsMenu forces
     * the list icon only while it is still true.
     */
    boolean firstTime = true;
    private Handler handler = new Handler();
    private RelativeLayout rlroot;
    /**
     * Tracks whether HomeActivity's search bar is open for this instance; it and lastSearchText
     * are pushed back to the activity each time this fragment's options menu is built, so each
     * instance gets its own search state back.
     */
    private boolean isSearchShowing  = false;
    private String lastSearchText = "";

    /**
     * Stores the flag in the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment; getArguments() returns null for an instance built without
     * this factory, and setData would then throw.
     */
    public static FavouritesSecuredFragment newInstance(boolean isFavorite){
        FavouritesSecuredFragment fragment =  new FavouritesSecuredFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_FAVOURITE , isFavorite);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites_secured, container, false);
        initialise(view);
        // Order matters here: gridSelected is set false so setAdapter shows the grid, then
        // notifyData flips it to true to record that the grid is showing and that the next toggle
        // goes to the list.
        gridSelected = false;
        setHasOptionsMenu(true);
        setAdapter();
        notifyData();
        // Runs on every view creation; registerReceiver drops any earlier receiver first, so a
        // recreated view leaves one live receiver for this instance.
        registerReceiver();
        try {
            // setData has not read isFavorite yet, so the argument is read here. The try keeps a
            // failure here from aborting view creation.
            checkNetAndCallGetContactApi(getArguments().getBoolean(EXTRA_IS_FAVOURITE));
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    void initUI(View view) {
        mTvNoDataFound = view.findViewById(R.id.tv_no_data_found);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An open search is closed first, because getContact below filters with an empty
                // string rather than the typed text, and the bar would otherwise show text that no
                // longer matches the list.
                if(isSearchShowing) {
                    isSearchShowing = false;
                    lastSearchText = "";
                    ((HomeActivity) getActivity()).showHideSearchBar(false);
                    ((HomeActivity)getActivity()).setTextInSearchView("");
                }
                // Points the slot at this instance again in case it was set to another instance
                // since setData ran.
                DbController dbController = DbController.getInstance();
                if (isFavorite) {
                    dbController.iRefreshFavouriteList = FavouritesSecuredFragment.this;
                } else {
                    dbController.iRefreshContactList = FavouritesSecuredFragment.this;
                }
                // The database load shows what is stored straight away; the server load may later
                // write newer data into the database.
                getContact();

                checkNetAndCallGetContactApi(isFavorite);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (listFavouritesModel.size() == 0) {
                getContact();
                checkNetAndCallGetContactApi(isFavorite);
            }
        }
    }

    @Override
    void setListener() {

    }

    @Override
    void setData() {
        // Throws if the fragment has no arguments, since getArguments() then returns null.
        isFavorite = getArguments().getBoolean(EXTRA_IS_FAVOURITE);
        Syso.print(">>>>>>>>>>> isFavorite " + isFavorite);
        DbController dbController = DbController.getInstance();
        // Favourites and all-contacts instances fill different slots, so one of each can be held
        // by DbController at the same time.
        if (isFavorite) {
            dbController.iRefreshFavouriteList = this;
        } else {
            dbController.iRefreshContactList = this;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAdapter() {
        // With gridSelected false, as set just before in onCreateView, this shows the grid.
        populateData(gridSelected);
    }

    private void initialise(View view) {
        favRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_secured);
        gridViewFavourite = (GridView) view.findViewById(R.id.gridview_secured);
        // The toolbar belongs to the activity, not to this view, so it is found through
        // getActivity() and needs the fragment attached.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        gridViewFavourite.setOnItemClickListener(this);
        rlroot = (RelativeLayout) view.findViewById(R.id.root);
    }

    private void notifyData() {
        // Called once, straight after the first adapter is set, to flip false to true; firstTime
        // is cleared at the same moment.
        gridSelected = !gridSelected;
        firstTime = false;
    }

    public void populateData(boolean isGridSelected) {
        // True shows the list and false the grid, so callers pass the view to switch to, not the
        // one showing. Each call builds a fresh adapter over listFavouritesModel, while the hidden
        // view keeps its old one.
        if (isGridSelected) {
            gridViewFavourite.setVisibility(View.GONE);
            favRecyclerView.setVisibility(View.VISIBLE);
            setSecuredListAdapter();
        } else {
            favRecyclerView.setVisibility(View.GONE);
            gridViewFavourite.setVisibility(View.VISIBLE);
            setSecuredGridAdapter();
        }
    }

    public void setSecuredListAdapter() {
        // Skipped while detached, leaving securedContactsListAdapter at its earlier value,
        // possibly null.
        if (getActivity() != null) {
            securedContactsListAdapter = new SecuredContactsListAdapter(listFavouritesModel, this,this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            favRecyclerView.setLayoutManager(linearLayoutManager);
            favRecyclerView.setAdapter(securedContactsListAdapter);
            favRecyclerView.setHasFixedSize(true);
        }
    }

    public void setSecuredGridAdapter() {
        if (getActivity() != null) {
            securedContactsGridAdapter = new SecuredContactsGridAdapter(getActivity(), listFavouritesModel,this);
            gridViewFavourite.setAdapter(securedContactsGridAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position comes from the grid, which was built from listFavouritesModel, so both must
        // hold the same order.
        favouritesModel = listFavouritesModel.get(position);
        goToChatScreen(favouritesModel);

    }

    private void goToChatScreen(Contact contact) {
        // request status 2: contact request still pending
        if (contact.getRequestStatus() == 2){
            AlertUtils.showToast(getActivity(), getString(R.string.request_is_pending));
        }else {
            // Only the exact string "Y" counts as blocked; any other value opens the chat.
            // getIsBlocked() must not return null, or equals throws here.
            if (!contact.getIsBlocked().equals("Y")) {
                Bundle bundle = new Bundle();
                bundle.putString("CHAT_TYPE", "CHAT_PERSONAL");
                bundle.putParcelable("EXTRA_USER_DATA", contact);
                startActivity(MessageActivity.getStartIntent(getActivity(), bundle));
            } else {
                AlertUtils.showToast(getActivity(), getActivity().getString(R.string.alert_unblock_the_user));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the activity, the same one registerReceiver used, so this needs the
        // fragment still attached.
        if (broadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    private void saveLocal(ArrayList<Contact> userList, final boolean isBlockStatusChanged, final boolean isUserFavorite) {
        // Copied before the worker starts because GetContactFromDb may clear and refill the live
        // list on the main thread while the save runs.
        final List<Contact> shownContacts = new ArrayList<>(listFavouritesModel);
        if (userList != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DbController dbController = DbController.getInstance();
                        // Fills the refresh slot for the list kind this fragment shows.
                        if (isFavorite) {
                            dbController.iRefreshFavouriteList = FavouritesSecuredFragment.this;
                        } else {
                            dbController.iRefreshContactList = FavouritesSecuredFragment.this;
                        }
                        dbController.saveContacts(getActivity(), userList, true);
                        // Runs only on the all-contacts list, with something already shown, and
                        // not for a block-status save. In a block-status save, userList holds just
                        // the one changed contact rather than the full server list. A copy of the
                        // list, taken on the calling thread, is read here.
                        if (!isFavorite && shownContacts.size() > 0 &&!isBlockStatusChanged) {
                            dbController.checkAndDeleteContact(getActivity(), userList, shownContacts);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Found again on each menu build because the toolbar is shared through the activity; the
        // navigation button opens AddFavoriteActivity for either kind of list.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
        ((HomeActivity) getActivity()).showHideNotification(true);
        mToolbar.setNavigationIcon(R.drawable.favorites_list_add);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AddFavoriteActivity.getStartIntent(getActivity()));
            }
        });
        if (menu != null) {
            // The icon shows what a tap switches to: with gridSelected true the grid is showing
            // and the list icon is offered.
            if (gridSelected) {
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
            } else {
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);
            }
            if (firstTime)
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_third).setIcon(R.drawable.meeting_toolbar);
            // Only the toggle and search items are shown; the third item stays hidden.
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
            menu.findItem(R.id.menu_third).setVisible(false);
        }
        // Hands HomeActivity this instance as the search callback along with its saved text and
        // bar state, so searches typed now reach this list.
        setSearchData();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setSearchData() {
        ((HomeActivity)getActivity()).setCurrentSearchCallBack(this);
        ((HomeActivity)getActivity()).setTextInSearchView(lastSearchText);
        ((HomeActivity)getActivity()).showHideSearchBar(isSearchShowing);
    }

    public void menuItemClickListener(int id, MenuItem item) {
        // Trace from a fresh view: gridSelected is true with the grid showing; a tap calls
        // populateData(true), which shows the list, sets the grid icon and flips gridSelected to
        // false; the next tap calls populateData(false) and returns to the grid.
        switch (id) {
            case R.id.menu_first:
                populateData(gridSelected);
                if (gridSelected) {
                    item.setIcon(R.drawable.favorites_list_grid);
                } else {
                    item.setIcon(R.drawable.favorites_list_menu);
                }
                gridSelected = !gridSelected;
                break;
            case R.id.menu_second:
                ((HomeActivity)getActivity()).showHideSearchBar(!isSearchShowing);
                // Flipped after the call, so the bar receives the opposite of the old value and
                // the field then matches the bar.
                isSearchShowing = !isSearchShowing;
                break;
            case R.id.menu_third:
                startActivity(SettingsActivity.getStartIntent(getActivity(), null));
                break;
            default:
                break;
        }
    }

    @Override
    public void showSecuredGridDialog(Contact contact) {
        showPopUpDialogOnLongPress(contact);
    }

    @Override
    public void onFavIconClick(Contact favouritesModel) {
        // Flips the favourite flag straight away; see toggleFavourite for what the flag holds when
        // no request is sent.
        toggleFavourite(favouritesModel);
    }

    @Override
    public void onItemClick(Contact favouritesModel, View view) {
        // Same checks as goToChatScreen: a request status of 2 shows a toast, a contact blocked
        // with "Y" shows another, and otherwise the chat opens.
        if (favouritesModel.getRequestStatus() == 2){
            AlertUtils.showToast(getActivity(), getString(R.string.request_is_pending));
        }else {
            if (!favouritesModel.getIsBlocked().equals("Y")) {
                Bundle bundle = new Bundle();
                bundle.putString("CHAT_TYPE", "CHAT_PERSONAL");
                bundle.putParcelable("EXTRA_USER_DATA", favouritesModel);
                getActivity().startActivity(MessageActivity.getStartIntent(getActivity(), bundle));
            } else {
                AlertUtils.showToast(getActivity(), getActivity().getString(R.string.alert_unblock_the_user));
            }
        }
    }

    @Override
    public void onItemLongClick(Contact favouritesModel, View view) {
        // Only records the contact while attached; no menu opens from a list long press.
        if (getActivity() != null) {
            this.favouritesModel = favouritesModel;
        }
    }

    @Override
    public void onOptionImageClick(Contact favouritesModel, View view) {
        // The popup is placed from the view's screen position, so without a view nothing opens.
        if (view != null)
            openSecuredListPopUpMenu(favouritesModel, view);
    }

    @Override
    public void onCallIconClicked(Contact contact, View view) {
        // The int 0 is passed as it stands, the same value the popup's individual audio item uses.
        Utils.goToCallerScreen(getActivity(), contact,0);
    }

    private void openSecuredListPopUpMenu(final Contact contact, View view) {
        // The popup's top sits 100 px below the tapped view's top on screen and 10 px in from the
        // right edge. Example: a view whose top is at y = 640 gives a popup placed at y = 740.
        int[] loc_int = new int[2];
        view.getLocationOnScreen(loc_int);
        Point point = new Point();
        point.x = loc_int[0];
        point.y = loc_int[1];
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_dialog_view, null);
        final PopupWindow popup = new PopupWindow(getActivity());
        popup.setContentView(popupView);
        // Focusable, so back and taps outside close the popup; its background is set just below.
        popup.setFocusable(true);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_back));
        popup.showAtLocation(popupView, Gravity.TOP | Gravity.RIGHT, 10, point.y + 100);
        try {
            // dim the screen behind the popup
            View container = (View) popup.getContentView().getParent().getParent();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            // Assigning rather than OR-ing replaces every other flag on the popup window's layout
            // params with FLAG_DIM_BEHIND alone.
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.5f;
            wm.updateViewLayout(container, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout ll_message = (LinearLayout) popupView.findViewById(R.id.ll_message);
        LinearLayout ll_block = (LinearLayout) popupView.findViewById(R.id.ll_block);

        LinearLayout ll_audio_call_group = (LinearLayout) popupView.findViewById(R.id.ll_audio_group);
        LinearLayout ll_audio_call_ind = (LinearLayout) popupView.findViewById(R.id.ll_audio_ind);
        LinearLayout ll_video_call_group = (LinearLayout) popupView.findViewById(R.id.ll_video_group);
        LinearLayout ll_video_call_ind = (LinearLayout) popupView.findViewById(R.id.ll_video_ind);
        LinearLayout ll_add_favorite = (LinearLayout) popupView.findViewById(R.id.ll_add_favorite);
        LinearLayout ll_delete = (LinearLayout) popupView.findViewById(R.id.ll_delete);
        // Every action starts its work and then dismisses the popup; the dialogs and requests it
        // starts don't need the popup to stay open.
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToChatScreen(contact);
                popup.dismiss();
            }
        });
        ll_audio_call_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ints 1 and 3 go to AddMemberCallActivity as they stand, while the individual
                // calls pass 0 and 2 to goToCallerScreen.
                startActivity(AddMemberCallActivity.getStartIntent(getActivity(), 1, contact));
                popup.dismiss();
            }
        });
        ll_audio_call_ind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToCallerScreen(getActivity(), contact,0);
                popup.dismiss();
            }
        });
        ll_video_call_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AddMemberCallActivity.getStartIntent(getActivity(), 3, contact));
                popup.dismiss();
            }
        });
        ll_video_call_ind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToCallerScreen(getActivity(), contact,2);
                popup.dismiss();
            }
        });

        ll_add_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavourite(contact);
                popup.dismiss();
            }
        });
        ll_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runBlockUnblock(contact);
                popup.dismiss();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteContactDialog(contact);
                popup.dismiss();
            }
        });
        // Labels follow the contact's current state: a blocked contact offers unblock, a favourite
        // offers removal. Both block branches set the same icon, so only the text differs.
        if (contact.getIsBlocked().equals("Y")) {
            ((MyTextView) ll_block.findViewById(R.id.tv_block)).setText(R.string.menu_unblock);
            ((MyImageView) ll_block.findViewById(R.id.iv_block)).setImageResource(R.drawable.ic_secured_block);
        } else {
            ((MyTextView) popupView.findViewById(R.id.tv_block)).setText(R.string.menu_block);
            ((MyImageView) popupView.findViewById(R.id.iv_block)).setImageResource(R.drawable.ic_secured_block);
        }
        if (contact.getIsFavourite() == 1) {
            ((MyTextView) popupView.findViewById(R.id.tv_fav)).setText(R.string.tv_remove_favorite);
            ((MyImageView) popupView.findViewById(R.id.iv_fav)).setImageResource(R.drawable.ic_select_favorites_popup);
        } else {
            ((MyTextView) popupView.findViewById(R.id.tv_fav)).setText(R.string.tv_add_favorite);
            ((MyImageView) popupView.findViewById(R.id.iv_fav)).setImageResource(R.drawable.ic_unselect_favorites_popup);
        }
        // With calling role 0, both call rows and their separators are hidden.
        if (contact.getCallingRole() == 0){
            popupView.findViewById(R.id.view_audio_call_separator).setVisibility(View.GONE);
            popupView.findViewById(R.id.ll_audio_call).setVisibility(View.GONE);
            popupView.findViewById(R.id.view_video_call_separator).setVisibility(View.GONE);
            popupView.findViewById(R.id.ll_video_call).setVisibility(View.GONE);
        }
    }

    private void showDeleteContactDialog(final Contact contact) {
        // The server is asked only after Yes, and only when checkInternet() reports a connection;
        // otherwise the dialog just closes.
        new AlertDialog.Builder(getActivity())
                .setMessage("Do you want to delete this contact?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (checkInternet()) {
                            deleteSecuredContactUserApiCall(contact);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    private void toggleFavourite(Contact contact) {
        // Flips 0 to 1 and any other value to 0 on the passed object before the network check, so
        // the object keeps the new value even when no request is sent or the server answers with
        // another code. Example: a contact at 1 becomes 0, and 0 is sent as status.
        contact.setIsFavourite(contact.getIsFavourite() == 0 ? 1 : 0);
        if (checkInternet()) {
            addFavoriteUserApiCall(contact, contact.getIsFavourite(), contact.getPkAccountString());
        }
    }

    private void callGetFavouriteApi(final boolean isFavorite) {
        // The spinner is turned on before the request and off when it completes, whatever the
        // outcome; if an exception is thrown before the request is made, the outer catch leaves it
        // spinning.
        try {
            if (swipeContainer != null)
                swipeContainer.setRefreshing(true);
            Syso.print("Callgetcontact happen");
            // Needs the fragment attached, since getActivity() supplies the context for
            // UserPreference and HttpRequestHandler; the account key is sent as a string.
            final GetSecuredContactsApiCall getSecuredContactsApiCall = new GetSecuredContactsApiCall(String.valueOf(UserPreference.getInstance(getActivity().getApplicationContext()).getPkAccount()), isFavorite);
            HttpRequestHandler.getInstance(getActivity()).executeRequest(getSecuredContactsApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    if (swipeContainer != null)
                        swipeContainer.setRefreshing(false);
                    if (e == null) {
                        ServerResponseList serverResponseList = (ServerResponseList) getSecuredContactsApiCall.getResult();
                        int responseCode = serverResponseList.getCode();
                        switch (responseCode) {
                            // Code 2023 only saves the data; the shown list isn't touched here and
                            // changes when the database is read again.
                            case 2023:
                                ArrayList<Contact> listFavouritesModels = serverResponseList.getData();
                                Syso.print("Callgetcontact " + serverResponseList.getData());
                                saveLocal(listFavouritesModels, false, isFavorite);
                                break;
                            case 2024:
                                // The shown list is emptied directly while the database is left as
                                // it is, so the next GetContactFromDb run shows whatever the
                                // database still holds.
                                listFavouritesModel.clear();
                                mTvNoDataFound.setVisibility(View.VISIBLE);
                                if (securedContactsListAdapter != null) {
                                    securedContactsListAdapter.notifyDataSetChanged();
                                }
                                if (securedContactsGridAdapter != null) {
                                    securedContactsGridAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                // Any other code shows the server's message, or a generic one when
                                // that message is empty.
                                AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(serverResponseList.getMessage()) ? serverResponseList.getMessage() : getString(R.string.alert_invalid_response));
                                break;
                        }
                    } else {
                        try {
                            // On a network error the no-data text follows what is already shown,
                            // so cached contacts stay on screen.
                            if (listFavouritesModel != null && listFavouritesModel.size() > 0)
                                mTvNoDataFound.setVisibility(View.GONE);
                            else
                                mTvNoDataFound.setVisibility(View.VISIBLE);
                            AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to update the user block status
     *
     * @param contact
     * @param block
     */
    private void blockUnblockUserApiCall(final Contact contact, final String block) {
        // The block value sent is the contact's current status, passed in by showBurnDialog, not
        // the wanted one; the reply code decides what is stored. Example: a contact at "Y" sends
        // "Y"; reply 2045 stores "N" and saves it, reply 2044 stores "Y".
        showProgressDialog();
        final BlockUnblockUserApiCall blockUnblockUserApiCall = new BlockUnblockUserApiCall(String.valueOf(UserPreference.getInstance(getActivity().getApplicationContext()).getPkAccount()), contact.getPkAccountString(), block);
        HttpRequestHandler.getInstance(getActivity()).executeRequest(blockUnblockUserApiCall,
                new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        dismissProgressDialog();
                        if (e == null) {
                            BaseModel baseModel = (BaseModel) blockUnblockUserApiCall.getResult();
                            switch (baseModel.getCode()) {
                                case 2044:
                                    setUserBlockedStatus("Y", contact);
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;

                                case 2045:
                                    setUserBlockedStatus("N", contact);
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                                case 2046:
                                    // Code 2046 ends with no toast and no local change.
                                    break;
                                default:
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                            }
                        } else {
                            AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                        }
                    }
                }, false);

    }

    /**
     * Method to add or remove any contact from favourite
     *
     * @param contact        - object of Favourite
     * @param status         1/0
     * @param favouriteMobId - favouriteMobId
     */
    private void addFavoriteUserApiCall(final Contact contact, final int status, final String favouriteMobId) {
        // status is the value toggleFavourite already flipped. On 2057 the same contact object,
        // carrying that value, is written by updateFavorite, and the broadcast makes each instance
        // with a registered receiver reload.
        showProgressDialog();
        final AddFavoriteApiCall addFavoriteApiCall = new AddFavoriteApiCall(String.valueOf(UserPreference.getInstance(getActivity().getApplicationContext()).getPkAccount()), status, favouriteMobId);
        HttpRequestHandler.getInstance(getActivity()).executeRequest(addFavoriteApiCall,
                new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        dismissProgressDialog();
                        if (e == null) {
                            BaseModel baseModel = (BaseModel) addFavoriteApiCall.getResult();
                            switch (baseModel.getCode()) {
                                case 2057:
                                    DbController.getInstance().updateFavorite(getActivity(), contact);
                                    getActivity().sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                                default:
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                            }
                        } else {
                            AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                        }
                    }
                }, false);

    }

    /**
     * Method to delete a secured contact
     *
     * @param contact - selected contact
     */
    private void deleteSecuredContactUserApiCall(final Contact contact) {
        showProgressDialog();
        // Sends this account's key and the contact's key; on 2063 the contact is removed from the
        // database by the same key and the broadcast makes each registered instance reload, while
        // other codes only show the message.
        final DeleteSecuredContactApiCall deleteSecuredContactApiCall = new DeleteSecuredContactApiCall(String.valueOf(UserPreference.getInstance(getActivity().getApplicationContext()).getPkAccount()), contact.getPkAccountString());
        HttpRequestHandler.getInstance(getActivity()).executeRequest(deleteSecuredContactApiCall,
                new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        dismissProgressDialog();
                        if (e == null) {
                            BaseModel baseModel = (BaseModel) deleteSecuredContactApiCall.getResult();
                            switch (baseModel.getCode()) {
                                case 2063:
                                    DbController.getInstance().deleteContact(getActivity(), contact.getPkAccountString());
                                    getActivity().sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                                default:
                                    AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(baseModel.getMessage()) ? baseModel.getMessage() : getString(R.string.alert_invalid_response));
                                    break;
                            }
                        } else {
                            AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                        }
                    }
                }, false);

    }

    public void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_CONTACT_LIST");

        // Each call unregisters any earlier receiver, then creates and registers a new one.
        // onDestroy unregisters the receiver held last.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Syso.print(">>>>>>>> in onReceive");
                getContact();
                checkNetAndCallGetContactApi(isFavorite);
            }
        };
        // Registered on the activity rather than tied to visibility, so it reacts even while this
        // tab is off screen, until onDestroy or the next registerReceiver removes it.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setUserBlockedStatus(String status, Contact contact) {
        // Stores the new status on the passed contact object and saves just that one contact. The
        // final flag carries the contact's favourite state.
        ArrayList<Contact> listContact = new ArrayList<>();
        contact.setIsBlocked(status);
        listContact.add(contact);
        saveLocal(listContact, true, contact.getIsFavourite() == 1);
    }

    private void runBlockUnblock(final Contact contact) {
        // Every block or unblock is confirmed first; the request starts only from the dialog's
        // Yes.
        showBurnDialog(contact);
    }

    /**
     * Method to show burn dialog on selecting particular contact
     *
     * @param contact
     */
    private void showBurnDialog(final Contact contact) {
        String message = "";
        // The prompt is chosen from getIsBlocked() when the dialog opens, and the value sent is
        // read again when Yes is tapped: "Y" asks to unblock and sends "Y", anything else asks to
        // block and sends "N".
        message = contact.getIsBlocked().equals("Y") ? "Are you sure you want to unblock this contact?" : "Are you sure you want to block this contact?";
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (checkInternet()) {
                            if (contact.getIsBlocked().equals("Y")) {
                                blockUnblockUserApiCall(contact, "Y");
                            } else {
                                blockUnblockUserApiCall(contact, "N");
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    public void showPopUpDialogOnLongPress(final Contact contact) {
        // Offers the same actions as the list popup plus opening the member profile; with
        // setCancelable(false) only the dialog's own controls close it.
        DialogSecuredGridContact dialogSecuredGridContact = new DialogSecuredGridContact(getActivity(), new DialogSecuredGridContact.SecuredDialogGrid() {
            @Override
            public void onMessageSelected() {
                goToChatScreen(contact);
            }

            @Override
            public void onAudioVideoCallClick(int isAudioCall) {
                // The int from the dialog is passed to goToCallerScreen as it stands.
                Utils.goToCallerScreen(getActivity(), contact,isAudioCall);
            }

            @Override
            public void onBlockUserSelected() {
                runBlockUnblock(contact);
            }

            @Override
            public void onDeleteContact() {
                showDeleteContactDialog(contact);
            }

            @Override
            public void onAddFavorite() {
                toggleFavourite(contact);
            }

            @Override
            public void onImageSelected() {
                startActivity(MemberProfileActivity.getStartIntent(getActivity(), contact.getPkAccount()));
            }
        },contact);
        // Transparent window background, so only the dialog's own layout is drawn.
        dialogSecuredGridContact.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogSecuredGridContact.setCancelable(false);
        dialogSecuredGridContact.show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshList() {
        getContact();
    }

    public void getContact(){
        // Each call starts a new task, and overlapping runs each clear and refill the list, so the
        // last to finish decides what is shown. The filter passed is an empty string, not
        // lastSearchText.
        new GetContactFromDb().execute("");
    }
    @Override
    public void search(String searchString) {
        Syso.print("ssssssssssss search in secured is fav: " + isFavorite  +", serach text : " + searchString);
        (this.lastSearchText)= searchString;
        (new GetContactFromDb()).execute(lastSearchText);

    }
    /**
     * The query runs off the main thread, and onPostExecute applies the result on the main thread;
     * it is the only code that adds to listFavouritesModel.
     */
    private class GetContactFromDb extends AsyncTask<String,Void,ArrayList<Contact>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... params) {
            // params[0] is the filter string; every execute call here passes exactly one string.
            if(isFavorite) {
                return DbController.getInstance().getFavouriteContacts(getActivity(),params[0]);
            }else{
                return DbController.getInstance().getAllContacts(getActivity(),params[0]);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> favouriteContacts) {
            super.onPostExecute(favouriteContacts);
            // Stops the spinner even for a database-only reload, so a server fetch still in
            // progress can lose its spinner early.
            swipeContainer.setRefreshing(false);
            Syso.print("Got contact list from db >>> " + favouriteContacts);
            // The list is cleared first in every case, so a null result leaves it empty and shows
            // the no-data text.
            listFavouritesModel.clear();
            if(favouriteContacts!=null){
                mTvNoDataFound.setVisibility(favouriteContacts.size() >0 ? View.GONE: View.VISIBLE);
                listFavouritesModel.addAll(favouriteContacts);
            }else{
                mTvNoDataFound.setVisibility(View.VISIBLE);
            }
            if (securedContactsListAdapter != null)
                securedContactsListAdapter.notifyDataSetChanged();
            if (securedContactsGridAdapter != null)
                securedContactsGridAdapter.notifyDataSetChanged();
        }
    }

    public void checkNetAndCallGetContactApi(final boolean isFavourite){
            // checkInternetNew reports through callbacks, and both paths move to the main thread
            // with runOnUiThread before touching views. On success the fetch starts only while
            // attached; on failure the spinner stops and the database copy stays shown.
            checkInternetNew(new PingCallback() {
                @Override
                public void success() {
                    // Write the get Contact Api Call.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callGetFavouriteApi(isFavourite);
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
