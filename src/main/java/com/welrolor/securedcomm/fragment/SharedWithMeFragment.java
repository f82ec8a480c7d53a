/*
 * Shows the files that other users shared with the current user, as a list or a two-column grid,
 * with a clickable breadcrumb header for moving between the top level, one uploader's files and
 * nested folders below it. Every display refresh goes through setSpanHeader: it rebuilds the
 * breadcrumb from SecureActivityManager's shared span maps at the current level, then reloads the
 * list from the local database through the GetFilesFromDb task. The server fetch hands new records
 * to DbController on a background thread and registers this fragment as its IRefreshList, whose
 * refreshList runs setSpanHeader again. Selection lives in FileAdapter's static
 * hashMapSelectedShared and decides which toolbar icons are enabled. Opening a file first
 * downloads it when there is no local copy, then decrypts it and shows a viewer chosen by media
 * type.
 */
package com.welrolor.securedcomm.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.adapter.FileAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.EncryptionInterface;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.interfacemodel.SpanClickListenerI;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetFilesApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.DownloadFile;
import com.welrolor.securedcomm.utility.FileEncryptAndDecrypt;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;
import com.welrolor.securedcomm.utility.Validations;

import java.util.ArrayList;
import java.util.HashSet;

public class SharedWithMeFragment extends BaseFragment implements IRefreshList, SearchCallback, View.OnClickListener, FileAdapter.OnItemClickListener {

    /**
     * Argument key for the starting layout; parseArguments copies it into the static isGrid.
     */
    private static final String EXTRA_IS_GRID = "EXTRA_IS_GRID";
    private FileAdapter fileAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Static, so the grid or list choice is shared by every instance; the menu toggle flips it and
     * each new instance overwrites it from its arguments.
     */
    public static boolean isGrid;
    private ArrayList<FileModel> fileList = new ArrayList<>();
    private TextView tv_no_data_found;
    private Toolbar mToolbar;
    private String searchString = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isSearchShowing = false;
    private BroadcastReceiver broadcastReceiver;
    private ProgressDialog progressDialog;
    private String spannablePath = "Folders";
    public transient Spannable spannableContent;
    private TextView tvUpperHeader;

    private Handler handler = new Handler();

    /**
     * Linked file IDs to move to the top and mark as selected on the next non-empty load; it is
     * set to null after that load, so the highlight happens once.
     */
    public static HashSet<Integer> fileId;
    /**
     * Sort code passed to DbController.getSharedFiles: 1 and 3 come from the name sort entries, 2
     * and 4 from the date sort entries in openSortListMenu; the default 4 matches the
     * date-descending entry.
     */
    private int sortParameter = 4;
    /**
     * Breadcrumb depth: 0 is the top level, 1 is one uploader's files keyed by account, and 2 or
     * more is a folder keyed by its file ID.
     */
    public int level = 0;
    /**
     * Parallel to ivs_ids: button i comes from ivs_ids[i] and takes its state from column i of the
     * Constants.FileUtility tables.
     */
    private ImageView[] ivs_file_operations = new ImageView[7];
    private int[] ivs_ids = {R.id.menu_file, R.id.share_file, R.id.download_file, R.id.upload_file,
            R.id.create_dir_file, R.id.refresh_file, R.id.delete_file};
    /**
     * Progress dialog shown while a file is decrypted in openTheFile.
     */
    ProgressDialog pDialog = null;

    @Override
    void initUI(View view) {

    }

