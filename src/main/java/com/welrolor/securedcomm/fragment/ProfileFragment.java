/*
 * Shows a user profile, either the signed-in user's own editable profile or another account's
 * read-only one, as chosen by the fragment arguments. After a connectivity ping it fetches the
 * account with GetProfileApiCall, and setData(Contact, boolean) copies the result into the edit
 * fields, the toolbar and the picture view. For the own profile, edit icons open a one-field
 * dialog that validates the value, writes it into localContact and sends the whole contact with
 * UpdateProfileApiCall. A status chooser, a camera or gallery upload and a delete request also
 * change localContact in place. The toolbar views belong to the host activity and are bound only
 * in the options-menu callbacks, so mStatus keeps the last status until they exist.
 */
package com.welrolor.securedcomm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.MediaActivity;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ImagePath;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.DeleteProfilePicApiCall;
import com.welrolor.securedcomm.network.apicall.GetProfileApiCall;
import com.welrolor.securedcomm.network.apicall.UpdateProfileApiCall;
import com.welrolor.securedcomm.network.apicall.UploadProfileImage;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.AntiXSS;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.DownloadFile;
import com.welrolor.securedcomm.utility.ImageUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.lang.reflect.Type;
import java.util.Hashtable;

/**
 * Handles every click in the layout and toolbar itself, switching on the view id. Toolbar status
 * text and icons come from the activity's toolbar, not from this fragment's layout.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pull-to-refresh wrapper. Its spinner is stopped on every outcome of a profile load,
     * including a failed ping.
     */
    private SwipeRefreshLayout swipeContainer;
    Toolbar mToolbar;
    /**
     * Toolbar view owned by the activity, bound in onCreateOptionsMenu and onPrepareOptionsMenu;
     * it is null before then, which setProfileStatus checks for.
     */
    public TextView mProfileStatus;
    /**
     * Last status passed to setProfileStatus, kept so the toolbar can be redrawn when the menu is
     * recreated after the data has arrived.
     */
    private String mStatus = "Offline";
    private ImageView mImgName, mImgNumber, mImgTitle, mUserPic, mImgEditUserPic;
    private EditText mEtName, mEtNumber, mEtTitle, mEtEmail;
    private Button mBtnUpdate;
    private String selectedImagePath;
    /**
     * The Contact last given to setData. Edit dialogs, the status chooser, the upload and the
     * delete handlers all change this object in place; it is null until a profile has loaded.
     */
    private Contact localContact;
    /**
     * Row picked in the status dialog but not yet confirmed; it is copied into previousPosition
     * only when OK is pressed.
     */
    private int currentStatus = 0;
    /**
     * Index of the current status in the chooser, set by setProfileStatus from the status name (0
     * Online, 1 Offline, 2 Away, 3 Invisible, 4 Do Not Disturb).
     */
    private int previousPosition = 0;
    /**
     * True when the profile belongs to another account; this hides editing and shows the media
     * row. It is read from the arguments in setData().
     */
    private boolean isOtherProfile;
    /**
     * Account whose profile is fetched. An argument of 0 is replaced by the signed-in account from
     * UserPreference.
     */
    private int pkAccount;
    private LinearLayout media_layout;
    /**
     * Bound only for another account's profile, so setData tests tvUserName for null to decide
     * whether to fill them.
     */
    public TextView tvUserName, tvLastSeenTime;


    /**
     * Selects which field a dialog edits and which rule checkDialogValuesValidation applies.
     */
    private enum InputTypeLocal {Name, Number, Title}


    /**
     * Keeps the choice in the arguments bundle so it survives fragment recreation; the keys must
     * match those read in setData().
     */
    public static ProfileFragment newInstance(boolean isOtherProfile, int pkAccount) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOtherProfile", isOtherProfile);
        bundle.putInt("pkAccount", pkAccount);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Needed so the options-menu callbacks run, because they are where the toolbar views are
        // bound.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Every click is dropped when checkInternet() returns false, so no dialog opens while
        // offline.
        if (!checkInternet()) {
            return;
        }

        switch (v.getId()) {


            // The edit icon and the picture itself open the same picture dialog. The Runnable
            // handles only the remove choice and checks the network again before calling the
            // delete API.
            case R.id.img_edit_user_pic: {
                DialogUtils.addProfilePictureDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Syso.print(">>> remove pic clicked");
                        if (checkInternet())
                            callDeleteProfilePicApi();

                    }
                }, localContact).show();
            }
            break;

            // Passes the loaded contact to MediaActivity under the key "contactdata". This
            // listener is registered only for another account's profile.
            case R.id.media_layout: {
                Bundle bundle = new Bundle();
                bundle.putParcelable("contactdata",localContact);
                startActivity(MediaActivity.getStartIntent(getActivity(), bundle));
            }
            break;

            // The title string, with its trailing space, is later put in front of the server
            // message in the update toast.
            case R.id.img_edit_name:
                showDialog(getText(mEtName), "Name ", InputTypeLocal.Name, mEtName);
                break;

            // Only the own profile registers this toolbar listener, in onCreateOptionsMenu.
            case R.id.profile_status:
                if (checkInternet()) {
                    showDialogToSetUserVisibility();
                }
                break;

            case R.id.img_edit_number:
                showDialog(getText(mEtNumber), "Phone number ", InputTypeLocal.Number, mEtNumber);
                break;

            case R.id.img_edit_title:
                showDialog(getText(mEtTitle), "Title ", InputTypeLocal.Title, mEtTitle);
                break;

            case R.id.img_user_pic: {
                DialogUtils.addProfilePictureDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Syso.print(">>> remove pic clicked");
                        if (checkInternet())
                            callDeleteProfilePicApi();

                    }
                }, localContact).show();

            }

            break;

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar lives in the host activity, so it is looked up through getActivity() each
        // time the menu is built.
        mToolbar = getActivity().findViewById(R.id.tb_favourites);
        mProfileStatus = mToolbar.findViewById(R.id.profile_status);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        // For another account, the name and last-seen views are bound for setData; for the own
        // profile the toolbar title is set instead.
        if (isOtherProfile) {
            tvUserName = mToolbar.findViewById(R.id.tv_user_name);
            tvLastSeenTime = mToolbar.findViewById(R.id.toolbar_subtitle);
        } else {
            TextView tvTitle = mToolbar.findViewById(R.id.toolbar_title);
            tvTitle.setText(R.string.tv_profile);
        }
        mProfileStatus.setVisibility(View.VISIBLE);
        // Only the own profile can open the status chooser by tapping the status text.
        if (!isOtherProfile) mProfileStatus.setOnClickListener(this);
        // Redraws the stored status, because the toolbar view may have been bound only now, after
        // setData already ran.
        setProfileStatus(mStatus);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Repeats the binding from onCreateOptionsMenu so the toolbar stays current when the menu
        // is prepared again. It does not register the status click listener.
        mToolbar = getActivity().findViewById(R.id.tb_favourites);
        mProfileStatus = mToolbar.findViewById(R.id.profile_status);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        if (isOtherProfile) {
            tvUserName = mToolbar.findViewById(R.id.tv_user_name);
            tvLastSeenTime = mToolbar.findViewById(R.id.toolbar_subtitle);
        } else {
            TextView tvTitle = mToolbar.findViewById(R.id.toolbar_title);
            tvTitle.setText(R.string.tv_profile);
        }
        mProfileStatus.setVisibility(View.VISIBLE);
        setProfileStatus(mStatus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up closes the whole host activity after hiding the keyboard. True is returned for
            // every item, so no item goes on to other handlers.
            case android.R.id.home:
                Utils.hideSoftKeyBoard(getActivity());
                getActivity().finish();
                break;

        }
        return true;
    }

    /**
     * Public entry to the same status chooser as the toolbar tap, gated on connectivity.
     */
    public void menuItemClickListener() {
        if (checkInternet()) {
            showDialogToSetUserVisibility();
        }
    }

    /**
     * With flag true the picture is reloaded as well; every caller in this class passes true.
     * Empty server fields leave the current field text unchanged, so an older value can remain
     * visible.
     */
    private void setData(Contact contact, boolean flag) {
        try {
            // Replaces the shared contact, so later dialog edits and status changes apply to this
            // object.
            localContact = contact;

            if (!TextUtils.isEmpty(contact.getName())) {
                // Server values are shown in the edit fields as plain text. Empty fields keep
                // whatever text the view already had.
                mEtName.setText(contact.getName());
            }
            if (!TextUtils.isEmpty(contact.getPhone())) {
                mEtNumber.setText(contact.getPhone());
            }
            if (!TextUtils.isEmpty(contact.getTitle())) {
                mEtTitle.setText(contact.getTitle());
            }
            if (!TextUtils.isEmpty(contact.getEmailId())) {
                mEtEmail.setText(contact.getEmailId());
            }
            // The name and formatted last-seen time are HTML-encoded with AntiXSS before display.
            // The timestamp goes through Utils.getLong and then Utils.getFormattedDate.
            if (tvUserName != null) {
                tvUserName.setText(AntiXSS.EncodeHtml(contact.getName()));
                tvLastSeenTime.setText(AntiXSS.EncodeHtml(Utils.getFormattedDate(Utils.getLong(contact.getTimeStamp()))));
            }

            if (flag) {
                if (!TextUtils.isEmpty(contact.getImageURL())) {
                    // Only the own profile stores the URL under "profileImage", the same key that
                    // upload and delete update.
                    if (!isOtherProfile) {
                        UserPreference.getInstance(getActivity()).setStringField("profileImage", contact.getImageURL());
                    }
                    if (!TextUtils.isEmpty(contact.getImagePathlocal())) {
                        Utils.showImage(getActivity(), "file:///" + contact.getImagePathlocal(), mUserPic, (R.drawable.profile));

                    } else {
                        Utils.showImage(getActivity(), contact.getImageURL(), mUserPic, (R.drawable.profile));
                    }

                } else {
                    Utils.showImage(getActivity(), R.drawable.profile, mUserPic);

                }
            }


            // Applied last, so the toolbar and localContact's status match the loaded data.
            setProfileStatus(contact.getStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void initUI(View view) {
        mImgName = view.findViewById(R.id.img_edit_name);
        mImgNumber = view.findViewById(R.id.img_edit_number);
        mImgTitle = view.findViewById(R.id.img_edit_title);
        mUserPic = view.findViewById(R.id.img_user_pic);
        mImgEditUserPic = view.findViewById(R.id.img_edit_user_pic);
        mEtName = view.findViewById(R.id.edit_name);
        mEtNumber = view.findViewById(R.id.edit_number);
        mEtTitle = view.findViewById(R.id.edit_title);
        mBtnUpdate = view.findViewById(R.id.btn_update);
        mEtEmail = view.findViewById(R.id.et_email);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        media_layout = (LinearLayout)view.findViewById(R.id.media_layout);
    }

    @Override
    void setData() {
        // Arguments must have been set through newInstance; isOtherProfile is read here, and
        // setListener branches on it.
        isOtherProfile = getArguments().getBoolean("isOtherProfile");
        pkAccount = getArguments().getInt("pkAccount", 0);
        if (pkAccount == 0) {
            pkAccount = UserPreference.getInstance(getActivity()).getPkAccount();
        }
        // Starts the first profile load as soon as the account is known.
        checkNetAndCallGetUserProfile();

    }

    @Override
    void setListener() {
        // Another account's profile hides the edit icons and the info text and shows the media
        // row. The own profile registers the edit listeners and hides the media row.
        if (isOtherProfile) {
            mImgName.setVisibility(View.GONE);
            mImgNumber.setVisibility(View.GONE);
            mImgTitle.setVisibility(View.GONE);
            mImgEditUserPic.setVisibility(View.GONE);
            getView().findViewById(R.id.tv_info_text).setVisibility(View.GONE);
            media_layout.setVisibility(View.VISIBLE);
            media_layout.setOnClickListener(this);
        } else {
            mImgName.setOnClickListener(this);
            mImgNumber.setOnClickListener(this);
            mImgTitle.setOnClickListener(this);
            mBtnUpdate.setOnClickListener(this);
            mImgEditUserPic.setOnClickListener(this);
            mUserPic.setOnClickListener(this);
            media_layout.setVisibility(View.GONE);
        }

        // A pull-down reloads the profile through the same ping-then-fetch path as the first load.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                checkNetAndCallGetUserProfile();

            }
        });
    }

    /**
     * Name must be non-empty. Phone must be empty or exactly 10 characters, so "12345" is rejected
     * and "" is accepted. An exception inside the checks is printed and the method returns true.
     */
    public boolean validate(Contact contact) {
        try {
            if (TextUtils.isEmpty(contact.getName())) {
                AlertUtils.showToast(getActivity(), R.string.alert_empty_name);
                return false;
            } else if (contact.getPhone().length() != 0 && (contact.getPhone().length() < 10 || contact.getPhone().length() > 10)) {
                AlertUtils.showToast(getActivity(), R.string.alert_invalid_phone_number);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /************
     * API calling
     **/

    private void getUserProfile() {
        // Fetches pkAccount from the arguments, so the request targets whichever profile this
        // fragment shows.
        final GetProfileApiCall getProfileApiCall = new GetProfileApiCall(String.valueOf(pkAccount));
        HttpRequestHandler.getInstance(getActivity()).executeRequest(getProfileApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                // The progress dialog is shown only for another account's profile in
                // checkNetAndCallGetUserProfile, so it is dismissed only in that case.
                if (isOtherProfile) {
                    dismissProgressDialog();
                }


                // Stops the pull-to-refresh spinner whether the request succeeded or not.
                swipeContainer.setRefreshing(false);

                if (e == null) {
                    ServerResponse response = (ServerResponse) getProfileApiCall.getResult();

                    // Only code 2020 is read as data: its payload is cast to Contact and shown.
                    // Every other code shows the server message, or a generic invalid-response
                    // text when the message is empty.
                    switch (response.getCode()) {
                        case 2020:
                            Contact contact = (Contact) response.getData();
                            setData(contact, true);
                            break;

                        case 2021:
                            // The fragment may be detached by the time the response arrives, so
                            // toasts are skipped when there is no activity.
                            if (getActivity() != null) {
                                AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            }
                            break;

                        default:
                            if (getActivity() != null) {
                                AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            }
                    }

                } else {
                    if (getActivity() != null) {
                        AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                    }
                }
            }
        }, false);
    }


    /**
     * Downloads the contact's image URL. It records the URL-to-file mapping in preferences, stores
     * the local path on the contact and redraws through setData, which then prefers the local
     * file.
     */
    public void DownloadFile(final Context context, final Contact contact) {
        new DownloadFile((Activity) context, contact.getImageURL(), new DownloadFile.DownloadFileCallback() {
            @Override
            public void downloadFileCallback(String imagepath) {
                UserPreference.getInstance(context).setMyImagePath(contact.getImageURL(), imagepath);
                contact.setImagePathlocal(imagepath);
                setData(contact, true);
            }
        }


        );
    }


    private void callUpdateProfileApi(final Contact contact, final String title) {
        // Sends the signed-in account from preferences, not pkAccount; only the own profile
        // reaches this path.
        Utils.hidKeyBoard(getActivity());
        showProgressDialog();

        // The whole contact is sent, so one dialog edit also resends the name, phone, title and
        // status held in localContact.
        final UpdateProfileApiCall updateProfileApiCall = new UpdateProfileApiCall(contact, String.valueOf(UserPreference.getInstance(getActivity()).getPkAccount()));
        HttpRequestHandler.getInstance(getActivity()).executeRequest(updateProfileApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    ServerResponse psr = (ServerResponse) updateProfileApiCall.getResult();
                    switch (psr.getCode()) {
                        // On 2028 the view is redrawn from the sent contact. The toast is the
                        // dialog title followed by the server message, for example "Title " plus
                        // the message text.
                        case 2028:
                            setData(contact, true);
                            AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(psr.getMessage()) ? title + psr.getMessage() : getString(R.string.alert_invalid_response));
                            break;

                        default:
                            // Other codes use the same toast format. localContact already holds
                            // the edited value, because the dialog wrote it before the request.
                            AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(psr.getMessage()) ? title + psr.getMessage() : getString(R.string.alert_invalid_response));


                    }
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                }
            }
        }, false);
    }

    /**
     * Name and Title must be non-empty. Number must be empty or exactly 10 characters, so "98765"
     * (5) fails and "9876543210" passes.
     */
    private boolean checkDialogValuesValidation(InputTypeLocal inputType, String stringValue) {
        if (inputType == InputTypeLocal.Name) {
            if (TextUtils.isEmpty(stringValue)) {
                AlertUtils.showToast(getActivity(), R.string.alert_empty_name);
                return false;
            }
        } else if (inputType == InputTypeLocal.Number) {
            if (stringValue.length() != 0&& (stringValue.length() < 10 || stringValue.length() > 10)) {
                AlertUtils.showToast(getActivity(), R.string.alert_invalid_phone_number);
                return false;
            }
        } else if (inputType == InputTypeLocal.Title) {
            if (TextUtils.isEmpty(stringValue)) {
                AlertUtils.showToast(getActivity(), R.string.alert_empty_title);
                return false;

            }
        }

        return true;
    }

    /**
     * Opens a one-field editor prefilled with previousValue. Update validates the value, writes it
     * into localContact and sends an update request; the dialog is cancelable with Back.
     */
    private void showDialog(String previousValue, final String title, final InputTypeLocal inputType, final EditText fieldEditText) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(true);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.dialog_edit_text, null);

        final EditText editText = (EditText) view.findViewById(R.id.et_input);
        editText.setText(previousValue);
        // Places the cursor at the end of the prefilled text.
        editText.setSelection(previousValue.length());
        alertDialogBuilder.setView(view);

        // Number edits use the phone keypad; the other fields keep the layout's input type.
        if (inputType == InputTypeLocal.Number) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        alertDialogBuilder.setPositiveButton(getString(R.string.tv_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                final String stringValue = editText.getText().toString();
                // The value is checked alone first; a failure shows a toast and closes the dialog
                // without touching localContact.
                if (checkDialogValuesValidation(inputType, stringValue)) {
                    // This is localContact itself, so the field change applies to the shared
                    // contact before the server answers.
                    final Contact contact = localContact;
                    if (inputType == InputTypeLocal.Name) {
                        contact.setName(getText(editText));
                    } else if (inputType == InputTypeLocal.Number) {
                        contact.setPhone(getText(editText));
                    } else if (inputType == InputTypeLocal.Title) {
                        contact.setTitle(getText(editText));
                    }

                    // The whole contact is validated again, so editing the title is still refused
                    // when the stored phone is not empty and not 10 characters.
                    if (validate(contact)) {

                        // The request is sent only when the device is online.
                        if (checkInternet()) {
                            dialog.cancel();
                            if (checkInternet()) {
                                callUpdateProfileApi(contact, title);
                            }
                        }
                    }
                } else {
                    dialog.cancel();
                }
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Single-choice status picker, preselected at previousPosition. OK writes the chosen status
     * name into localContact and sends the update with the title "Status ".
     */
    private void showDialogToSetUserVisibility() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_profile_status));
        // Resets the pending choice, so pressing OK without picking a row keeps the current
        // status.
        currentStatus = previousPosition;
        // Indices from Utils.Status.getValues() are turned back into names with
        // Utils.Status.getName. setProfileStatus depends on them matching 0 Online through 4 Do
        // Not Disturb.
        builder.setSingleChoiceItems(Utils.Status.getValues(), previousPosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Syso.print("position >>" + which);
                currentStatus = which;
            }
        })


                .setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Commits the choice only on OK. Cancel leaves previousPosition as it was.
                        previousPosition = currentStatus;
                        dialog.dismiss();
                        if (localContact != null) {
                            localContact.setStatus(Utils.Status.getName(currentStatus));
                        }
                        // Without a loaded contact there is nothing to send, so the choice only
                        // updates previousPosition.
                        if (localContact != null && checkInternet()) {
                            callUpdateProfileApi(localContact, "Status ");
                        }
                    }
                })
                .setNegativeButton(R.string.tv_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();


                    }
                });


        AlertDialog alertDialog = builder.create();


        alertDialog.show();
    }

    /**
     * Maps a status name to a dot icon and a chooser index, and shows it in the toolbar.
     */
    private void setProfileStatus(String status) {

        // Remembered so the menu callbacks can redraw it once the toolbar view exists.
        mStatus = status;


        // Keeps the shared contact consistent with what the toolbar shows.
        if (localContact != null) {
            localContact.setStatus(status);
        }

        // An empty status skips the switch, leaves previousPosition unchanged and later shows the
        // text "Offline".
        int resId = R.drawable.ic_green_dot;
        if (!TextUtils.isEmpty(status)) {

            // An unknown name falls to default: index 0 with the green dot, so "Busy" would
            // preselect the first row.
            switch (status) {
                case "Online":
                    resId = R.drawable.ic_green_dot;
                    previousPosition = 0;
                    break;

                case "Offline":
                    resId = R.drawable.ic_grey_dot;
                    previousPosition = 1;
                    break;


                case "Away":
                    resId = R.drawable.ic_yellow_dot;
                    previousPosition = 2;
                    break;


                case "Invisible":
                    resId = R.drawable.ic_grey_dot;
                    previousPosition = 3;
                    break;


                case "Do Not Disturb":
                    resId = R.drawable.ic_red_dot;
                    previousPosition = 4;
                    break;

                default:
                    previousPosition=0;
                    resId = R.drawable.ic_green_dot;
                    break;

            }

        }

        // The toolbar view is null before the options menu is built; the stored mStatus is applied
        // then.
        if (mProfileStatus != null) {

            mProfileStatus.setText(TextUtils.isEmpty(status) ? "Offline" : status);
            // The own profile also shows profile_online_ic to the right of the status text;
            // another account's profile shows only the dot.
            if (isOtherProfile) {
                mProfileStatus.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(resId), null, null, null);
            } else {
                mProfileStatus.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(resId), null, getResources().getDrawable(R.drawable.profile_online_ic), null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Syso.print(">>> in onActivityResult of Profile fragment");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // camera capture
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The path of the last camera output file is scanned into the media store
                    // before upload. The scan callback does not run on the main thread, so the
                    // upload is moved to the UI thread.
                    Uri imageUri = Uri.parse("file:" + ImageUtils.getLastCameraOutputFile().getAbsolutePath());
                    MediaScannerConnection.scanFile(getActivity(), new String[]{imageUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            // The path reported by the scanner becomes the file to upload.
                            selectedImagePath = scannedPath;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadProfileImage();
                                }
                            });
                        }
                    });
                }
                break;
            // gallery pick
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        try {
                            // The picked content URI is turned into a file path. A failure is
                            // printed and no upload happens.
                            selectedImagePath = Utils.getRealPathFromURI(selectedImageUri, getActivity());

                            uploadProfileImage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uploads selectedImagePath for the signed-in account, as file field "FILE" with form field
     * pkAccount. It parses the JSON reply with Gson into ServerResponse<ImagePath>, then shows and
     * stores the returned path.
     */
    private void uploadProfileImage() {
        try {

            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("pkAccount", String.valueOf(UserPreference.getInstance(getActivity()).getPkAccount()));
            new UploadProfileImage(getActivity(), String.valueOf(UserPreference.getInstance(getActivity()).getPkAccount()), ServerRequests.getImageUploadUrl(getActivity()), selectedImagePath, "FILE", hashtable, 1, "Y",
                    new UploadProfileImage.FileUploadListener() {
                        @Override
                        public void onComplete(String responseText) {
                            Syso.print("====== >>> Response of uploaded:," + responseText + " ");
                            // A null response text means the upload failed, so the image-upload
                            // error toast is shown.
                            if (responseText != null) {
                                Gson gson = new Gson();
                                // TypeToken keeps the generic ImagePath type, so Gson builds an
                                // ImagePath for the data field instead of a plain map.
                                Type type = new TypeToken<ServerResponse<ImagePath>>() {
                                }.getType();
                                ServerResponse<ImagePath> response = gson.fromJson(responseText.toString(), type);
                                ImagePath image_object = response.getData();
                                if (image_object != null) {
                                    Utils.showImage(getActivity(), image_object.getFilePath(), mUserPic, (R.drawable.profile));
                                    // The stored "profileImage" value is then copied into
                                    // localContact, so the preference and the contact hold the
                                    // same URL.
                                    UserPreference.getInstance(getActivity()).setStringField("profileImage", image_object.getFilePath());
                                    localContact.setImageURL(UserPreference.getInstance(getActivity()).getStringField("profileImage"));

                                }
                                // The server message is shown even when no data came back.
                                AlertUtils.showToast(getActivity(), response.getMessage());
                            } else {
                                AlertUtils.showToast(getActivity(), R.string.alert_image_upload_error);
                            }
                        }
                    }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to remove the signed-in account's picture; the progress dialog is dismissed
     * on every outcome.
     */
    public void callDeleteProfilePicApi() {
        showProgressDialog();
        final DeleteProfilePicApiCall deleteProfilePicApiCall = new DeleteProfilePicApiCall(String.valueOf(UserPreference.getInstance(getActivity()).getPkAccount()));
        HttpRequestHandler.getInstance(getActivity()).executeRequest(deleteProfilePicApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    ServerResponse response = (ServerResponse) deleteProfilePicApiCall.getResult();

                    switch (response.getCode()) {
                        // On 2034 the placeholder is shown, and both the "profileImage" preference
                        // and localContact's URL are cleared to an empty string. setData then
                        // shows the placeholder on a later redraw.
                        case 2034:
                            Utils.showImage(getActivity(), R.drawable.profile, mUserPic);
                            UserPreference.getInstance(getActivity()).setStringField("profileImage", "");
                            localContact.setImageURL("");
                            AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;

                        // 3008 and every other code only show the server message, or the generic
                        // text when it is empty.
                        case 3008:
                            AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                        default:
                            AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));

                    }
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                }
            }
        }, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // camera permission
            case 100:
                // Camera needs two granted entries, both the first and the second, so a result
                // with one entry is refused.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startCameraActivity(getActivity());
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_permission_open_camera);
                }
                break;

            // gallery permission
            case 101:
                // The gallery needs only the first entry granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startGalleryActivity(getActivity());
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_permission_open_gallery);
                }
                break;

        }
    }


    /**
     * Shows a progress dialog only for another account's profile, then pings through
     * checkInternetNew. getUserProfile runs only on success.
     */
    public void checkNetAndCallGetUserProfile() {
        if (isOtherProfile) {
            showProgressDialog();
        }
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                // The ping callbacks may arrive off the main thread, so the work is posted to the
                // UI thread. It is skipped when the fragment no longer has an activity.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUserProfile();

                        }
                    });

            }

            @Override
            public void fail() {
                try {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the swipe spinner and any progress dialog are
                                // stopped, and no profile request is made.
                                if (isOtherProfile) {
                                    dismissProgressDialog();
                                }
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
