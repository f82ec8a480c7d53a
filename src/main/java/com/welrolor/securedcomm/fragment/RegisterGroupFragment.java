/*
 * Collects a group id and group password, checks them locally, then asks the server whether they
 * are valid for the email carried in the UserData argument. The email is only displayed here. On
 * code 2004 the id and password are copied into that same UserData, and RegisterPhoneFragment is
 * added with it; other codes show the server's message as a toast. A tap on the right-hand
 * drawable of the group id field opens an information dialog instead of editing.
 */
package com.welrolor.securedcomm.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.ValidGroupApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Utils;

public class RegisterGroupFragment extends BaseFragment implements View.OnClickListener {

    private Toolbar mToolbar;
    private Button mBtnContinue;
    private EditText mEtGroupId, mEtGroupPassword;
    private TextView mEtEmail;
    private UserData mUserData;
    /**
     * Trimmed text of the two fields, read again on every click before validation runs.
     */
    private String mGroupId, mGroupPassword;
    private static final String EXTRA_USER_DATA = "EXTRA_USER_DATA";

    public RegisterGroupFragment() {
        // Required Empty constructor
    }



    /**
     * Keeps the UserData in the arguments Bundle so setData can read it after the fragment is
     * created or recreated.
     */
    public static RegisterGroupFragment newInstance(UserData userData) {
        RegisterGroupFragment fragmentRegisterGroup = new RegisterGroupFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_USER_DATA, userData);
        fragmentRegisterGroup.setArguments(arguments);
        return fragmentRegisterGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header lives in the activity's toolbar, which the other registration fragments
        // share, so the title is set here and again in onCreateOptionsMenu.
        mToolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.hint_group_id);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_register_group, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.hint_group_id);
    }

    @Override
    void initUI(View view) {
        mEtEmail = view.findViewById(R.id.register_email);
        mBtnContinue = view.findViewById(R.id.btn_group_continue);
        mEtGroupId = view.findViewById(R.id.edit_groupid);
        mEtGroupPassword = view.findViewById(R.id.edit_password);
    }

    @Override
    void setData() {
        if (getArguments() != null) {
            mUserData = getArguments().getParcelable(EXTRA_USER_DATA);
            // A missing UserData only leaves the email label unset, but callValidateGroupApi later
            // reads mUserData, so the argument is a precondition.
            if (mUserData != null) {
                mEtEmail.setText(mUserData.getEmailAddress());
            }
        }
    }

    @Override
    void setListener() {
        mBtnContinue.setOnClickListener(this);

        // Index 2 of getCompoundDrawables is the right drawable (left, top, right, bottom). A
        // release counts as a tap on it when its raw X is at or past the field's right edge minus
        // the drawable width: right 1000 with a 48-px icon accepts X of 952 or more.
        mEtGroupId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                // Only ACTION_UP is tested, so the down event returns false and the field still
                // handles it normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mEtGroupId.getRight() - mEtGroupId.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("")
                                .setMessage(getString(R.string.tv_group_info))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                        // Returning true consumes the release, so the field does not also treat it
                        // as an ordinary tap.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both values are read before the switch, on every click.
        mGroupId = mEtGroupId.getText().toString().trim();
        mGroupPassword = mEtGroupPassword.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_group_continue:
                Utils.hideSoftKeyBoard(getActivity());
                // The checks short-circuit in order: an empty id shows its toast and skips the
                // password check. Connectivity is tested last, so no request is sent while
                // offline.
                if (validateGroupId() && validatePasswordId()) {
                    if (checkInternet2()) {
                        callValidateGroupApi();
                    }
                }
                break;
        }
    }

    /**
     * Check group id
     */
    private boolean validateGroupId() {
        // The value was trimmed, so an id made only of spaces is rejected as empty.
        if (!TextUtils.isEmpty(mGroupId)) {
            Log.d("mEtGroupId", mGroupId);
            return true;
        } else {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_group_id);
            return false;
        }
    }

    /**
     * Check group password
     */
    private boolean validatePasswordId() {
        // An empty password passes; only a non-empty password of 1 or 2 characters is rejected.
        // For example "ab" fails, while "" and "abc" pass.
        if (!TextUtils.isEmpty(mGroupPassword)) {
            if (mGroupPassword.length() <=2){
                AlertUtils.showToast(getActivity(), R.string.alert_empty_group_password);
                return false;
            }
        }
        return true;
    }


    /**
     * Method to validate group id and password with email
     */
    private void callValidateGroupApi() {
        showProgressDialog();
        // mUserData must be non-null here, since its email goes into the request.
        final ValidGroupApiCall validGroupApiCall = new ValidGroupApiCall(mUserData.getEmailAddress(), mGroupId,mGroupPassword);
        HttpRequestHandler.getInstance(getActivity()).executeRequest(validGroupApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    BaseModel serverResponse = (BaseModel) validGroupApiCall.getResult();
                    switch (serverResponse.getCode()) {
                        // The accepted id and password are written into the shared UserData before
                        // it is handed on, so later steps carry them.
                        case 2004:
                            mUserData.setGroupId(mGroupId);
                            mUserData.setGroupPass(mGroupPassword);
                            addFragment(RegisterPhoneFragment.newInstance(mUserData), R.id.fl_register_container, true);
                            break;

                        // Codes 2005, 2006 and 2007 each show the server's message as is, with no
                        // fallback text, unlike the default branch.
                        case 2005:
                            AlertUtils.showToast(getActivity(), serverResponse.getMessage());
                            break;

                        case 2006:
                            AlertUtils.showToast(getActivity(), serverResponse.getMessage());
                            break;

                        case 2007:
                            AlertUtils.showToast(getActivity(), serverResponse.getMessage());
                            break;

                        default:
                            AlertUtils.showToast(getActivity(), TextUtils.isEmpty(serverResponse.getMessage()) ? getString(R.string.alert_invalid_response) : serverResponse.getMessage());
                            break;
                    }
                } else {
                    // A transport or parsing error shows the generic message; unlike
                    // RegisterFinalFragment, nothing is logged.
                    AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                }
            }
        }, false);
    }
}