    /**
     * Binds the views; the toolbar buttons must be found here before setListener or
     * updateoperationsView use them.
     */
    public void initilaise(View view) {
        for (int i = 0; i < ivs_file_operations.length; i++) {
            ivs_file_operations[i] = view.findViewById(ivs_ids[i]);
        }
        tvUpperHeader = view.findViewById(R.id.textHeader);
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        tv_no_data_found = view.findViewById(R.id.tv_no_data_found);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    void setData() {

    }

    @Override
    void setListener() {
        for (int i = 0; i < ivs_file_operations.length; i++) {
            ivs_file_operations[i].setOnClickListener(this);
        }

        // A swipe only stops the spinner at once; reloading is done with the refresh button
        // instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Passing a positive accountId together with a non-null fileId set makes the fragment open
     * directly inside that uploader's files with those files highlighted (see checkArguments and
     * parseArguments).
     */
    public static SharedWithMeFragment newInstance(boolean isGrid, int accountId, HashSet<Integer> fileId) {
        Bundle bundle = new Bundle();
        SharedWithMeFragment fragment = new SharedWithMeFragment();
        bundle.putBoolean(EXTRA_IS_GRID, isGrid);
        bundle.putInt("pkAccount", accountId);
        bundle.putSerializable("fileId", fileId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: parseArguments sets isGrid before setRecyclerView reads it, and the
        // toolbar state needs the buttons found by initilaise.
        View view = inflater.inflate(R.layout.myfilesfragment, container, false);
        initilaise(view);
        setHasOptionsMenu(true);
        parseArguments();
        setRecyclerView();
        updateoperationsView();
        // When the arguments lead into an uploader, parseArguments has already loaded that level,
        // so the top-level load and the server fetch are skipped.
        if (!checkArguments()) {
            setSpanHeader();
            getFilesApiCall();
        }

        return view;
    }

    /**
     * Sets each toolbar button's alpha and enabled state from a table row picked by the selection
     * count and by whether a folder is selected.
     */
    private void updateoperationsView() {
        int item_count = FileAdapter.hashMapSelectedShared.size();
        // The count is clamped to rows 0, 1 and 2; for example 5 selected items give row 2, the
        // same as 2 items.
        if (item_count > 1) {
            item_count = 2;
        }
        for (int i = 0; i < ivs_file_operations.length; i++) {
            // The table value is itself an index into viewVisibilityFactor for alpha and into
            // viewEnability for the enabled flag; the folder table is used as soon as any selected
            // item has item type 2.
            ivs_file_operations[i].setAlpha(Constants.FileUtility.viewVisibilityFactor[checkIfFolderClicked() ? Constants.FileUtility.viewValuesFolderShared[item_count][i] : Constants.FileUtility.viewValuesShared[item_count][i]]);
            ivs_file_operations[i].setEnabled(Constants.FileUtility.viewEnability[checkIfFolderClicked() ? Constants.FileUtility.viewValuesFolderShared[item_count][i] : Constants.FileUtility.viewValuesShared[item_count][i]]);
        }
    }

    /**
     * Returns true as soon as one selected item has item type 2; an empty selection gives false.
     */
    private boolean checkIfFolderClicked() {
        for (FileModel fileModel : FileAdapter.hashMapSelectedShared.values()) {
            if (fileModel.getItemType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the label and ID under the current level, so callers raise level first.
     */
    private void putSpanEntry(String username, int id) {
        SecureActivityManager.addSpanEntryShared(level, username);
        SecureActivityManager.addSpanIdShared(level, id);
    }

    /**
     * Builds the breadcrumb text and reloads the list for the current level; for example level 2
     * with entries "U" and "Docs" gives "Shared With Me > U > Docs", which is split on " > " so
     * each part becomes a clickable span.
     */
    private void setSpanHeader() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (level == 0) {
                stringBuilder.append("Folders");
            } else {
                stringBuilder.append("Shared With Me");
            }
            Syso.print("SPANS 111 " + SecureActivityManager.spanMapShared.values().toString());
            for (int i = 1; i <= level; i++) {
                stringBuilder.append(" > ");
                Syso.print("SPANS is" + SecureActivityManager.getSpanEntryShared(i));
                stringBuilder.append(SecureActivityManager.getSpanEntryShared(i));
            }
            spannablePath = stringBuilder.toString();
            Syso.print("SPANS 222 " + spannablePath);
            String[] parts = spannablePath.split(" > ");
            spannableContent = Utils.getSpanString(spannablePath, parts, hashUserClickListener);
            // The header text is posted through the handler so it is set on the thread that owns
            // the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tvUpperHeader.setText(spannableContent);
                }
            });
            // At level 1 the stored span ID is the uploader's account and is passed as accountID;
            // deeper levels pass the stored folder file ID as rootId; level 0 asks for the root
            // with both IDs at -1.
            if (level != 0) {
                if (level == 1) {
                    queryLocalDatabase(searchString, SecureActivityManager.getSpanIdShared(level), false, 0, sortParameter, false, -1);
                } else {
                    queryLocalDatabase(searchString, -1, false, 0, sortParameter, false, SecureActivityManager.getSpanIdShared(level));
                }
            } else {
                queryLocalDatabase(searchString, -1, true, 0, sortParameter, false, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicking a breadcrumb part hands its level to clearSpanSelectiveShared, makes that level
     * current and reloads it.
     */
    public SpanClickListenerI hashUserClickListener = new SpanClickListenerI() {
        @Override
        public void onClick(String itemName, int level) {
            SecureActivityManager.clearSpanSelectiveShared(level);
            SharedWithMeFragment.this.level = level;
            setSpanHeader();
        }
    };


    /**
     * Fetches files from the server only when checkInternet allows, sending the account key and
     * the last file timestamp from the local database; results are saved locally and shown through
     * the refresh callback, not here.
     */
    private void getFilesApiCall() {
        if (checkInternet()) {
            swipeRefreshLayout.setRefreshing(true);
            try {
                final GetFilesApiCall apiCall = new GetFilesApiCall(UserPreference.getInstance(getActivity()).getPkAccountString(), DbController.getInstance().getLastTimeStampFiles(getActivity()));
                HttpRequestHandler.getInstance(getActivity()).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        // The spinner is stopped first so it ends on every outcome below.
                        swipeRefreshLayout.setRefreshing(false);
                        if (e == null) {
                            Syso.print("SAVED FILES INSIDE");
                            ServerResponse serverResponse = (ServerResponse) apiCall.getResult();
                            // Only response code 2072 is read as a file list; any other code shows
                            // the server message or, when it is empty, a generic invalid-response
                            // text.
                            if (serverResponse.getCode() == 2072) {
                                ArrayList<FileModel> list = (ArrayList<FileModel>) serverResponse.getData();
                                Syso.print("SAVED FILES INSIDE" + list);
                                if (list != null && list.size() > 0) {
                                    // An empty or null list saves nothing, so no refresh callback
                                    // is registered for it.
                                    saveLocal(list, true);
                                }
                            } else {
                                Syso.print("------------- No Recent Files>>>4");
                                AlertUtils.showToast(getActivity(), TextUtils.isEmpty(serverResponse.getMessage()) ? getString(R.string.alert_invalid_response) : serverResponse.getMessage());
                            }
                        } else if (e instanceof APIException) {
                            APIException aPIException = (APIException) e;
                            AlertUtils.showToast(getActivity(), aPIException.getMessage());
                        } else {
                            AlertUtils.showToast(getActivity(), e.getMessage());
                        }
                    }
                }, false);
            } catch (Exception e) {
                // A failure while building or sending the request also ends the spinner.
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        } else {
            // Without internet only the spinner is stopped; the list keeps whatever the local
            // database gave.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 2002 opens the file picker only when the first permission was granted.
        switch (requestCode) {
            case 2002: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startFileActivity(getActivity());
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_permission_open_files);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Syso.print(">>> in onActivityResult of MyFilesFragemnt");
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 119 calls FileEncryptAndDecrypt.updateParamaters; other request
        // codes are ignored.
        switch (requestCode) {
            case 119:
                Syso.print("ENCRYPTION UPDATE PARAMAETer");
                FileEncryptAndDecrypt.updateParamaters();
                break;
            default:
                break;
        }

    }

    /**
     * Saves the records on a new thread; with refreshOn the fragment is set as DbController's
     * iRefreshFileListShared before the save, while performDownload passes false so only the
     * record is stored.
     */
    private void saveLocal(final ArrayList<FileModel> list, final boolean refreshOn) {
        if (list != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbController dbController = DbController.getInstance();
                    if (refreshOn) {
                        dbController.iRefreshFileListShared = SharedWithMeFragment.this;
                    }
                    dbController.saveFilesShared(getActivity(), list);
                }
            }).start();
        }
    }

