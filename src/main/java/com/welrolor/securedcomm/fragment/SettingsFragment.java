/*
 * Builds the settings screen as a list of rows from stored preferences, shows it in a RecyclerView
 * and maps each tapped row to an action by its numeric click code. The list is rebuilt and a new
 * adapter attached whenever the do-not-disturb state may have changed: after the do-not-disturb
 * screen returns with request code 120, or after the server confirms that do-not-disturb is off.
 * Logout and turning do-not-disturb off go through HttpRequestHandler, with a progress dialog
 * shown until the completion callback runs. The toolbar and menu of the host HomeActivity are
 * adjusted to hide items this screen does not use.
 */
package com.welrolor.securedcomm.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.AboutActivity;
import com.welrolor.securedcomm.activity.ChangePasswordActivity;
import com.welrolor.securedcomm.activity.DoNotDisturbActivity;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.JoinAgencyActivity;
import com.welrolor.securedcomm.activity.MemberProfileActivity;
import com.welrolor.securedcomm.activity.PrivacyPolicyActivity;
import com.welrolor.securedcomm.adapter.SettingsAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.SettingsModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.LogoutApiCall;
import com.welrolor.securedcomm.network.apicall.SetDndApiCall;
import com.welrolor.securedcomm.service.UploadContactIntentService;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements SettingsAdapter.OnItemClickListener {

    private List<SettingsModel> settingsList;
    private RecyclerView mRecyclerView;
    private SettingsAdapter settingsAdapter;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state comes from UserPreference when the list is built.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // and the host toolbar would keep its other items.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    void initUI(View view) {
        // Only looks up the list view; the adapter is attached later by setDataAdapter.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_settings);
    }

    @Override
    void setData() {
       setDataAdapter();
    }

    private void setDataAdapter() {
        // Posted to a Handler on the current thread's looper, so the list is built and attached on
        // a later pass of the message loop rather than inside the calling lifecycle step. Each
        // call builds a new list and a new adapter.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getDataInList();
                setAdapter();
            }
        });
    }

    public void setAdapter(){
        settingsAdapter = new SettingsAdapter(settingsList, this);
        // Uses the application context for the layout manager; getActivity() must be non-null when
        // the posted runnable runs.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(settingsAdapter);
    }

    @Override
    void setListener() {

    }


    private void getDataInList() {
        // Both do-not-disturb flags are stored as strings, with "1" meaning on; a missing value
        // defaults to "0".
        String isDnd = UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("IS_DND");
        String isDNDPerm = UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("IS_DND_PERM");
        isDnd = TextUtils.isEmpty(isDnd) ? "0" : isDnd;
        isDNDPerm = TextUtils.isEmpty(isDNDPerm) ? "0" : isDNDPerm;
        String localFromTime = UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("LOCAL_FROM_TIME");
        String localToTime = UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("LOCAL_TO_TIME");
        // These default quiet hours are shown when none have been saved.
        localFromTime = TextUtils.isEmpty(localFromTime) ? "11:00 PM" : localFromTime;
        localToTime = TextUtils.isEmpty(localToTime) ? "07:00 AM" : localToTime;
        settingsList = new ArrayList<>();
        // The fourth argument is the click code that onItemClick switches on; the codes are not
        // consecutive.
        settingsList.add(new SettingsModel("About", false, R.color.app_black, 1, null, isDnd, isDNDPerm, localFromTime, localToTime));
        settingsList.add(new SettingsModel("Join Agency", false, R.color.app_black, 2, null, isDnd, isDNDPerm, localFromTime, localToTime));
        settingsList.add(new SettingsModel("Profile", false, R.color.app_black, 6, null, isDnd, isDNDPerm, localFromTime, localToTime));
        settingsList.add(new SettingsModel("Change Password", false, R.color.app_black, 7, null, isDnd, isDNDPerm, localFromTime, localToTime));
        // Sync Contact is offered only below API level 21.
        if (Build.VERSION.SDK_INT < 21) {
            settingsList.add(new SettingsModel("Sync Contact", false, R.color.app_black, 13, null, isDnd, isDNDPerm, localFromTime, localToTime));
        }
        settingsList.add(new SettingsModel("Do Not Disturb", false, R.color.app_black, 14, null, isDnd, isDNDPerm, localFromTime, localToTime));
        // Set time appears only while either flag is "1". Example: on API 21 or later with
        // do-not-disturb off the list has eight rows, and turning it on adds Set time to make
        // nine.
        if(isDnd.equals("1") || isDNDPerm.equals("1")) {
            settingsList.add(new SettingsModel("Set time", false, R.color.app_black, 15, null, isDnd, isDNDPerm, localFromTime, localToTime));
        }

        // The only row built with the boolean set and a non-null fifth value, the current font
        // size label. Privacy Policy and Logout must stay the last two rows, because the font
        // dialog callback finds this row by its position from the end.
        settingsList.add(new SettingsModel("Font Size", true, R.color.app_black, 10, Utils.getFontSize(UserPreference.getInstance(getActivity()).getIntField("FONT_SIZE")), isDnd, isDNDPerm, localFromTime, localToTime));
        settingsList.add(new SettingsModel("Privacy Policy", false, R.color.app_orange, 17, null, isDnd, isDNDPerm, localFromTime, localToTime));
        settingsList.add(new SettingsModel("Logout", false, R.color.app_orange, 12, null, isDnd, isDNDPerm, localFromTime, localToTime));
    }


    @Override
    public void onItemClick(SettingsModel settingsModel) {
        // Dispatches on the row's click code; codes with no case fall to the under-development
        // alert.
        switch (settingsModel.getClickOption()) {
            case 1:
                startActivity(AboutActivity.getStartIntent(getActivity()));
                break;
            case 2:
                startActivity(JoinAgencyActivity.getStartIntent(getActivity()));
                break;
            case 6:
                startActivity(MemberProfileActivity.getStartIntent(getActivity(), UserPreference.getInstance(getActivity()).getPkAccount()));
                break;
            case 7:
                startActivity(ChangePasswordActivity.getStartIntent(getActivity()));
                break;
            case 10:
                // The callback updates the Font Size row's label in place, redraws the list and
                // asks HomeActivity to re-apply the theme, so the host must be a HomeActivity.
                DialogUtils.showFontDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // "Font Size" is the third item from the end (before "Privacy Policy" and "Logout")
                        settingsList.get(settingsList.size() - 3).setSelectedData(Utils.getFontSize(UserPreference.getInstance(getActivity()).getIntField("FONT_SIZE")));
                        settingsAdapter.notifyDataSetChanged();
                        ((HomeActivity) getActivity()).appyTheme();

                    }
                }).show();

                break;
            case 12:
                // Logout needs confirmation: Cancel only closes the dialog, and the API is called
                // only from the positive button.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.title_logout))
                        .setMessage(getString(R.string.title_you_want_to_logout))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callLogoutApi();
                            }
                        })
                        .setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create().show();
                break;
            case 13:
                // The toast is shown before the permission check, so it appears even when
                // permission still has to be asked for.
                AlertUtils.showToast(getActivity(), "Syncing contact in background");
                // Runtime permission exists from API 23 (M); below that, or once it is granted,
                // the upload service starts at once. Request code 112 is matched in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 112);
                } else {
                    UploadContactIntentService.startContactUpload(getActivity());
                }
                break;
            case 14:
                // The Do Not Disturb row works as a toggle: when either flag is "1" the server is
                // asked to switch it off, otherwise the setup screen opens for a result.
                if (UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("IS_DND").equals("1") || UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("IS_DND_PERM").equals("1")) {
                    setDnDApiCall();
                } else {
                    startActivityForResult(DoNotDisturbActivity.getStartIntent(getActivity()), 120);
                }
                break;
            case 15:
                // Set time opens the same screen with the same request code, so both paths rebuild
                // the list on return.
                startActivityForResult(DoNotDisturbActivity.getStartIntent(getActivity()), 120);
                break;
            case 17:
                startActivity(PrivacyPolicyActivity.getStartIntent(getActivity(), false));
                break;
            default:
                Utils.showUnderDevelopmentAlert(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 120 rebuilds the list, so it picks up any flags and times the
        // do-not-disturb screen stored; the result code is not checked.
        if (requestCode == 120) {
            setDataAdapter();
        }
    }

    /**
     * Method is used to set Do not Disturb Api
     */
    private void setDnDApiCall() {
        try {
            showProgressDialog();
            // Sends both flags as "0" with zeroed from and to times, together with the stored
            // selected days and token.
            final SetDndApiCall apiCall = new SetDndApiCall(UserPreference.getInstance(getActivity().getApplicationContext()).getPkAccountString(), "0", "0", "00:00:00.0000000", "00:00:00.0000000", UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("SELECT_DAYS"), UserPreference.getInstance(getActivity().getApplicationContext()).getStringField("TOKEN"));
            HttpRequestHandler.getInstance(getActivity().getApplicationContext()).
                    executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                        @Override
                        public void onComplete(Exception exception) {
                            dismissProgressDialog();
                            if (exception == null) {
                                BaseModel response = (BaseModel) apiCall.getResult();
                                switch (response.getCode()) {
                                    // Code 2028 is the success case: both local flags are cleared
                                    // and the list is rebuilt, which drops the Set time row. Any
                                    // other code shows the server message, or a generic alert when
                                    // that message is empty.
                                    case 2028:
                                        UserPreference.getInstance(getActivity().getApplicationContext()).setStringField("IS_DND", "0");
                                        UserPreference.getInstance(getActivity().getApplicationContext()).setStringField("IS_DND_PERM", "0");
                                        setDataAdapter();
                                        break;
                                    default:
                                        AlertUtils.showToast(getActivity().getApplicationContext(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                                        break;
                                }

                            } else {
                                AlertUtils.showToast(getActivity().getApplicationContext(), getString(R.string.alert_invalid_response));
                            }
                        }
                    }, false);
        } catch (Exception e) {
            // An exception while building or sending the request is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 112) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UploadContactIntentService.startContactUpload(getActivity());
            } else {
                AlertUtils.showToast(getActivity(), R.string.alert_permission_read_contact);
            }
        }
    }

    /**
     * Method is used to call logout Api
     */
    private void callLogoutApi() {
        try {
            showProgressDialog();
            // The account key comes from UserPreference and the token from Utils.getToken(),
            // whereas the do-not-disturb call reads TOKEN from preferences.
            final LogoutApiCall logoutApiCall = new LogoutApiCall(UserPreference.getInstance(getActivity()).getPkAccountString(), Utils.getToken());
            HttpRequestHandler.getInstance(getActivity()).
                    executeRequest(logoutApiCall, new ApiCall.OnApiCallCompleteListener() {
                        @Override
                        public void onComplete(Exception exception) {
                            // The progress dialog is closed before the response is examined, on
                            // both the success and the exception branch.
                            dismissProgressDialog();
                            if (exception == null) {
                                ServerResponse response = (ServerResponse) logoutApiCall.getResult();
                                // Only 2054 logs out. The other
                                // codes only show a toast.
                                switch (response.getCode()) {
                                    case 2054:
                                        Utils.logoutAndOpenLoginScreen(getActivity());
                                        AlertUtils.showToast(getActivity(), response.getMessage());
                                        // falls through
                                    case 3015:
                                        AlertUtils.showToast(getActivity(), response.getMessage());
                                        break;
                                    default:
                                        AlertUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                                        break;
                                }

                            } else {
                                AlertUtils.showToast(getActivity(), getString(R.string.alert_invalid_response));
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Syso.print("inside settings on create");
        // The toolbar belongs to the host activity and is found by the id tb_favourites. This
        // method clears its navigation icon, sets the Settings title, hides the status text, the
        // notification icon and the search bar, and hides the three menu items.
        Toolbar toolbar = getActivity().findViewById(R.id.tb_favourites);
        toolbar.setNavigationIcon(null);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.tv_setting);
        ((TextView) toolbar.findViewById(R.id.profile_status)).setVisibility(View.GONE);
        ((HomeActivity) getActivity()).showHideNotification(false);
        if (menu != null) {
            menu.findItem(R.id.menu_first).setVisible(false);
            menu.findItem(R.id.menu_second).setVisible(false);
            menu.findItem(R.id.menu_third).setVisible(false);
        }
        ((HomeActivity) getActivity()).showHideSearchBar(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Repeats the setup from onCreateOptionsMenu because this runs each time the menu is about
        // to be shown, so the toolbar is restored if another screen changed it while the menu
        // stayed created.
        super.onPrepareOptionsMenu(menu);
        Syso.print("inside settings on create");
        Toolbar toolbar = getActivity().findViewById(R.id.tb_favourites);
        toolbar.setNavigationIcon(null);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.tv_setting);
        ((TextView) toolbar.findViewById(R.id.profile_status)).setVisibility(View.GONE);
        ((HomeActivity) getActivity()).showHideNotification(false);
        if (menu != null) {
            menu.findItem(R.id.menu_first).setVisible(false);
            menu.findItem(R.id.menu_second).setVisible(false);
            menu.findItem(R.id.menu_third).setVisible(false);
        }
        ((HomeActivity) getActivity()).showHideSearchBar(false);
    }
}
