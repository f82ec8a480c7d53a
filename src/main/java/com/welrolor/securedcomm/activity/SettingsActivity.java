/*
 * Builds the settings menu from stored preferences and routes each row tap, by its click option
 * code, to another screen, a dialog or a server call. getDataInList decides which rows appear, and
 * setAdapter shows them. setDataAdapter repeats both steps whenever stored state changes: after
 * the do not disturb screen returns, or after the server turns do not disturb off. Logout and
 * turning off do not disturb each go through HttpRequestHandler and act on the returned response
 * code.
 */
package com.welrolor.securedcomm.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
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
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements SettingsAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private List<SettingsModel> settingsList;
    private SettingsAdapter settingsAdapter;

    /**
     * userData is attached under EXTRA_USER_DATA only when it is non-null; appyTheme passes null.
     */
    public static Intent getStartIntent(Context context, Bundle userData) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (userData != null) {
            intent.putExtra("EXTRA_USER_DATA", userData);
        }
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    void inItUi() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_settings);
    }

    @Override
    void setListener() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }

        TextView tvToolbarTitle = (TextView) findViewById(R.id.header_title);
        tvToolbarTitle.setText(getString(R.string.tv_setting));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            finish();
        }
        // Home finishes the screen, and every item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    void setData() {
        setDataAdapter();
    }

    @Override
    public void onItemClick(SettingsModel settingsModel) {
        // These codes match those assigned in getDataInList; any other code shows the
        // under-development alert.
        switch (settingsModel.getClickOption()) {
            case 1:
                Intent aboutIntent = AboutActivity.getStartIntent(this);
                startActivity(aboutIntent);
                break;
            case 2:
                Intent joinAgencyIntent = JoinAgencyActivity.getStartIntent(this);
                startActivity(joinAgencyIntent);
                break;
            case 6:
                startActivity(MemberProfileActivity.getStartIntent(this, UserPreference
                        .getInstance(this).getPkAccount()));
                break;
            case 7:
                Intent changePasswordIntent = ChangePasswordActivity.getStartIntent(this);
                startActivity(changePasswordIntent);
                break;
            case 10:
                DialogUtils.showFontDialog(SettingsActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Index size - 2 is the Font Size row because getDataInList always adds it
                        // just before Logout, whatever optional rows appear. Example: on Lollipop
                        // or later with do not disturb off, the list has 7 rows and index 5 is
                        // Font Size.
                        settingsList.get(settingsList.size() - 2).setSelectedData(
                                Utils.getFontSize(UserPreference.getInstance(SettingsActivity.this).getIntField("FONT_SIZE")));
                        settingsAdapter.notifyDataSetChanged();
                        appyTheme();
                    }
                }).show();
                break;
            case 12:
                new AlertDialog.Builder(this)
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
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                break;
            case 13:
                // The toast appears before the permission check, so it shows even if the
                // permission request is then denied.
                AlertUtils.showToast(SettingsActivity.this, "Syncing contact in background");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 112 links to onRequestPermissionsResult, which starts the
                        // upload once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 112);
                    } else
                        UploadContactIntentService.startContactUpload(this);
                } else {
                    // Below Marshmallow the contact permission is granted at install time, so the
                    // upload starts directly.
                    UploadContactIntentService.startContactUpload(this);
                }
                break;
            case 14:
                // When either flag is "1", a tap turns do not disturb off on the server. Otherwise
                // it opens the do not disturb screen with request code 120 so onActivityResult can
                // rebuild the list.
                if (UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND").equals("1")
                        || UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND_PERM").equals("1")) {
                    setDnDApiCall();
                } else {
                    startActivityForResult(DoNotDisturbActivity.getStartIntent(this), 120);
                }
                break;

            case 15:
                startActivity(DoNotDisturbActivity.getStartIntent(this));
                break;

            default:
                Utils.showUnderDevelopmentAlert(this);
                break;
        }
    }

    /**
     * Marks the font as changed in Constants, then relaunches this screen with CLEAR_TOP and an
     * isThemeChanged extra but no user data.
     */
    public void appyTheme() {
        Constants.isFontChanged = true;
        Intent intent = getStartIntent(this, null);
        intent.putExtra("isThemeChanged", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void setDataAdapter() {

        // The list is built and attached in a later message on the calling thread's looper rather
        // than inline. Each call replaces both settingsList and settingsAdapter with new
        // instances.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDataInList();
                setAdapter();
            }
        });

    }

    public void setAdapter() {
        settingsAdapter = new SettingsAdapter(settingsList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(settingsAdapter);
    }

    private void getDataInList() {

        // Missing or empty values fall back to "0" for both flags and to 11:00 PM and 07:00 AM for
        // the time window. Every row carries the same four values.
        String isDepartmentDnD = UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND");
        String isDepartmentDnDPermanent = UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND_PERM");

        if (TextUtils.isEmpty(isDepartmentDnD)) {
            isDepartmentDnD = "0";
        }

        if (TextUtils.isEmpty(isDepartmentDnDPermanent)) {
            isDepartmentDnDPermanent = "0";
        }

        String fromTime = UserPreference.getInstance(getApplicationContext()).getStringField("LOCAL_FROM_TIME");
        String toTime = UserPreference.getInstance(getApplicationContext()).getStringField("LOCAL_TO_TIME");

        if (TextUtils.isEmpty(fromTime)) {
            fromTime = "11:00 PM";
        }

        if (TextUtils.isEmpty(toTime)) {
            toTime = "07:00 AM";
        }

        settingsList = new ArrayList<>();
        settingsList.add(new SettingsModel("About", false, R.color.app_black, 1, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));
        settingsList.add(new SettingsModel("Join Agency", false, R.color.app_black, 2, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));
        settingsList.add(new SettingsModel("Profile", false, R.color.app_black, 6, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));
        settingsList.add(new SettingsModel("Change Password", false, R.color.app_black, 7, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));

        // Sync Contact is only offered below Lollipop (API 21).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            settingsList.add(new SettingsModel("Sync Contact", false, R.color.app_black, 13, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));

        settingsList.add(new SettingsModel("Do Not Disturb", false, R.color.app_black, 14, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));

        // Set time appears only while either do not disturb flag is "1".
        if (isDepartmentDnD.equals("1") || isDepartmentDnDPermanent.equals("1")) {
            settingsList.add(new SettingsModel("Set time", false, R.color.app_black, 15, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));
        }

        // Only this row shows selected data: the stored FONT_SIZE converted by Utils.getFontSize.
        // It must stay second to last for the font dialog callback in onItemClick.
        settingsList.add(new SettingsModel("Font Size", true, R.color.app_black, 10, Utils.getFontSize(UserPreference.getInstance(this).getIntField("FONT_SIZE")), isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));
        settingsList.add(new SettingsModel("Logout", false, R.color.app_orange, 12, null, isDepartmentDnD, isDepartmentDnDPermanent, fromTime, toTime));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from request 120 rebuilds the list, whatever the result code, so the rows
        // reflect the latest stored flags.
        if (requestCode == 120) {
            setDataAdapter();
        }
    }

    private void setDnDApiCall() {
        try {
            showProgressDialog();

            final SetDndApiCall apiCall;

            // Sends "0" for both flags with zeroed from and to times, keeping the saved days and
            // token.
            apiCall = new SetDndApiCall(UserPreference.getInstance(getApplicationContext()).getPkAccountString(), "0", "0", "00:00:00.0000000",
                    "00:00:00.0000000", UserPreference.getInstance(getApplicationContext()).getStringField("SELECT_DAYS"), UserPreference.getInstance(getApplicationContext()).getStringField("TOKEN"));

            HttpRequestHandler.getInstance(getApplicationContext()).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    dismissProgressDialog();

                    if (error == null) {
                        BaseModel response = (BaseModel) apiCall.getResult();

                        // Code 2028 is treated as success: both stored flags are reset to "0" and
                        // the list is rebuilt, which drops the Set time row. Any other code shows
                        // the server message, or a generic invalid-response text if the message is
                        // empty.
                        if (response.getCode() == 2028) {
                            UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND", "0");
                            UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND_PERM", "0");
                            setDataAdapter();
                        } else {
                            AlertUtils.showToast(getApplicationContext(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.alert_invalid_response) : response.getMessage());
                        }

                    } else {
                        AlertUtils.showToast(getApplicationContext(), getString(R.string.alert_invalid_response));
                    }
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode == 112) {
            // Only the first result is checked because only READ_CONTACTS was requested. An empty
            // array, as from a cancelled request, counts as denied.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                UploadContactIntentService.startContactUpload(this);
            } else {
                AlertUtils.showToast(this, R.string.alert_permission_read_contact);
            }
        }
    }

    private void callLogoutApi() {

        try {
            showProgressDialog();

            // The logout request carries the account key and the token from Utils.
            final LogoutApiCall logoutApiCall = new LogoutApiCall(UserPreference.getInstance(this).getPkAccountString(), Utils.getToken());

            HttpRequestHandler.getInstance(this).executeRequest(logoutApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    dismissProgressDialog();

                    if (error == null) {
                        ServerResponse response = (ServerResponse) logoutApiCall.getResult();
                        switch (response.getCode()) {
                            // 2054 logs out and opens the login screen, while 3015 only shows the
                            // server message.
                            case 2054:
                                Utils.logoutAndOpenLoginScreen(SettingsActivity.this);
                                AlertUtils.showToast(SettingsActivity.this, response.getMessage());
                                // falls through to show the message again
                            case 3015:
                                AlertUtils.showToast(SettingsActivity.this, response.getMessage());
                                break;
                            default:
                                AlertUtils.showToast(SettingsActivity.this, TextUtils.isEmpty(response.getMessage()) ? getString(R.string.alert_invalid_response) : response.getMessage());
                                break;
                        }


                    } else {
                        // A failed call shows the generic invalid-response text and leaves the
                        // session in place.
                        AlertUtils.showToast(SettingsActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