    /**
     * Each call starts a new GetFilesFromDb task; every call in this class passes isCreator 0 and
     * pushData false.
     */
    private void queryLocalDatabase(String search, int accountID, boolean isRoot, int isCreator, int sort, boolean pushData, int rootId) {
        new GetFilesFromDb(search, accountID, isRoot, isCreator, sort, pushData, rootId).execute();
    }

    /**
     * Reads shared files from the local database off the main thread and replaces fileList with
     * the result.
     */
    private class GetFilesFromDb extends AsyncTask<String, Void, ArrayList<FileModel>> {
        String searchText;
        int pkAccount;
        boolean isRoot;
        int isCreator;
        int sortParameter;
        boolean pushData;
        int rootId;

        public GetFilesFromDb(String text, int pkAccount, boolean isRoot, int creator, int sort, boolean pushData, int rootId) {
            this.searchText = text;
            this.pkAccount = pkAccount;
            this.isRoot = isRoot;
            this.isCreator = creator;
            this.sortParameter = sort;
            this.pushData = pushData;
            this.rootId = rootId;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileModel> doInBackground(String... params) {
            // Runs in the background; all filters come from the values captured by the
            // constructor.
            return DbController.getInstance().getSharedFiles(getActivity(), searchText, pkAccount, isRoot, sortParameter, isCreator, rootId);
        }

        @Override
        protected void onPostExecute(ArrayList<FileModel> files) {
            super.onPostExecute(files);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            Syso.print("TAB S" + files);
            // A null or empty result clears the list and shows the no-files message instead.
            if (files != null && files.size() > 0) {
                tv_no_data_found.setVisibility(View.GONE);
                fileList.clear();
                // getSortedList moves highlighted files to the front before they are copied into
                // fileList.
                ArrayList<FileModel> data = getSortedList(files, pushData);
                fileList.addAll(data);
                // A new adapter is built over the refilled fileList rather than notifying the old
                // one.
                setRecyclerView();
                // After the highlighted files have been placed, fileId is dropped so later reloads
                // do not highlight them again.
                if (fileId != null && !fileId.isEmpty()) {
                    fileAdapter.notifyAdapter();
                    fileId = null;
                }
            } else {
                fileList.clear();
                setRecyclerView();
                tv_no_data_found.setText(R.string.no_files_found);
                tv_no_data_found.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Every reload and layout toggle goes through here and creates a new FileAdapter over the same
     * fileList.
     */
    private void setRecyclerView() {
        if (isGrid) {
            setGridRecycler();
        } else {
            setListRecycler();
        }
    }

    private void setListRecycler() {
        fileAdapter = new FileAdapter(getActivity(), fileList, isGrid, this, false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(fileAdapter);
    }

    private void setGridRecycler() {
        fileAdapter = new FileAdapter(getActivity(), fileList, isGrid, this, false);
        // Two columns; the span lookup below decides how many each item takes.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of type 3 fill both columns and all others take one; for example a type-3
                // item at position 0 sits alone on its row.
                return fileList.get(position).getItemType() == 3 ? 2 : 1;
            }
        });
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * True only when pkAccount is above 0 and a fileId set was supplied; a missing pkAccount reads
     * as -1 and fails.
     */
    private boolean checkArguments() {
        return getArguments().getInt("pkAccount", -1) > 0 && getArguments().getSerializable("fileId") != null;
    }

    /**
     * Reads the layout flag and, for a direct open, enters the uploader's level and loads it.
     */
    private void parseArguments() {
        isGrid = getArguments().getBoolean(EXTRA_IS_GRID);
        if (checkArguments()) {
            int pkAccount = getArguments().getInt("pkAccount");
            // Only at level 0 does it take the fileId set and push the uploader entry, so a
            // recreated view at a deeper level does not push the entry again.
            if (level == 0) {
                fileId = (HashSet<Integer>) getArguments().getSerializable("fileId");
                level++;
                putSpanEntry(SecureActivityManager.getUploaderNameFromPkAccount(pkAccount), pkAccount);
            }
            setSpanHeader();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Syso.print("INSIDE OPTIONS MENU");
        // Takes over the activity's toolbar: its navigation icon toggles the search bar and
        // isSearchShowing follows that toggle.
        mToolbar = getActivity().findViewById(R.id.tb_favourites);
        ((HomeActivity) getActivity()).showHideNotification(false);
        mToolbar.setNavigationIcon(R.drawable.favorites_list_search);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
            }
        });
        if (menu != null) {
            // The first menu icon shows the layout the user would switch to: the list icon while
            // in grid mode, the grid icon while in list mode.
            if (isGrid) {
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);

            } else {
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);

            }
            menu.findItem(R.id.menu_second).setIcon(R.drawable.filter);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
        }
        // Makes this fragment the activity's search callback and restores the saved search text
        // and bar state.
        setSearchData();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The first menu item flips the layout and rebuilds the list; the second opens the sort popup.
     */
    public void menuItemClickListener(int itemId, MenuItem menuItem) {
        switch (itemId) {
            case R.id.menu_first:
                isGrid = !isGrid;
                if (isGrid) {
                    menuItem.setIcon(R.drawable.favorites_list_menu);

                } else {
                    menuItem.setIcon(R.drawable.favorites_list_grid);

                }
                setRecyclerView();
                break;
            case R.id.menu_second:
                openSortListMenu(null);
                break;
            default:
                break;
        }

    }

