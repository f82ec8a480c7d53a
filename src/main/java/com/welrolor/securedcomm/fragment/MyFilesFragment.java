/*
 * Shows the user's files and folders from a local database as a list or two-column grid, lets the
 * user walk into folders, and sends create, rename, upload, copy, move and delete requests to the
 * server. Each server success runs getFilesApiCall, whose new rows are saved by DbController on a
 * background thread that calls back refreshList. refreshList reruns setSpanHeader, which rebuilds
 * the breadcrumb and rootPath from SecureActivityManager's span entries and reloads the list
 * through GetFilesFromDb. The folder depth lives in level, and the selection lives in the static
 * FileAdapter.hashMapSelected shared with the adapter. Uploads pass through FileEncryptAndDecrypt
 * first, and viewing a file decrypts it before opening.
 */
package com.welrolor.securedcomm.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.welrolor.securedcomm.interfacemodel.AlertDialogListener;
import com.welrolor.securedcomm.interfacemodel.EncryptionInterface;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.interfacemodel.SelectionModeInterface;
import com.welrolor.securedcomm.interfacemodel.SpanClickListenerI;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.CopyMoveDeleteApiCall;
import com.welrolor.securedcomm.network.apicall.CreateFolderApiCall;
import com.welrolor.securedcomm.network.apicall.GetFilesApiCall;
import com.welrolor.securedcomm.network.apicall.RenameApiCAll;
import com.welrolor.securedcomm.network.apicall.UploadFileApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.DownloadFile;
import com.welrolor.securedcomm.utility.FileEncryptAndDecrypt;
import com.welrolor.securedcomm.utility.FilesActionDialog;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.PermissionsDialog;
import com.welrolor.securedcomm.utility.PropertiesDialog;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;
import com.welrolor.securedcomm.utility.Validations;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Acts as its own click handler for the operation icons and for the action, properties and
 * permission dialogs. It also receives adapter callbacks (openFile, openFolder, updateUpperView)
 * and DbController's refreshList after local saves.
 */
public class MyFilesFragment extends BaseFragment implements IRefreshList, View.OnClickListener, FileAdapter.OnItemClickListener {

    /**
     * Static, so one value is shared by every instance and outlives any of them. parseArguments
     * overwrites it from the arguments in each onCreateView, and menu_first toggles it.
     */
    public static boolean isGrid = false;
    /**
     * Mirrors whether HomeActivity's search bar is shown. The toolbar navigation icon flips it,
     * and refresh_file clears it along with the search text.
     */
    public boolean isSearchShowing = false;
    /**
     * Folder depth, 0 at the root. SecureActivityManager holds the name and id of each folder on
     * the path at entries 1 through level, and setSpanHeader reads exactly that range.
     */
    public int level = 0;
    /**
     * Shared by the encryption-for-upload path and the decrypt-to-open path; each new operation
     * replaces it, and the completion and error callbacks dismiss it.
     */
    ProgressDialog pDialog = null;
    private Toolbar mToolbar;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout rlSelection;
    private TextView tvCancel, tvPaste;
    /**
     * The list the adapter draws. GetFilesFromDb replaces its contents, and the grid span lookup
     * and checkLocallyIfFilesToCopyOrShareExists read it by position and by name.
     */
    private ArrayList<FileModel> fileList = new ArrayList<>();
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private FileAdapter fileAdapter;
    private TextView tvUpperHeader;
    private TextView tv_no_data_found;
    /**
     * searchString filters every local query and starts empty; rootPath is rewritten by each
     * setSpanHeader call, so it is only current after the breadcrumb has been rebuilt.
     */
    private String searchString = "", rootPath = "";
    /**
     * Breadcrumb text such as "MyFiles > Docs". It is also prefixed to a picked file's path for
     * the 250-character length check before upload.
     */
    private String spannablePath = "MyFiles";
    /**
     * Set only by openSortListMenu and passed as the sort flag of every local query; starting at 4
     * gives date descending until the user picks another order.
     */
    private int sortParameter = 4;    //1 - name ASC, 2 - date ASC, 3 - name DESC, 4 - date DESC
    /**
     * "0" means nothing pending. copy and move set it when chosen from the action dialog and it is
     * read again at paste time; it goes back to "0" after a successful request or a cancelled
     * selection.
     */
    private String action = "0";  //1 - copy ,2-move, 3-delete
    /**
     * A no-argument Handler posts to the looper of the thread that built the fragment. refreshList
     * uses it to bring setSpanHeader back onto that thread, because saveLocal runs the database
     * save on a new thread.
     */
    private Handler handler = new Handler();
    private static final String EXTRA_IS_GRID = "EXTRA_IS_GRID";
    private static final String EXTRA_IS_LOAD = "EXTRA_IS_LOAD";
    /**
     * Told when copy/move selection mode starts or ends and when a shared folder is opened outside
     * that mode; it is set by bindInterface.
     */
    private SelectionModeInterface selectionModeInterface;
    /**
     * Visible only while the user picks a destination for copy or move, with rlSelection hidden at
     * the same time. The adapter receives this visibility as a flag when it is built.
     */
    public LinearLayout llSelection;
    public transient Spannable spannableContent;
    private Dialog mDialog;

    /**
     * Index-aligned with ivs_ids: slot i holds the icon whose view id is ivs_ids[i], and
     * updateoperationsView uses the same i as a column into the Constants visibility tables.
     */
    private ImageView[] ivs_file_operations = new ImageView[7];
    private int[] ivs_ids = {R.id.menu_file, R.id.share_file, R.id.download_file, R.id.upload_file, R.id.create_dir_file, R.id.refresh_file, R.id.delete_file};
    /**
     * Kept so that onClick can dismiss an open properties or permissions dialog before acting on
     * the next click.
     */
    private Dialog propertiesDialog, permissionsDilaog;
    private BroadcastReceiver broadcastReceiver;

    @Override
    void initUI(View view) {
    }

    @Override
    void setData() {
    }

    /**
     * Finds every view this fragment touches. It must run before setListener, which attaches
     * listeners to the icons and text views found here, and before any method that reads these
     * fields.
     */
    public void initilaise(View view) {

        // Each icon is looked up by the id at the same index, so reordering ivs_ids changes which
        // icon each Constants column controls.
        for (int i = 0; i < ivs_file_operations.length; i++) {
            ivs_file_operations[i] = (ImageView) view.findViewById(ivs_ids[i]);
        }

        tvUpperHeader = (TextView) view.findViewById(R.id.textHeader);
        tv_no_data_found = (TextView) view.findViewById(R.id.tv_no_data_found);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvPaste = (TextView) view.findViewById(R.id.tv_paste);
        rlSelection = (RelativeLayout) view.findViewById(R.id.rl_selection);
        llSelection = (LinearLayout) view.findViewById(R.id.ll_selction);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

    }

