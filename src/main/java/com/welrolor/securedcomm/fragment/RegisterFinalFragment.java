/*
 * Shows a read-only summary of the registration details passed in as a UserData argument and, when
 * the register button is tapped, sends them to the server as an enroll request. newInstance stores
 * the UserData in the fragment's arguments, and setData reads it back into the labels found by
 * initUI, so initUI must run before setData. A tap first runs checkInternetNew, and its success
 * callback posts callEnrollApi onto the UI thread. On code 2012 the local database is cleared, the
 * returned user detail is saved, HomeActivity is started and the hosting RegisterActivity is
 * closed; every other outcome only shows a toast.
 */
package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.RegisterActivity;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.EnrollAPiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

public class RegisterFinalFragment extends BaseFragment implements View.OnClickListener {

    private TextView mEmail, mName, mPhone, mPassword, mGroupId;
    /**
     * Key under which newInstance stores the UserData and setData reads it back.
     */
    private static final String EXTRA_USER_DATA = "EXTRA_USER_DATA";
    private Toolbar mToolbar;
    private Button mRegister;
    /**
     * Stays null until setData runs, and also when the arguments carry no UserData; in that case
     * every label keeps its layout text.
     */
    private UserData mUserData;

    public RegisterFinalFragment() {
    }

    /**
     * Putting the UserData into the arguments Bundle, not a field, keeps it available if the
     * platform recreates the fragment.
     */
    public static RegisterFinalFragment newInstance(UserData userData) {
        RegisterFinalFragment fragment = new RegisterFinalFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_USER_DATA, userData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar belongs to the hosting activity, not to this fragment's layout, so it is
        // looked up through getActivity().
        mToolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.tv_confirmation);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_final_register, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The other registration fragments write their own titles into the same header view, so
        // the confirmation title is set again whenever the menu is rebuilt.
        super.onCreateOptionsMenu(menu, inflater);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.tv_confirmation);
    }

    @Override
    void initUI(View view) {
        mEmail = view.findViewById(R.id.tv_email_value);
        mName = view.findViewById(R.id.tv_name_value);
        mPhone = view.findViewById(R.id.tv_phone_value);
        mPassword = view.findViewById(R.id.tv_password_value);
        mGroupId = view.findViewById(R.id.tv_groupId_value);
        mRegister = view.findViewById(R.id.btn_register);
    }

    @Override
    void setData() {

        if (getArguments() != null) {
            mUserData = getArguments().getParcelable(EXTRA_USER_DATA);
        }

        if (mUserData != null) {
            mEmail.setText(mUserData.getEmailAddress());
            mName.setText(mUserData.getName());
            // The phone label is filled only when both parts exist, and the parts are joined with
            // no separator: country code "1" and number "5550100" show as "15550100".
            if (mUserData.getCountryCode() != null && mUserData.getPhoneNo() != null) {
                String phone = mUserData.getCountryCode() + mUserData.getPhoneNo();
                mPhone.setText(phone);
            }
            // A fixed mask is shown because the stored value is already the output of
            // Utils.getPassword, not what the user typed.
            mPassword.setText("************");
            mGroupId.setText(mUserData.getGroupId());
        }
    }


    @Override
    void setListener() {
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register) {
            // Success posts callEnrollApi onto the UI thread, because that method shows a progress
            // dialog.
            checkInternetNew(new PingCallback() {
                @Override
                public void success() {
                    // The fragment may be detached by the time the check reports back; with no
                    // activity the request is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callEnrollApi();
                            }
                        });
                    }
                }

                @Override
                public void fail() {
                    // On failure no enroll request is made; only the progress dialog is dismissed.
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Method to call enroll api
     */
    private void callEnrollApi() {
        try {
            // The dialog stays up until onComplete, which dismisses it before looking at either
            // result branch.
            showProgressDialog();
            String appVersion = Utils.getAppVersion(getActivity());
            final EnrollAPiCall enrollAPiCall = new EnrollAPiCall(mUserData, appVersion);
            // The result is read back from enrollAPiCall inside onComplete, which is why the
            // request object is final.
            HttpRequestHandler.getInstance(getActivity()).executeRequest(enrollAPiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    dismissProgressDialog();
                    if (e == null) {
                        ServerResponse serverResponse = (ServerResponse) enrollAPiCall.getResult();
                        switch (serverResponse.getCode()) {
                            case 2012:
                                // Without an activity there is no context for the database or
                                // preferences, so the whole success path is skipped.
                                if (getActivity() == null) {
                                    break;
                                }
                                // Local data is wiped before the new user is saved, so nothing
                                // from an earlier account remains.
                                DbController.getInstance().clearDatabase(getActivity());
                                ((UserDetail) serverResponse.getData()).setEmail(mUserData.getEmailAddress());
                                // mUserData's password already came from Utils.getPassword in
                                // RegisterSetPasswordFragment, so the second argument applies
                                // Utils.getPassword to that value again.
                                UserPreference.getInstance(getActivity().getApplicationContext())
                                        .saveUserData(serverResponse,
                                                Utils.getPassword(mUserData.getEmailAddress(), mUserData.getPassword()),
                                                AesUtils.encrypt(mUserData.getEmailAddress(), mUserData.getPassword()));
                                // HomeActivity is started before the registration activity is
                                // finished, so the task always has a screen to show.
                                startActivity(HomeActivity.getStartIntent(getActivity(), null));
                                if (getActivity() != null) {
                                    ((RegisterActivity) getActivity()).finishLoginRegisterActivity();
                                }

                                break;

                            case 2052:
                                AlertUtils.showToast(getActivity(), serverResponse.getMessage());
                                break;

                            default:
                                // Falls back to the generic invalid-response text when the server
                                // sends an empty or null message.
                                AlertUtils.showToast(getActivity(), TextUtils.isEmpty(serverResponse.getMessage()) ? getString(R.string.alert_invalid_response) : serverResponse.getMessage());
                                break;
                        }
                    } else {
                        // A transport or parsing error gets the generic message, and its detail is
                        // only logged.
                        AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                        Syso.print("message " + e.getMessage());
                    }
                }
            }, false);
        } catch (Exception e) {
            // Exceptions thrown while the request is built or queued are printed and otherwise
            // ignored, so onComplete does not run for them.
            e.printStackTrace();
        }
    }

}