    @Override
    public void refreshList() {
        setSpanHeader();
    }

    @Override
    public void search(String text) {
        Syso.print("ssssssssssss search in file fragment +" + text);
        this.searchString = text;
        setSpanHeader();
    }

    private void setSearchData() {
        ((HomeActivity) getActivity()).setCurrentSearchCallBack(this);
        ((HomeActivity) getActivity()).setTextInSearchView(searchString);
        ((HomeActivity) getActivity()).showHideSearchBar(isSearchShowing);
    }

    /**
     * Builds the current selection before dispatching; share acts on the whole selection and
     * download on its first item only.
     */
    @Override
    public void onClick(View view) {
        ArrayList<FileModel> list = getFileList();

        switch (view.getId()) {
            case R.id.upload_file:
                break;
            case R.id.share_file:
                shareFile(list);
                break;
            case R.id.download_file:
                downloadOrOpenFile(list.get(0));
                break;
            case R.id.delete_file:
                break;
            case R.id.menu_file:
                break;
            case R.id.create_dir_file:
                break;
            // Refresh drops the search text and the selection, then fetches from the server; the
            // list is reloaded through the refresh callback after saving.
            case R.id.refresh_file:
                searchString = "";
                fileAdapter.clearhashMapSelectedShared();
                getFilesApiCall();
                break;
            case R.id.tv_dialog_move:
            case R.id.tv_dialog_copy:
            case R.id.tv_dialog_rename:
            case R.id.tv_dialog_properties:
            case R.id.tv_dialog_permission:
            case R.id.tv_cancel:
            case R.id.tv_cancel_properties:
            case R.id.tv_cancel_permissions:
            case R.id.tv_paste:
                break;
            // Any view ID not listed shows an "Under development" toast; the listed dialog IDs do
            // nothing.
            default:
                AlertUtils.showToast(getActivity(), "Under development");
        }
    }