    @Override
    void setListener() {
        // Every operation icon, tv_cancel and tv_paste route to this fragment's onClick, which
        // dispatches on the view id.
        for (int i = 0; i < ivs_file_operations.length; i++) {
            ivs_file_operations[i].setOnClickListener(this);
        }

        tvCancel.setOnClickListener(this);
        tvPaste.setOnClickListener(this);
        // Pull to refresh only asks the server for changes; the list itself is redrawn later
        // through refreshList once saveLocal has stored any new rows.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFilesApiCall();
            }
        });
    }

    /**
     * The flags go into the arguments Bundle so they survive re-creation of the fragment;
     * parseArguments reads back only EXTRA_IS_GRID.
     */
    public static MyFilesFragment newInstance(boolean isGrid, boolean isLoad) {
        MyFilesFragment myFilesFragment = new MyFilesFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_GRID, isGrid);
        args.putBoolean(EXTRA_IS_LOAD, isLoad);
        myFilesFragment.setArguments(args);
        return myFilesFragment;
    }

    public void bindInterface(SelectionModeInterface selectionModeInterface) {
        this.selectionModeInterface = selectionModeInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order matters here. initilaise must find the views first. parseArguments sets isGrid
        // before setRecyclerView picks the layout. reset puts level back to 0 before setSpanHeader
        // builds the root breadcrumb and queries the database. getFilesApiCall then asks the
        // server for anything newer.
        View v = inflater.inflate(R.layout.myfilesfragment, container, false);
        initilaise(v);
        setHasOptionsMenu(true);
        parseArguments();
        setRecyclerView();
        updateoperationsView();
        reset();
        setSpanHeader();
        getFilesApiCall();
        return v;
    }

    /**
     * Returns to the root: level becomes 0 and 0 is passed to SecureActivityManager's
     * clearSpanIDSelective and clearSpanSelective, the same calls onBackPressed makes with the new
     * level after stepping up.
     */
    private void reset() {
        level = 0;
        SecureActivityManager.clearSpanIDSelective(0);
        SecureActivityManager.clearSpanSelective(level);
    }

    /**
     * Rebuilds the breadcrumb and rootPath from span entries 1 through level, then reloads the
     * current folder from the local database. It runs after every navigation, sort change, search
     * and saved refresh. Any exception is printed and swallowed, leaving the previous list shown.
     */
    private void setSpanHeader() {
        try {
            StringBuilder builder = new StringBuilder();
            // The first crumb label depends on depth: "Folders" at the root, "MyFiles" below it.
            // For example, level 2 with entries "Docs" and "Work" gives "MyFiles > Docs > Work".
            if (level == 0) {
                builder.append("Folders");
            } else {
                builder.append("MyFiles");

            }
            Syso.print("SPANS 111 " + SecureActivityManager.spanMap.values().toString());
            // rootPath, the folder's path that uploads and new folders are sent with, is each
            // name behind a backslash, e.g. "\Docs\Work"; "" at the root.
            rootPath = "";
            // At level 0 the loop body never runs, so rootPath stays "" and the breadcrumb is the
            // single root label.
            for (int i = 1; i <= level; i++) {
                builder.append(" > ");
                Syso.print("SPANS is" + SecureActivityManager.getSpanEntry(i));
                builder.append(SecureActivityManager.getSpanEntry(i));
                rootPath += "\\" + SecureActivityManager.getSpanEntry(i);
            }

            spannablePath = builder.toString();
            Syso.print("SPANS 222 " + spannablePath);
            // Splitting on the same " > " separator used to build the text yields the crumb
            // segments, which Utils.getSpanString turns into clickable spans together with
            // hashUserClickListener.
            String[] strings = spannablePath.split(" > ");

            spannableContent = this.spannableContent = Utils.getSpanString(spannablePath, strings, hashUserClickListener);
            tvUpperHeader.setText(spannableContent);

            // The second argument, named pkAccount further down, carries the folder id here: the
            // span id stored for the current level, or 0 at the root. The 1 goes in as the creator
            // argument.
            if (level != 0) {
                queryLocalDatabase(searchString, SecureActivityManager.getSpanId(level), 1, sortParameter);
            } else {
                queryLocalDatabase(searchString, 0, 1, sortParameter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches files from the server using the account key and the files timestamp DbController
     * reports. With no connection it only stops the spinner. Only response code 2072 with a
     * non-empty list reaches saveLocal; any other code shows the server message, or a fallback
     * string when that message is empty.
     */
    private void getFilesApiCall() {
        if (!checkInternet()) {
            if (swipeContainer != null)
                swipeContainer.setRefreshing(false);
            return;
        }
        try {
            swipeContainer.setRefreshing(true);
            // The spinner was set on just before this, so every exit path below, including the
            // outer catch, turns it off again.
            final GetFilesApiCall apiCall = new GetFilesApiCall(UserPreference.getInstance(getActivity()).getPkAccountString(), DbController.getInstance().getLastTimeStampFiles(getActivity()));
            HttpRequestHandler.getInstance(getActivity()).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    swipeContainer.setRefreshing(false);
                    if (error == null) {
                        try {
                            ServerResponse response = (ServerResponse) apiCall.getResult();
                            if (response.getCode() == 2072) {
                                ArrayList<FileModel> fileArray = (ArrayList<FileModel>) response.getData();
                                if (fileArray != null && fileArray.size() > 0) {
                                    saveLocal(fileArray, true);
                                }
                            } else {
                                {
                                    Syso.print("------------- No Recent Files>>>4");
                                    AlertUtils.showToast(getActivity(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.alert_invalid_response) : response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // APIException messages are shown as they are; any other error shows its
                        // own message here, whereas createFileApiCall and renameFileApiCall show
                        // the generic invalid-response string instead.
                        if (error instanceof APIException) {
                            APIException apiError = (APIException) error;
                            AlertUtils.showToast(getActivity(), apiError.getMessage());
                        } else {
                            AlertUtils.showToast(getActivity(), error.getMessage());
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            swipeContainer.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /*
    Create folder
    * */
    private void createFileApiCall(String selectedPath, String rootPath, int rootId, String folderName) {

        // Sends a create-folder request with the full new path, the parent's rootPath, the parent
        // id (0 at root) and the trimmed name. A trimmed name of "Shared" in any letter case is
        // refused with a dialog. On code 2076 it refetches, and the new folder appears once the
        // save calls refreshList.
        if (!checkInternet()) {
            return;
        }
        try {
            if (folderName.trim().equalsIgnoreCase("Shared")) {
                DialogUtils.showSimpleDialog(getActivity(), "'Shared' is a system generated folder.");
                return;
            }
            // The progress dialog opens only after the early returns, so no check above leaves one
            // on screen; onComplete dismisses it before looking at the result.
            showProgressDialog();
            CreateFolderApiCall createFolderApiCall = new CreateFolderApiCall(UserPreference.getInstance(getActivity()).getPkAccountString(), selectedPath, rootPath, rootId, folderName);
            HttpRequestHandler.getInstance(getActivity()).executeRequest(createFolderApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    dismissProgressDialog();

                    if (error == null) {
                        ServerResponse response = (ServerResponse) createFolderApiCall.getResult();
                        if (response.getCode() == 2076) {
                            Syso.print("------------- file list>");
                            getFilesApiCall();
                        } else {
                            {
                                Syso.print("------------- No Files>>>4");
                                AlertUtils.showToast(getActivity(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.alert_invalid_response) : response.getMessage());
                            }
                        }
                    } else {
                        if (error instanceof APIException) {
                            APIException apiError = (APIException) error;
                            AlertUtils.showToast(getActivity(), apiError.getMessage());
                        } else {
                            AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                        }
                    }

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an UploadFileApiCall with the account id, the upload URL from ServerRequests, the
     * form key "videoFormKey" and a pkAccount form field. On completion the response string is
     * only logged; encryption parameters are reset, cancelEncryption is cleared and the list is
     * refetched whatever the response says.
     */
    private void uploadFileApiCall(int encryptionMode, String filePath, String filename, String fileNameWithoutExtension, String fileTypee, int mediaType, int existingFileId, int spanPath, String rootPath, String rootPathId) {
        try {
            Hashtable<String, String> list = new Hashtable<String, String>();
            list.put("pkAccount", String.valueOf(UserPreference.getInstance(getActivity()).getPkAccount()));
            UploadFileApiCall apiCall = new UploadFileApiCall(getActivity(), String.valueOf(UserPreference.getInstance(getActivity()).getPkAccount()), ServerRequests.getFileUploadUrl(getActivity()), "videoFormKey", list, filePath, filename, fileNameWithoutExtension, fileTypee, mediaType, existingFileId, spanPath, rootPath, rootPathId, encryptionMode, new UploadFileApiCall.FileUploadListener() {
                @Override
                public void onComplete(String response) {
                    Syso.print("====== >>> Response of uploaded file:," + response + " ");

                    FileEncryptAndDecrypt.updateParamaters();
                    SecureActivityManager.cancelEncryption = false;
                    getFilesApiCall();
                }
            });
            // This request runs through the call's own execute rather than HttpRequestHandler, and
            // this method shows no progress dialog of its own.
            apiCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On API 23 and above, a missing WRITE_EXTERNAL_STORAGE grant triggers a request under code
     * 2002. Below API 23 the permission is granted at install, so the picker can open at once.
     * openFilesWhenGranted only matters when no request is needed, because a grant from the
     * request always opens the picker.
     */
    private void checkExternalStoragePermission(boolean openFilesWhenGranted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// Permission is not granted
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2002);
            } else {
                if (openFilesWhenGranted)
                    DialogUtils.startFileActivity(getActivity());
            }
        } else {
            if (openFilesWhenGranted)
                DialogUtils.startFileActivity(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2002:
                // An empty grantResults array counts as a denial, so an interrupted request shows
                // the permission toast rather than opening the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startFileActivity(getActivity());
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_permission_open_files);
                }
                break;
        }
    }

    /**
     * Handles three request codes. 105 carries a picked document, which is checked and then
     * encrypted for upload. 117 clears the selection and reloads the current folder. 119 only
     * resets the encryption parameters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Syso.print(">>> in onActivityResult of MyFilesFragemnt");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 105: {
                // -1 is the value of Activity.RESULT_OK.
                if (resultCode == -1) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        try {
                            String documentFilePath = Utils.getDocumentFilePath(getActivity(), uri);
                            if (!TextUtils.isEmpty(documentFilePath)) {
                                // Files whose Utils.getSize result is 0 or above 10000000 are
                                // refused with a toast before any encryption starts.
                                if (Utils.getSize(documentFilePath) > 10000000 || Utils.getSize(documentFilePath) == 0) {
                                    AlertUtils.showToast(getActivity(), "Cannot be uploaded! File size too large. Please upload a file with size less than 50MB");
                                    return;
                                }

                                // The checked length is the breadcrumb text, a backslash and the
                                // picked path. For example, "MyFiles > Docs" (14 characters) plus
                                // "\" plus a 236-character path totals 251, so the upload stops
                                // with the dialog.
                                String filePath = spannablePath + "\\" + documentFilePath;
                                if (filePath.length() > 250) {
                                    DialogUtils.showSimpleDialog(getActivity(), "File path limit exceeds 255 chars. Cannot upload more files here");
                                    return;
                                }
                                // This dialog stays up while encryption runs; encryptionInterface
                                // dismisses it in its completion and error callbacks.
                                pDialog = new ProgressDialog(getActivity());
                                pDialog.setMessage("Loading");
                                pDialog.setCancelable(Constants.showDialog);
                                pDialog.show();
                                // Encrypts with mode 1, passing the account key and the handler;
                                // the result arrives in encryptionInterface, which names the file
                                // and calls callUpload.
                                FileEncryptAndDecrypt.encryptFile(1, documentFilePath, UserPreference.getInstance(getContext()).getPkAccountString(), handler, encryptionInterface);
                            } else {
                                AlertUtils.showToast(getActivity(), getString(R.string.no_file_found));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            break;
            case 117:
                // Here resultCode is compared with 117 itself, not with RESULT_OK.
                if (resultCode == 117) {
                    fileAdapter.clearhashMapSelected();
                    setSpanHeader();
                }
                break;
            case 119:
                Syso.print("ENCRYPTION UPDATE PARAMETER ");
                FileEncryptAndDecrypt.updateParamaters();

                break;
        }
    }

    // Uploads the encrypted file into the current folder
    private void callUpload(int encryptionMode, String fileName, String absoluteName, String nameWithoutExtension, String absoluteNameType, final int mediaType, int existingFileId) {
        // This check uses Utils.isNetAvailable and a plain toast rather than checkInternet.
        if (!Utils.isNetAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Note the argument shift: callUpload's fileName carries the encrypted file's path and
        // becomes uploadFileApiCall's filePath. At the root the folder id is 0 and both path
        // strings are empty. At level 2 with "Docs" and "Work", it sends the span id of "Work",
        // "\Docs\Work\" and "\Docs\Work".
        if (level == 0) {
            uploadFileApiCall(encryptionMode, fileName, absoluteName, nameWithoutExtension, absoluteNameType, mediaType, existingFileId, 0, "", "");

        } else {
            uploadFileApiCall(encryptionMode, fileName, absoluteName, nameWithoutExtension, absoluteNameType, mediaType, existingFileId, SecureActivityManager.getSpanId(level), rootPath + "\\", rootPath);
        }
    }

    /**
     * Asks DbController for the id of a file with this name under the given folder id and returns
     * it as is.
     */
    private int checkIfAlreadyExistsAndGetFileId(String absoluteName, int id) {

        int i = DbController.getInstance().getFileIdIfAlreadyExists(getActivity(), absoluteName, id);
        return i;
    }

    /**
     * Asks for confirmation and, only on accept, uploads with existingFileId passed through;
     * selectedPath lands in callUpload's fileName slot, which is the path that gets uploaded.
     */
    private void showOvewriteDialog(final int encryptionMode, final String selectedPath, final String fileName, final String fileNameWithoutExtension, final String fileExtension, final int existingFileId, final int mediaType) {
        DialogUtils.showSimpleDialog(getActivity(), "File with this name already exists. Ovewrite?", new Runnable() {

            @Override
            public void run() {
                callUpload(encryptionMode, selectedPath, fileName, fileNameWithoutExtension, fileExtension, mediaType, existingFileId);
            }
        });

    }

    /**
     * Returns the text after the first colon, for example "Download/a.pdf" from
     * "primary:Download/a.pdf"; any further colon-separated parts are dropped.
     */
    private String getRequiredPathFromUri(String documentFilePath) {
        String[] pathArray = documentFilePath.split(":");
        if (pathArray != null && pathArray.length > 0) {

            return pathArray[1];
        }

        return null;
    }

    /**
     * A null list returns at once. Otherwise a new thread registers this fragment as
     * DbController's refresh listener and saves the list, so refreshList can fire from that thread
     * when the save is done. isGetFiles is true for server fetches and false for the single
     * updated row after a download.
     */
    private void saveLocal(final ArrayList<FileModel> fileArray, final boolean isGetFiles) {
        if (fileArray == null)
            return;
        //Perform these operations in background
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbController controllerFile = DbController.getInstance();
                controllerFile.iRefreshFileList = MyFilesFragment.this;
                controllerFile.saveFiles(getActivity(), fileArray, true, isGetFiles);
            }
        }).start();

    }

    //fetches files from db
    private void queryLocalDatabase(String searchString, int pkAccount, int creator, int sortFlag) {
        // Passes a null path and true for isForward; the AsyncTask queries off the main thread and
        // replaces fileList in onPostExecute.
        new GetFilesFromDb(searchString, pkAccount, creator, sortFlag, null, true).execute();
    }

    /**
     * Both branches build a new FileAdapter, so the grid or list choice and the selection-mode
     * flag are fixed each time this runs.
     */
    private void setRecyclerView() {
        if (isGrid) {
            setGridRecycler();
        } else {
            setListRecycler();
        }
    }

    private void setListRecycler() {
        // The adapter reads the selection-mode flag only here, so it sees a change in llSelection
        // only once the next reload rebuilds it.
        fileAdapter = new FileAdapter(getActivity(), fileList, isGrid, this, llSelection.getVisibility() == View.VISIBLE ? true : false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(fileAdapter);
    }

    private void setGridRecycler() {
        fileAdapter = new FileAdapter(getActivity(), fileList, isGrid, this, llSelection.getVisibility() == View.VISIBLE ? true : false);
        // Two columns; a row whose item type is 3 spans both columns and every other row takes
        // one.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (fileList.get(position).getItemType() == 3) ? 2 : 1;
            }
        });
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * Reads only the grid flag; getArguments must return the Bundle that newInstance set.
     */
    private void parseArguments() {
        Bundle arguments = getArguments();
        isGrid = arguments.getBoolean(EXTRA_IS_GRID);

    }

    //Method for creating option menus and handling actions
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Takes over HomeActivity's toolbar, so the host must be a HomeActivity or the casts
        // throw. The navigation icon toggles the search bar and flips isSearchShowing to match.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.tb_favourites);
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
            // The icon shows the layout the user would switch to: the list icon while in grid
            // mode, the grid icon while in list mode.
            if (isGrid)
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_menu);
            else
                menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_grid);

            menu.findItem(R.id.menu_second).setIcon(R.drawable.filter);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * menu_first flips isGrid, swaps its icon to match and rebuilds the adapter with the other
     * layout manager over the same fileList; menu_second opens the sort popup.
     */
    public void menuItemClickListener(int menuId, MenuItem menuItem) {
        switch (menuId) {
            case R.id.menu_first:
                isGrid = !isGrid;
                if (isGrid)
                    menuItem.setIcon(R.drawable.favorites_list_menu);
                else
                    menuItem.setIcon(R.drawable.favorites_list_grid);

                setRecyclerView();
                break;

            case R.id.menu_second:
                openSortListMenu();
                break;

        }
    }

    /**
     * Posting through handler moves setSpanHeader off the DbController save thread onto the
     * handler's looper before any view is touched.
     */
    @Override
    public void refreshList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setSpanHeader();
            }
        });
    }

    /**
     * Takes a snapshot of the selection, closes any open dialog, then dispatches on the view id.
     * Download, share, rename, properties and permission read dupList.get(0), so they need at
     * least one selected item; updateoperationsView decides which icons are enabled for the
     * current selection count.
     */
    @Override
    public void onClick(View view) {
        ArrayList<FileModel> dupList = getFileList();

        // FilesActionDialog, PropertiesDialog and PermissionsDialog receive this fragment as their
        // click listener, so their button clicks arrive here; dismissing first closes whichever
        // dialog the click came from before the action runs.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if(permissionsDilaog!=null){
            permissionsDilaog.dismiss();
            permissionsDilaog=null;
        }
        if (propertiesDialog != null) {
            propertiesDialog.dismiss();
            propertiesDialog = null;
        }
        switch (view.getId()) {
            case R.id.upload_file:
                checkExternalStoragePermission(true);
                break;

            case R.id.download_file:
                downloadOrOpenFile(dupList.get(0));
                break;

            case R.id.menu_file:
                mDialog = new FilesActionDialog(getContext(), this);
                // A transparent window background lets the action dialog's own layout define its
                // visible shape.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mDialog.show();
                break;

            case R.id.share_file:
                shareFile(dupList);
                break;

            case R.id.create_dir_file:
                createFolder();
                break;

            case R.id.refresh_file:
                // Refresh also closes an open search bar and empties its text, so the list
                // reloaded after the fetch is unfiltered; the selection is cleared first.
                if (isSearchShowing) {
                    isSearchShowing = !isSearchShowing;
                    searchString = "";
                    ((HomeActivity) getActivity()).showHideSearchBar(isSearchShowing);
                    ((HomeActivity) getActivity()).setTextInSearchView(searchString);
                }
                searchString = "";
                fileAdapter.clearhashMapSelected();
                getFilesApiCall();
                break;

            case R.id.delete_file:
                // Delete goes out at once for the current selection; CopyMoveDeleteApiCall asks
                // for confirmation only when a selected folder still holds files.
                action = "3";
                copyMoveDeleteApiCall();
                break;

            case R.id.tv_dialog_copy:
                // Copy is a two-step action: it records "1", jumps back to the root, and swaps the
                // bars into destination-picking mode. The selection stays in hashMapSelected while
                // the user walks to the target folder and presses paste.
                action = "1";
                level = 0;
                SecureActivityManager.clearSpanIDSelective(0);
                SecureActivityManager.clearSpanSelective(level);
                rlSelection.setVisibility(View.GONE);
                llSelection.setVisibility(View.VISIBLE);
                if (selectionModeInterface != null) {
                    selectionModeInterface.onSelectionModeToggle(llSelection.getVisibility() == View.VISIBLE);
                }
                setSpanHeader();
                break;

            case R.id.tv_dialog_move:
                // Same as copy but records "2"; after a successful move, the selected items are
                // also removed locally.
                action = "2";
                level = 0;
                SecureActivityManager.clearSpanIDSelective(0);
                SecureActivityManager.clearSpanSelective(level);
                rlSelection.setVisibility(View.GONE);
                llSelection.setVisibility(View.VISIBLE);
                if (selectionModeInterface != null) {
                    selectionModeInterface.onSelectionModeToggle(llSelection.getVisibility() == View.VISIBLE);
                }
                setSpanHeader();
                break;

            case R.id.tv_dialog_rename:
                showRenameDialog(dupList.get(0));
                break;

            case R.id.tv_dialog_properties:
                propertiesDialog = new PropertiesDialog(getContext(), this, dupList.get(0));
                propertiesDialog.show();
                break;
            case R.id.tv_dialog_permission:
                permissionsDilaog = new PermissionsDialog(getContext(), this, dupList.get(0));
                permissionsDilaog.show();
                break;

            case R.id.tv_paste:
                // Leaves destination mode, then sends the pending copy or move into the folder now
                // shown, using the current level and rootPath.
                rlSelection.setVisibility(View.VISIBLE);
                llSelection.setVisibility(View.GONE);
                selectionModeInterface.onSelectionModeToggle(llSelection.getVisibility() == View.VISIBLE);
                copyMoveDeleteApiCall();
                break;

            case R.id.tv_cancel:
                cancelSelectionMode();
                break;

            case R.id.tv_cancel_properties:
                if (propertiesDialog != null) {
                    propertiesDialog.dismiss();
                    propertiesDialog = null;
                }
                break;
            case R.id.tv_cancel_permissions:
                if (permissionsDilaog != null) {
                    permissionsDilaog.dismiss();
                    permissionsDilaog = null;
                }

                break;

            default:
                // Any id without a case, including views whose clicks route here from the dialogs,
                // gets this toast.
                AlertUtils.showToast(getActivity(), "Under development");
                break;
        }
    }

    /**
     * Returns a new list holding the selected models in whatever order the map's values yield
     * them. Each call builds a fresh copy, so later changes to the selection do not alter a list
     * already returned.
     */
    private ArrayList<FileModel> getFileList() {
        ArrayList<FileModel> dupList = new ArrayList<FileModel>();

        if (FileAdapter.hashMapSelected.size() > 0) {
            Collection<FileModel> c = FileAdapter.hashMapSelected.values();
            //obtain an Iterator for Collection
            Iterator<FileModel> itr = c.iterator();

            //iterate through HashMap values iterator
            while (itr.hasNext()) {
                final FileModel map = itr.next();
                dupList.add(map);
            }
        }

        return dupList;
    }

    /**
     * Only the first selected item is tested. If getIsCreator is 0 and getForward equals "Y", a
     * dialog stops the share; otherwise the whole list goes to Utils.showFileShareScreen.
     */
    private void shareFile(ArrayList<FileModel> dupList) {
        if (dupList.get(0).getIsCreator() == 0 && dupList.get(0).getForward().equals("Y")) {
            DialogUtils.showSimpleDialog(getActivity(), "You do not have permission to share this file");
            return;
        }

        Utils.showFileShareScreen(getActivity(), dupList);

    }

    /**
     * Clears the pending action and the selection and restores the normal bars; level is left as
     * it is, so the user stays in the folder they browsed to.
     */
    private void cancelSelectionMode() {
        action = "0";
        fileAdapter.clearhashMapSelected();
        rlSelection.setVisibility(View.VISIBLE);
        llSelection.setVisibility(View.GONE);
        selectionModeInterface.onSelectionModeToggle(llSelection.getVisibility() == View.VISIBLE);

    }

    /*
    Rename
    * */

    private void showRenameDialog(final FileModel fileModel) {
        // Prefills the field with the current name minus its extension, passing whether the item
        // is a folder so Utils can treat folder names accordingly.
        final String fileName = Utils.getFileNameWithoutExtension(fileModel.getFileName(), fileModel.isFolder() == 1 ? true : false);

        AlertDialog.Builder chooseDialogBuilder = new AlertDialog.Builder(getActivity());
        chooseDialogBuilder.setTitle("Enter File Name");
        chooseDialogBuilder.setCancelable(true);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) convertView.findViewById(R.id.et_input);

        editText.setText(fileName);

        chooseDialogBuilder.setView(convertView);
        chooseDialogBuilder.setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                Utils.hideSoftKeyBoard(getActivity());

                // The edited text is trimmed before comparison but fileName is not, so only a
                // trimmed match closes without a request.
                if (fileName.equals(editText.getText().toString().trim())) {
                    Utils.hideSoftKeyBoard(getActivity());
                    dialog.cancel();
                    return;
                }

                String fileNameText = editText.getText().toString();
                // Strips trailing dots one at a time. "report..." becomes "report" on the third
                // pass and the fourth breaks out. The loop bound shrinks as the text does, so ".."
                // stops at "." and the check below removes that last dot, leaving "" for
                // validateDirectory to reject.
                for (int i = 0; i < fileNameText.length(); i++) {
                    if (fileNameText.endsWith(".")) {
                        fileNameText = fileNameText.substring(0, fileNameText.length() - 1);
                    } else {
                        break;
                    }

                }
                //  Validate file name condition

                if (fileNameText.endsWith(".")) {
                    fileNameText = fileNameText.substring(0, fileNameText.length() - 1);

                }
                // Only used for validation: "\Docs\Work\Plan" inside Docs/Work, or just "Plan" at
                // the root.
                String dirPath = rootPath + "\\" + fileNameText.trim();
                if (level == 0)
                    dirPath = fileNameText.trim();

                // Validation and the network check come first; the duplicate check then looks in
                // the current folder id (0 at root). For a file, the name it checks and sends is
                // the new name with getFileType appended, while a folder uses the bare trimmed
                // name.
                if (validateDirectory(fileNameText, dirPath) && checkInternet()) {
                    if (!checkIfAlreadyExists(fileModel.isFolder() == 1 ? fileNameText.trim() : fileNameText.trim() + fileModel.getFileType(), level == 0 ? level : SecureActivityManager.getSpanId(level))) {
                        Utils.hideSoftKeyBoard(getActivity());
                        dialog.cancel();
                        renameFileApiCall(fileModel, String.valueOf(fileModel.getFileId()), fileModel.isFolder() == 1 ? fileNameText.trim() : fileNameText.trim() + fileModel.getFileType());

                    } else {
                        AlertUtils.showToast(getActivity(), "File already exists with this name");
                        dialog.cancel();
                    }
                } else {
                    dialog.cancel();
                }

            }
        });

        chooseDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyBoard(getActivity());
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = chooseDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Ids that parse to 0 or less return silently; an id that does not parse is printed and the
     * request still goes out. On code 2079 the model takes the new name, the selection is cleared
     * and the list is refetched. Every other outcome clears the selection and shows a toast.
     */
    private void renameFileApiCall(final FileModel fileModel, String fileId, final String rename) {
        try {
            if (Integer.parseInt(fileId) <= 0)
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!checkInternet()) {
            return;
        }
        try {
            showProgressDialog();
            RenameApiCAll apiCall = new RenameApiCAll(getContext(), fileId, rename);
            HttpRequestHandler.getInstance(getActivity()).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {

                @Override
                public void onComplete(Exception error) {
                    dismissProgressDialog();
                    if (error == null) {

                        final BaseModel response = (BaseModel) apiCall.getResult();
                        if (response.getCode() == 2079) {
                            fileModel.setFileName(rename);
                            fileAdapter.clearhashMapSelected();
                            getFilesApiCall();

                        } else {
                            {
                                fileAdapter.clearhashMapSelected();
                                AlertUtils.showToast(getActivity(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.alert_invalid_response) : response.getMessage());
                            }
                        }
                    } else {
                        fileAdapter.clearhashMapSelected();
                        if (error instanceof APIException) {
                            APIException apiError = (APIException) error;
                            AlertUtils.showToast(getActivity(), apiError.getMessage());
                        } else {
                            AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                        }
                    }

                }
            }, false);
        } catch (Exception e) {
            fileAdapter.clearhashMapSelected();
            e.printStackTrace();
        }
    }

    /*
     * DOWNLOAD/ VIEW
     * */

    public void performDownload(final FileModel fileModel) {

        new DownloadFile(getActivity(), fileModel.getFileUrl(), new DownloadFile.DownloadFileCallback() {
            @Override
            public void downloadFileCallback(String path) {
                if (!TextUtils.isEmpty(path)) {
                    if (FileAdapter.hashMapSelected.containsKey(fileModel.getFileId()))
                        fileAdapter.clearhashMapSelected();
                    fileModel.setFileUrlLocal(path);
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
    /*
    Copy move Delete
    * */

    private void copyMoveDeleteApiCall() {
        if (!checkInternet()) {
            return;
        }
        if ((action.equals("2") || action.equals("1")) && getFileList() != null && getFileList().size() > 0 && getFileList().get(0).getRootId() == (level != 0 ? SecureActivityManager.getSpanId(level) : level)) {
            action = "0";
            fileAdapter.clearhashMapSelected();

            return;
        }

        try {
            if (action.equals("1") || action.equals("2")) {
                ArrayList<FileModel> dupList = getDupliacteList(getFileList());

                if (dupList != null && dupList.size() == 1) {
                    if (getFileList().size() <= 1) {
                        dupList.get(0).getFileId();
                    }
                } else if (dupList != null) {
                    dupList.size();
                }
            }
            CopyMoveDeleteApiCall(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before overwriting and, on OK, resends the current action with existingFileId; cancel
     * just closes the dialog.
     */
    private void showAlertOvewrite(String copyMoveFileName, final int existingFileId, String fileName) {
        try {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.alert).setMessage(fileName + " already exists. Ovewrite?").setPositiveButton(R.string.tv_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CopyMoveDeleteApiCall(existingFileId);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For delete only, DbController is asked whether any selected folder holds files; if so a
     * Yes/No dialog runs first, worded for several items when more than one is selected. Copy,
     * move, and deletes of empty folders or plain files go straight through.
     */
    public void CopyMoveDeleteApiCall(int existingId) {
        try {
            if (checkFoldersContainingFiles(getFileList()) && action.equalsIgnoreCase("3")) {
                DialogUtils.showSimpleDialogCustom(getActivity(), getFileList().size() > 1 ? "Some of the folders contain files. The folders and the files will be deleted. Do you want to continue to delete?" : "This folder contains files. The folder and the files will be deleted. Do you want to continue to delete this folder?",
                        getActivity().getString(R.string.tv_yes),
                        getActivity().getString(R.string.tv_no), new AlertDialogListener() {
                            @Override
                            public void onPositiveResponse() {
                                performCopyMoveDelete(existingId);
                            }

                            @Override
                            public void onNegativeResponse() {
                            }
                        });
            } else {
                performCopyMoveDelete(existingId);
            }
        } catch (Exception e) {
            fileAdapter.clearhashMapSelected();
            e.printStackTrace();
        }

    }

    private boolean checkFoldersContainingFiles(ArrayList<FileModel> fileList) {
        return DbController.getInstance().checkIfFolderConatinsFiles(getActivity(), fileList);
    }

    /**
     * At depth the target is rootPath plus a trailing backslash, rootPath and the current span id;
     * at the root it is "", rootPath (which is "" there) and "0". On success, move and delete
     * remove the selected files from disk and from the local database before clearing the
     * selection, while copy keeps it; every success resets action to "0" and refetches.
     */
    private void performCopyMoveDelete(final int existingId) {
        try {
            showProgressDialog();
            CopyMoveDeleteApiCall apiCall = null;
            if (level != 0)
                apiCall = new CopyMoveDeleteApiCall(UserPreference.getInstance(getActivity()).getPkAccountString(), getFileList(), (rootPath + "\\"), rootPath, String.valueOf(SecureActivityManager.getSpanId(level)), action, existingId);
            else
                apiCall = new CopyMoveDeleteApiCall(UserPreference.getInstance(getActivity()).getPkAccountString(), getFileList(), "", rootPath, String.valueOf(0), action, existingId);

            HttpRequestHandler.getInstance(getActivity()).executeRequest(apiCall
                    , new ApiCall.OnApiCallCompleteListener() {

                        @Override
                        public void onComplete(Exception error) {
                            dismissProgressDialog();
                            if (error == null) {
                                Syso.print("COPY MOVE DELETE HAPPENED " + action);
                                if (action.equals("2") || action.equals("3")) {
                                    // getFileList is read again at completion, so it uses the
                                    // selection as it stands when the response arrives.
                                    Utils.deleteFilesPhysically(getFileList());
                                    deleteFilesLocal(getFileList());
                                    fileAdapter.clearhashMapSelected();
                                }
                                action = "0";
                                getFilesApiCall();
                            } else {
                                fileAdapter.clearhashMapSelected();
                                if (error instanceof APIException) {
                                    APIException apiError = (APIException) error;
                                    AlertUtils.showToast(getActivity(), apiError.getMessage());
                                } else {
                                    AlertUtils.showToast(getActivity(), error.getMessage());
                                }
                            }

                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps, for each selected item, the displayed item with the same file name; selected items
     * with no match in the current folder are left out, so the result can be shorter than the
     * selection.
     */
    private ArrayList<FileModel> getDupliacteList(ArrayList<FileModel> fileList) {
        ArrayList<FileModel> list = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            FileModel fileModel = checkLocallyIfFilesToCopyOrShareExists(fileList.get(i));
            if (fileModel != null)
                list.add(fileModel);
        }

        return list;
    }

    /**
     * Compares names with case-sensitive equals and returns the first displayed match, or null
     * when none matches.
     */
    private FileModel checkLocallyIfFilesToCopyOrShareExists(FileModel fileModel) {
        for (int i = 0; i < this.fileList.size(); i++) {
            if (fileModel.getFileName().equals(this.fileList.get(i).getFileName())) {
                return this.fileList.get(i);
            }

        }

        return null;
    }

    private void deleteFilesLocal(final ArrayList<FileModel> fileModelFile) {
        DbController.getInstance().deleteFilesLocally(getActivity(), fileModelFile);
    }

    /**
     * The adapter calls this after the selection changes so the operation icons follow it.
     */
    @Override
    public void updateUpperView() {
        updateoperationsView();
    }

    /**
     * The selection count is clamped to a row index of 0, 1 or 2. If any selected item has item
     * type 2 the folder table is used, otherwise the file table; the cell for icon i indexes both
     * the alpha and the enabled tables. For example, three selected files use row 2 of viewValues.
     */
    private void updateoperationsView() {
        int max = FileAdapter.hashMapSelected.size();
        if (max > 1) {
            max = 2;
        }

        for (int i = 0; i < ivs_file_operations.length; i++) {
            ivs_file_operations[i].setAlpha(Constants.FileUtility.viewVisibilityFactor[checkIfFolderClicked() ? Constants.FileUtility.viewValuesFolder[max][i] : Constants.FileUtility.viewValues[max][i]]);
            ivs_file_operations[i].setEnabled(Constants.FileUtility.viewEnability[checkIfFolderClicked() ? Constants.FileUtility.viewValuesFolder[max][i] : Constants.FileUtility.viewValues[max][i]]);
        }
    }

    /**
     * True as soon as one selected item has item type 2; an empty selection gives false.
     */
    private boolean checkIfFolderClicked() {
        final Collection<FileModel> c = FileAdapter.hashMapSelected.values();
        //obtain an Iterator for Collection
        final Iterator<FileModel> itr = c.iterator();

        //iterate through HashMap values iterator
        while (itr.hasNext()) {
            final FileModel map = itr.next();
            if (map.getItemType() == 2)
                return true;
        }

        return false;
    }

    @Override
    public void openFile(FileModel fileModel) {
        downloadOrOpenFile(fileModel);
    }

    /**
     * A model with no local path is downloaded first, and performDownload then opens it; one that
     * already has a local path is decrypted and opened at once.
     */
    private void downloadOrOpenFile(FileModel fileModel) {
        if (TextUtils.isEmpty(fileModel.getFileUrlLocal()))
            downloadFile(fileModel);
        else if (!TextUtils.isEmpty(fileModel.getFileUrlLocal())) {
            openTheFile(fileModel);
        }
    }

    /**
     * Checks run in order. A non-creator needs getDownload equal to "Y" in any letter case. Sizes
     * above 18 * 1000 = 18000, in the unit getFileSize reports, get a toast. Only media types 11,
     * 21, 31 and 91 reach performDownload.
     */
    private void downloadFile(final FileModel fileModel) {
        if (fileModel.getIsCreator() == 0 && !fileModel.getDownload().equalsIgnoreCase("Y")) {
            DialogUtils.showSimpleDialog(getActivity(), "You do not have permission to download this file");
            return;
        }
        if (fileModel.getFileSize() > 18 * 1000) {
            AlertUtils.showToast(getActivity(), R.string.seeFileInCcSize);
            return;
        }
        // Only image, video, audio and document media types can be viewed in app
        int ft = fileModel.getMediaType();
        if (ft != 11 && ft != 21 && ft != 31 && ft != 91) {
            DialogUtils.showSimpleDialog(getActivity(), "This file cannot be viewed in app. Please login to Command Center using your browser to view this file.");
            return;
        }
        performDownload(fileModel);

    }

    /*
     * FILE VIEW
     * */
    //Decrypts the local file and shows it by media type


    private void openTheFile(final FileModel fileModel) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getString(R.string.decrypt_message_id));
        pDialog.setCancelable(Constants.showDialog);
        pDialog.show();
        FileEncryptAndDecrypt.decryptFile(fileModel.getEncryptedMode(), fileModel.getFileUrlLocal(), String.valueOf(fileModel.getIsCreator() == 1 ? fileModel.getFileId() : fileModel.getLinkedFileId()), handler, new EncryptionInterface() {
            @Override
            public void onEncryptionDecryptionComplete(String s, String absolutePath) {
                fileAdapter.clearhashMapSelected();
                if (pDialog != null)
                    pDialog.dismiss();
                // An empty output path means decryption produced nothing, so the parameters are
                // reset and an error toast is shown instead of a viewer.
                if (!TextUtils.isEmpty(s)) {
                    switch (fileModel.getMediaType()) {
                        case 21: // video
                            Utils.playVideoPlayerforResult(getActivity(), s);
                            break;

                        case 31: // audio

                            Utils.showAudioIntent(getActivity(), s);
                            break;

                        case 11: // image
                            new ImageShowDialog(getActivity(), s, true).show();
                            break;

                        case 91: // document
                            Utils.showFileIntent(getActivity(), fileModel, s);
                            break;

                        default:
                            FileEncryptAndDecrypt.updateParamaters();
                            DialogUtils.showSimpleDialog(getActivity(), "This file cannot be viewed in app. Please login to Command Center using your browser to view this file.");
                            break;

                    }
                } else {
                    FileEncryptAndDecrypt.updateParamaters();
                    AlertUtils.showToast(getActivity(), R.string.fileDecrptionError);
                }
            }

            @Override
            public void onProgressUpdate(int i) {
                // Progress goes straight to the shared pDialog, the one created just above for
                // this decryption.
                pDialog.incrementProgressBy(i);
            }

            @Override
            public void onCancelled() {
                // Cancelling clears the selection and the cancelEncryption flag and resets the
                // parameters so the next operation starts fresh.
                fileAdapter.clearhashMapSelected();
                SecureActivityManager.cancelEncryption = false;
                FileEncryptAndDecrypt.updateParamaters();

            }

            @Override
            public void onError(String message) {
                fileAdapter.clearhashMapSelected();
                SecureActivityManager.cancelEncryption = false;
                FileEncryptAndDecrypt.updateParamaters();
                if (pDialog != null)
                    pDialog.dismiss();

            }
        });
    }

    @Override
    public void openFolder(FileModel fileModel) {
        // A folder with getFolderShare 1 is never entered. While destination mode is on
        // (rlSelection gone) it is refused as a target; otherwise the listener is told. Any other
        // folder is entered in either mode: level goes up by one, its name and id are stored at
        // that depth, and the view reloads.
        if (fileModel.getFolderShare() == 1) {
            if (rlSelection.getVisibility() == View.GONE) {
                DialogUtils.showSimpleDialog(getActivity(), "File cannot be copied to this folder");
                return;
            }
            selectionModeInterface.onSharedFolderSlected();
            return;
        }
        level = level + 1;
        putSpanEntry(fileModel);
        setSpanHeader();

    }

    /**
     * Must run after level is raised, so that the entry lands at the new depth that setSpanHeader
     * reads as the last crumb.
     */
    private void putSpanEntry(final FileModel fileModel) {
        SecureActivityManager.addSpanEntry(level, fileModel.getFileName());
        SecureActivityManager.addSpanId(level, fileModel.getFileId());
    }

    /**
     * Back is handled in priority order. In destination mode it steps up a folder, or ends the
     * mode at the root. Otherwise it clears a non-empty selection. With nothing selected it steps
     * up a folder, and at the root it does nothing.
     */
    public void onBackPressed() {

        if (llSelection.getVisibility() == View.VISIBLE) {//To check selection is on
            Syso.print("INSIDE ONBACKPRESSED1 " + FileAdapter.hashMapSelected.size());
            //to check if level is greater than 0
            if (level > 0) {
                // The clear calls receive the new level. For example, going from level 2 to 1
                // passes 1, and the entry at depth 2 no longer shows because setSpanHeader stops
                // reading at the new level.
                level = level - 1;
                Syso.print("level value " + level);
                SecureActivityManager.clearSpanIDSelective(level);
                SecureActivityManager.clearSpanSelective(level);
                setSpanHeader();
            } else {//if level = 0 then cancel selection mode
                cancelSelectionMode();
            }
        } else if (FileAdapter.hashMapSelected.size() > 0) {//Clear selected items
            Syso.print("INSIDE ONBACKPRESSED1 " + FileAdapter.hashMapSelected.size());
            fileAdapter.clearhashMapSelected();

        } else {//If selection is clear and level is greater than 0 then go back
            Syso.print("INSIDE ONBACKPRESSED2 " + FileAdapter.hashMapSelected.size());
            if (level > 0) {
                level = level - 1;
                Syso.print("level value " + level);
                SecureActivityManager.clearSpanIDSelective(level);
                SecureActivityManager.clearSpanSelective(level);
                setSpanHeader();
            }
        }
    }

    //Method will open while clicking on sorting option on upper right corner of header
    private void openSortListMenu() {
        PopupMenu popup = new PopupMenu(getActivity(), mToolbar, Gravity.RIGHT);
        popup.getMenuInflater().inflate(R.menu.menu_secured_pop_up, popup.getMenu());

        MenuItem itemName = popup.getMenu().findItem(R.id.menu_blocked);
        MenuItem itemDate = popup.getMenu().findItem(R.id.menu_message);
        MenuItem nameDESC = popup.getMenu().findItem(R.id.menu_delete);
        MenuItem dateDESC = popup.getMenu().findItem(R.id.menu_favourite);

        if (itemDate != null)
            itemDate.setTitle(R.string.sortByDate);


        if (itemName != null)
            itemName.setTitle(R.string.sortByName);

        if (nameDESC != null)
            nameDESC.setTitle(R.string.sortByNameDESC);

        if (dateDESC != null)
            dateDESC.setTitle(R.string.sortByDateDesc);

        // These two items are read without a null check, so they must exist in
        // menu_secured_pop_up.
        popup.getMenu().findItem(R.id.menu_video).setVisible(false);
        popup.getMenu().findItem(R.id.menu_call).setVisible(false);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                fileAdapter.clearhashMapSelected();

                switch (item.getItemId()) {
                    case R.id.menu_blocked:
                        sortParameter = 1;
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
                    case R.id.menu_message:
                        sortParameter = 2;
                        setSpanHeader();
                        break;

                }

                return false;

            }

        });

        popup.show();

    }

    /**
     * Stores the text and reloads the current folder with it as the database filter; the
     * breadcrumb stays the same.
     */
    public void onSearchClicked(String searchString) {
        this.searchString = searchString;
        setSpanHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Posting the notify lets it run after the current message, once the adapter can
            // redraw against the static selection map as it now stands.
            if (recyclerView != null && fileAdapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty name gives a toast and false. Validations.isValid code 1 or 2 shows the matching
     * Constants message and returns false, code 3 returns true, and any other code returns false
     * with no message.
     */
    private boolean validateDirectory(String sText, String path) {
        if (TextUtils.isEmpty(sText)) {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_folder);
            return false;
        }

        switch (Validations.isValid(sText, "folder", path)) {
            case 1: {
                AlertUtils.showToast(getActivity(), Constants.ValidationCheck.getValidationString(1));
            }
            break;

            case 2: {
                AlertUtils.showToast(getActivity(), Constants.ValidationCheck.getValidationString(2));
            }
            break;

            case 3: {
                return true;
            }
        }

        return false;

    }


    /*
    Methods for File Manager
    * */

    /*
    CREATE FOLDER
    * */
    private void createFolder() {

        AlertDialog.Builder chooseDialogBuilder = new AlertDialog.Builder(getActivity());
        chooseDialogBuilder.setTitle("Enter Folder name");
        chooseDialogBuilder.setCancelable(true);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) convertView.findViewById(R.id.et_input);
        editText.setText("");
        editText.setHint("New Folder");

        chooseDialogBuilder.setView(convertView);

        chooseDialogBuilder.setPositiveButton(getString(R.string.tv_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Utils.hideSoftKeyBoard(getActivity());
                String fileNametext = editText.getText().toString();
                for (int i = 0; i < fileNametext.length(); i++) {
                    if (fileNametext.endsWith(".")) {
                        fileNametext = fileNametext.substring(0, fileNametext.length() - 1);
                    } else {
                        break;
                    }

                }
                //  Validate file name condition
                if (fileNametext.endsWith(".")) {
                    fileNametext = fileNametext.substring(0, fileNametext.length() - 1);

                }
                // dirPath is built from the text after trailing dots are stripped. At the root it
                // is the bare name.
                String dirPath = rootPath + "\\" + fileNametext.trim();
                if (level == 0)
                    dirPath = fileNametext.trim();
                // Checked before validation, on the trimmed text in any letter case.
                if (fileNametext.trim().equalsIgnoreCase("Shared")) {
                    DialogUtils.showSimpleDialog(getActivity(), "'Shared' is a system generated folder.", new Runnable() {
                        @Override
                        public void run() {
                            createFolder();
                        }
                    });
                    dialog.cancel();
                    return;
                }
                if (validateDirectory(fileNametext, dirPath) && checkInternet()) {
                    // The parent id is 0 at the root, otherwise the span id of the current level;
                    // the same value is sent as rootId.
                    if (!checkIfAlreadyExists(fileNametext.trim(), level == 0 ? level : SecureActivityManager.getSpanId(level))) {
                        dialog.cancel();
                        createFileApiCall(dirPath, rootPath, level == 0 ? level : SecureActivityManager.getSpanId(level), fileNametext.trim());
                    } else {
                        DialogUtils.showSimpleDialog(getActivity(), "File already exists with this name", new Runnable() {
                            @Override
                            public void run() {
                                createFolder();
                            }
                        });
                        dialog.cancel();
                        return;
                    }

                } else {
                    dialog.cancel();
                }

            }
        });

        chooseDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyBoard(getActivity());
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = chooseDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The second parameter, named level, is a folder id (0 or a span id), which DbController
     * searches for the name.
     */
    private boolean checkIfAlreadyExists(String nameText, int level) {
        boolean isExists = DbController.getInstance().checkFileNameIfExists(getActivity(), nameText, level);
        return isExists;

    }

    /*
    Registers a receiver for file list broadcasts while the screen is started
    * */

    @Override
    public void onStart() {
        // Registering on every start pairs with the unregister in onStop, so the receiver is only
        // attached while the fragment is started.
        super.onStart();
        registerReceiver();
    }

    /**
     * Creates a new receiver for "ACTION_FILE_LIST" on each call, replacing the reference that
     * onStop uses; onReceive only logs.
     */
    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_FILE_LIST");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Syso.print(">>>>>>>> in files screen onReceive");
            }
        };
        getActivity().registerReceiver(broadcastReceiver, iFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister errors are caught and printed, so a receiver that was never registered does
        // not crash onStop.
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
        super.onDestroy();
        // Drops this fragment as DbController's refresh listener so later saves do not call
        // refreshList on it.
        DbController.getInstance().iRefreshFileList = null;

    }


    /**
     * Loads one folder's rows off the main thread and publishes them in onPostExecute. Rows from
     * the query with type 2 come first. When the type-1 query returns anything, a "Files" label
     * row from Utils.getLabel comes next, followed by those rows. An exception leaves whatever was
     * gathered before it.
     */
    private class GetFilesFromDb extends AsyncTask<String, Void, ArrayList<FileModel>> {
        String searchString;
        int pkAccount;
        int creator, sortFlag;
        /**
         * Handed to both getAllFiles queries; queryLocalDatabase always passes null.
         */
        String path;
        boolean isForward;

        public GetFilesFromDb(String searchString, int pkAccount, int creator, int sortFlag, String path, boolean isForward) {
            this.searchString = searchString;
            this.pkAccount = pkAccount;
            this.creator = creator;
            this.sortFlag = sortFlag;
            this.path = path;
            this.isForward = isForward;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<FileModel> doInBackground(String... strings) {
            ArrayList<FileModel> fileTabList = new ArrayList<>();

            try {
                FileModel headerModel = Utils.getLabel("Files");
                // pkAccount here holds the folder id that setSpanHeader chose, not the account.
                ArrayList<FileModel> folderList = DbController.getInstance().getAllFiles(getActivity(), searchString, pkAccount, 2, sortFlag, creator, path);

                ArrayList<FileModel> fileList = DbController.getInstance().getAllFiles(getActivity(), searchString, pkAccount, 1, sortFlag, creator, path);

                if (folderList != null && folderList.size() > 0) {
                    fileTabList.addAll(folderList);
                }

                if (fileList != null && fileList.size() > 0) {
                    fileTabList.add(headerModel);
                    fileTabList.addAll(fileList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fileTabList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileModel> fileArray) {
            super.onPostExecute(fileArray);
            Syso.print("TAB M" + fileArray);

            // A result with rows replaces fileList and rebuilds the adapter. An empty result
            // empties fileList, rebuilds the adapter, and shows the no-files text.
            if (fileArray != null && fileArray.size() > 0) {
                tv_no_data_found.setVisibility(View.GONE);
                fileList.clear();
                fileList.addAll(fileArray);

                setRecyclerView();

            } else {
                fileList.clear();
                setRecyclerView();
                tv_no_data_found.setText(R.string.no_files_found);
                tv_no_data_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * Encryption result interface
     * */

    public EncryptionInterface encryptionInterface = new EncryptionInterface() {
        @Override
        public void onEncryptionDecryptionComplete(String outputPath, String inputPath) {
            if (pDialog != null)
                pDialog.dismiss();
            SecureActivityManager.cancelEncryption = false;
            if (!TextUtils.isEmpty(outputPath)) {
                int type = 1;

                Syso.print("ENCRYPTION SIZE ENCRYPTED " + Utils.getSize(outputPath));
                // Names come from the encrypted output path; the media type comes from the
                // extension through SecureActivityManager.updateMediaType.
                String absoluteName = Utils.getFileNameFromSelectedPath(outputPath);
                String nameWithoutExtension = Utils.getFileNameWithoutExtension(absoluteName, false);
                String absoluteNameType = Utils.getFileExtension(absoluteName);
                int mediaType = SecureActivityManager.updateMediaType(absoluteNameType);
                // A 3gp file without video is treated as audio
                if (mediaType == 21)
                    mediaType = Utils.is3gpFileVideo(new File(inputPath)) ? 21 : 31;
                String fileNameINSave = absoluteName;
                // For example, audio named "clip" saves as "clip.aac" and video as "clip.3gp"; any
                // other type keeps the full name.
                if (mediaType == 31)
                    fileNameINSave = nameWithoutExtension + ".aac";
                if (mediaType == 21)
                    fileNameINSave = nameWithoutExtension + ".3gp";
                // Looks up a same-named file in the current folder, using the save name with its
                // forced extension.
                int existingFileId = checkIfAlreadyExistsAndGetFileId(fileNameINSave, SecureActivityManager.getSpanId(level));
                Syso.print(absoluteName + " " + nameWithoutExtension + " " + absoluteNameType + " " + mediaType);
                callUpload(type, outputPath, absoluteName, nameWithoutExtension, absoluteNameType, mediaType, 0);
            }else{
                AlertUtils.showToast(getActivity(), getString(R.string.cannotPerformEncryption));
            }
        }

        @Override
        public void onProgressUpdate(int i) {
            // Each progress step adds to the pDialog created in onActivityResult for this
            // encryption.
            pDialog.incrementProgressBy(i);
        }

        @Override
        public void onCancelled() {
            // Cancelling resets the encryption parameters and the cancel flag so the next encrypt
            // or decrypt starts fresh.
            FileEncryptAndDecrypt.updateParamaters();
            SecureActivityManager.cancelEncryption = false;
        }

        @Override
        public void onError(String message) {
            FileEncryptAndDecrypt.updateParamaters();
            // The error message from the encryptor is shown as is, after the parameters are reset.
            DialogUtils.showSimpleDialog(getActivity(), message);
            SecureActivityManager.cancelEncryption = false;
            if (pDialog != null)
                pDialog.dismiss();
        }
    };

    /**
     * Handed to Utils.getSpanString whenever setSpanHeader rebuilds the breadcrumb; it starts
     * null.
     */
    public SpanClickListenerI hashUserClickListener = null;


}