    /**
     * Copies the selected items into a new list in the map's iteration order; an empty selection
     * gives an empty list.
     */
    private ArrayList<FileModel> getFileList() {
        ArrayList<FileModel> fileModels = new ArrayList<>();
        if (FileAdapter.hashMapSelectedShared.size() > 0) {
            for (FileModel fileModel : FileAdapter.hashMapSelectedShared.values()) {
                fileModels.add(fileModel);
            }
        }
        return fileModels;
    }

    private void shareFile(ArrayList<FileModel> list) {
        //Check forward flag and isCreator
        if (list.get(0).getIsCreator() == 0 && list.get(0).getForward().equals("Y")) {
            DialogUtils.showSimpleDialog(getActivity(), "You do not have permission to share this file");
        } else {
            Utils.showFileShareScreen(getActivity(), list);
        }
    }

    /**
     * Reuses a shared popup menu resource, retitling four of its items as sort choices and hiding
     * two; at level 0 both date sorts are hidden, leaving only the name sorts.
     */
    private void openSortListMenu(View view) {
        PopupMenu popUp = new PopupMenu(getActivity(), mToolbar, Gravity.RIGHT);
        popUp.getMenuInflater().inflate(R.menu.menu_secured_pop_up, popUp.getMenu());
        MenuItem menuItemBlocked = popUp.getMenu().findItem(R.id.menu_blocked);
        MenuItem menuItemEdit = popUp.getMenu().findItem(R.id.menu_message);
        MenuItem menuItemMute = popUp.getMenu().findItem(R.id.menu_delete);
        MenuItem menuItemAsc = popUp.getMenu().findItem(R.id.menu_favourite);
        if (menuItemEdit != null) {
            menuItemEdit.setTitle(R.string.sortByDate);
            if (level == 0) menuItemEdit.setVisible(false);
        }
        if (menuItemAsc != null) {
            menuItemAsc.setTitle(R.string.sortByDateDesc);
            if (level == 0) menuItemAsc.setVisible(false);
        }
        if (menuItemBlocked != null) menuItemBlocked.setTitle(R.string.sortByName);
        if (menuItemMute != null) menuItemMute.setTitle(R.string.sortByNameDESC);
        popUp.getMenu().findItem(R.id.menu_video).setVisible(false);
        popUp.getMenu().findItem(R.id.menu_call).setVisible(false);
        popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Any pick clears the selection before the list is reloaded with the new sort
                // code.
                fileAdapter.clearhashMapSelectedShared();
                switch (item.getItemId()) {

                    case R.id.menu_blocked:
                        sortParameter = 1;
                        setSpanHeader();
                        break;
                    case R.id.menu_message:
                        sortParameter = 2;
                        setSpanHeader();
                        break;
                    case R.id.menu_delete:
                        sortParameter = 3;
                        setSpanHeader();
                        break;
                    case R.id.menu_favourite:
                        sortParameter = 4;
                        setSpanHeader();
                        break;
                }
                // Returns false, so the click is reported as not consumed.
                return false;
            }
        });
        popUp.show(); //showing popup menu
    }

    /**
     * The first back press clears the selection; with nothing selected it moves up one level,
     * clearing that level's ID and label entries and reloading, and at level 0 it does nothing.
     */
    public void onBackPressed() {
        if (FileAdapter.hashMapSelectedShared.size() > 0) {
            Syso.print("INSIDE ONBACKPRESSED1 " + FileAdapter.hashMapSelectedShared.size());
            fileAdapter.clearhashMapSelectedShared();
        } else {
            Syso.print("INSIDE ONBACKPRESSED2 " + FileAdapter.hashMapSelectedShared.size());
            if (level > 0) {
                level--;
                Syso.print("level value " + level);
                SecureActivityManager.clearSpanIDSelectiveShared(level);
                SecureActivityManager.clearSpanSelectiveShared(level);
                setSpanHeader();
            }
        }
    }


    /**
     * Clears the check flag on each loaded item; any failure is only printed.
     */
    private void clearCheckedList() {
        try {
            for (int i = 0; i < fileList.size(); i++) {
                fileList.get(i).setCheck(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same effect as search: stores the query and reloads the current level.
     */
    public void onSearchClicked(String query) {
        searchString = query;
        setSpanHeader();
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Creates a non-cancelable "Loading..." dialog on first use and reuses it later.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void updateUpperView() {
        updateoperationsView();
    }

    @Override
    public void openFile(FileModel fileModel) {
        downloadOrOpenFile(fileModel);
    }

    /**
     * Raises the level before storing the entry: at level 1 the label is the uploader name and the
     * ID is its pkAccount, deeper levels store the folder name and file ID, matching how
     * setSpanHeader reads span IDs.
     */
    @Override
    public void openFolder(FileModel item) {
        level++;
        if (level == 1) {
            putSpanEntry(SecureActivityManager.getUploaderNameFromPkAccount(item.getPkAccount()), item.getPkAccount());
        } else {
            putSpanEntry(item.getFileName(), item.getFileId());
        }
        setSpanHeader();
    }

    /**
     * A file with no local path is downloaded; one with a local path is decrypted and opened
     * directly.
     */
    private void downloadOrOpenFile(FileModel fileModel) {
        if (TextUtils.isEmpty(fileModel.getFileUrlLocal())) {
            downloadFile(fileModel);
        } else {
            if (!TextUtils.isEmpty(fileModel.getFileUrlLocal())) {
                openTheFile(fileModel);
            }
        }

    }

    /**
     * Checks run in order: the download flag must equal "Y" ignoring case, the file size must be
     * at most 18000, and the media type must be 11, 21, 31 or 91, the only types openTheFile has a
     * viewer for.
     */
    private void downloadFile(FileModel fileModel) {
        if (!fileModel.getDownload().equalsIgnoreCase("Y")) {
            DialogUtils.showSimpleDialog(getActivity(), "You do not have permission to download this file");
        } else if (fileModel.getFileSize() > 18000) {
            AlertUtils.showToast(getActivity(), R.string.seeFileInCcSize);
        } else {
            int mediaType = fileModel.getMediaType();
            if (mediaType == 11 || mediaType == 21 || mediaType == 31 || mediaType == 91) {
                performDownload(fileModel);
            } else {
                DialogUtils.showSimpleDialog(getActivity(), "This file cannot be viewed in app. Please login to Command Center using your browser to view this file.");
            }
        }
    }

    /**
     * After a successful download it clears the selection if this file was selected, stores the
     * local path on the model, opens it and saves the record without registering the refresh
     * callback; an empty path shows an error toast.
     */
    public void performDownload(final FileModel fileModel) {
        new DownloadFile(getActivity(), fileModel.getFileUrl(), new DownloadFile.DownloadFileCallback() {
            @Override
            public void downloadFileCallback(String filePath) {
                if (!TextUtils.isEmpty(filePath)) {
                    if (FileAdapter.hashMapSelectedShared.containsKey(fileModel.getFileId())) {
                        fileAdapter.clearhashMapSelectedShared();
                    }
                    fileModel.setFileUrlLocal(filePath);
                    openTheFile(fileModel);
                    ArrayList<FileModel> list = new ArrayList<>();
                    list.add(fileModel);
                    saveLocal(list, false);
                } else {
                    AlertUtils.showToast(getActivity(), "Could not download file");
                }
            }
        });

    }

    /**
     * Shows a decrypt dialog and decrypts the local copy; creators pass their own file ID to
     * decryptFile and others pass the linked file ID.
     */
    private void openTheFile(final FileModel fileModels) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getString(R.string.decrypt_message_id));
        pDialog.setCancelable(Constants.showDialog);
        pDialog.show();

        FileEncryptAndDecrypt.decryptFile(fileModels.getEncryptedMode(), fileModels.getFileUrlLocal(), fileModels.getIsCreator() == 1 ? String.valueOf(fileModels.getFileId()) : String.valueOf(fileModels.getLinkedFileId()), handler, new EncryptionInterface() {

            @Override
            public void onEncryptionDecryptionComplete(String fileName2, String message) {
                // The selection is cleared and the dialog dismissed on every completion, whether
                // or not decryption produced a file.
                fileAdapter.clearhashMapSelectedShared();
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                if (!TextUtils.isEmpty(fileName2)) {
                    int mediaType = fileModels.getMediaType();
                    // Picks the viewer by media type: 11 in an image dialog, 21 in the video
                    // player, 31 through the audio intent and 91 through the generic file intent;
                    // any other type shows the cannot-view dialog.
                    switch (mediaType) {
                        case 11: {
                            ImageShowDialog imageShowDialog = new ImageShowDialog(getActivity(), fileName2, true);
                            imageShowDialog.show();
                            break;
                        }
                        case 21: {
                            Utils.playVideoPlayerforResult(getActivity(), fileName2);
                            break;
                        }
                        case 31: {
                            Utils.showAudioIntent(getActivity(), fileName2);
                            break;
                        }
                        case 91: {
                            Utils.showFileIntent(getActivity(), fileModels, fileName2);
                            break;
                        }
                        default:
                            FileEncryptAndDecrypt.updateParamaters();
                            DialogUtils.showSimpleDialog(getActivity(), "This file cannot be viewed in app. Please login to Command Center using your browser to view this file.");

                            break;

                    }
                } else {
                    // An empty result name means decryption failed; the parameters are reset and
                    // an error toast is shown.
                    FileEncryptAndDecrypt.updateParamaters();
                    AlertUtils.showToast(getActivity(), R.string.fileDecrptionError);

                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                pDialog.incrementProgressBy(progress);
            }

            @Override
            public void onCancelled() {
                // On cancel the selection is cleared, the shared cancelEncryption flag is reset
                // for the next run and the parameters are reset.
                fileAdapter.clearhashMapSelectedShared();
                SecureActivityManager.cancelEncryption = false;
                FileEncryptAndDecrypt.updateParamaters();
            }

            @Override
            public void onError(String fileName) {
                // Errors clear the same state as a cancel and also close the progress dialog.
                fileAdapter.clearhashMapSelectedShared();
                SecureActivityManager.cancelEncryption = false;
                FileEncryptAndDecrypt.updateParamaters();
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
    }

    private void getFilesAsPerGivenFileId(String fileId) {
    }

    // Moves the files listed in fileId to the top of the list and marks them selected
    private ArrayList<FileModel> getSortedList(ArrayList<FileModel> files, boolean fromPush) {
        // Works in place on the given list; for example with [A, B, C] and C matching, C is
        // removed at index 2 and inserted at index 0, giving [C, A, B], and no item is skipped
        // because the shift only moves already checked items.
        try {
            if (fileId != null) {
                boolean found = false;
                for (int i = 0; i < files.size(); i++) {
                    // Matching uses each file's linked file ID, not its own file ID.
                    if (fileId.contains(files.get(i).getLinkedFileId())) {
                        FileModel fileModel = files.get(i);
                        files.remove(i);
                        fileModel.setCheck(true);
                        // Each moved file is also added to the adapter's shared selection, so the
                        // toolbar treats it as selected.
                        fileAdapter.updateHashMapSharedOnPushReceived(fileModel);
                        files.add(0, fileModel);
                        found = true;
                    }
                }
                // When no loaded file matches the requested IDs, a default message built from the
                // ID set is shown.
                if (!found) {
                    AlertUtils.showToast(getActivity(), SecureActivityManager.getDefaultMessageForFilefolder(fileId.toString()));
                }
            } else {
                if (fromPush) {
                    AlertUtils.showToast(getActivity(), SecureActivityManager.getDefaultMessageForFilefolder(fileId.toString()));
                }
            }
        } catch (Exception e) {
        }

        return files;
    }

    /**
     * Returns true only when Validations.isValid gives 3; codes 1 and 2 show their validation
     * text, an empty name shows the empty-folder alert, and any other code returns false.
     */
    private boolean validateDirectory(String folderName, String caller) {
        if (TextUtils.isEmpty(folderName)) {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_folder);
            return false;
        } else {
            int validatetitle = Validations.isValid(folderName, "folder", caller);
            switch (validatetitle) {
                case 1:
                    AlertUtils.showToast(getActivity(), Constants.ValidationCheck.getValidationString(1));
                    return false;
                case 2:
                    AlertUtils.showToast(getActivity(), Constants.ValidationCheck.getValidationString(2));
                    return false;
                case 3:
                    return true;
            }
        }
        return false;
    }

    /**
     * Delegates the name check under the given parent to the local database.
     */
    private boolean checkIfAlreadyExists(String folderName, int parentId) {
        return DbController.getInstance().checkFileNameIfExists(getActivity(), folderName, parentId);
    }


    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    /**
     * Registers a new receiver for ACTION_FILE_LIST on every start; it only logs the broadcast.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FILE_LIST");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Syso.print(">>>>>>>> in files screen onReceive");
            }
        };

        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering is wrapped because Android throws when the receiver is not registered.
        if (broadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // DbController is a singleton that holds this fragment as its callback; clearing it here
        // stops later saves from calling back into a destroyed fragment.
        super.onDestroy();
        //Remove callback
        DbController.getInstance().iRefreshFileListShared = null;
    }
}
