package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.ValidPhoneApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Utils;

/**
 * Registration step that takes the user's name, country code and phone number, checks the number
 * with the server, then opens the password step.
 */
public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {

    private Toolbar mToolbar;
    private Button mBtnContinue;
    private EditText mEtName, mEtCountryCode, mEtPhone;
    private UserData mUserData;
    private String mName, mCountryCode, mPhone;
    private static final String EXTRA_USER_DATA = "EXTRA_USER_DATA";

    public RegisterPhoneFragment() {
        // Required Empty constructor
    }

    public static RegisterPhoneFragment newInstance(UserData userData) {
        RegisterPhoneFragment fragmentRegisterPhone = new RegisterPhoneFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_USER_DATA, userData);
        fragmentRegisterPhone.setArguments(arguments);
        return fragmentRegisterPhone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mToolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.lb_phone_number);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_register_phone, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.lb_phone_number);
    }

    @Override
    void initUI(View view) {
        mEtName = view.findViewById(R.id.edit_name);
        mEtCountryCode = view.findViewById(R.id.edit_country_code);
        mEtPhone = view.findViewById(R.id.edit_number);
        mBtnContinue = view.findViewById(R.id.btn_continue);
    }

    @Override
    void setData() {
        if (getArguments() != null) {
            mUserData = getArguments().getParcelable(EXTRA_USER_DATA);
        }
    }

    @Override
    void setListener() {
        mBtnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three fields are read and trimmed before the switch, so whitespace-only input counts
        // as empty.
        mName = mEtName.getText().toString().trim();
        mCountryCode = mEtCountryCode.getText().toString().trim();
        mPhone = mEtPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_continue:
                Utils.hideSoftKeyBoard(getActivity());
                // Checked in order; the first failure shows its own toast.
                if (validateName() && validateCountryCode() && validatePhone()) {
                    if (checkInternet2()) {
                        callValidatePhoneApi();
                    }
                }
                break;
        }
    }

    private boolean validateName() {
        if (!TextUtils.isEmpty(mName)) {
            return true;
        } else {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_name);
            return false;
        }
    }

    private boolean validateCountryCode() {
        if (!TextUtils.isEmpty(mCountryCode)) {
            return true;
        } else {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_country_code);
            return false;
        }
    }

    /**
     * The number must be given and, as on the profile screen, have exactly 10 digits.
     */
    private boolean validatePhone() {
        if (TextUtils.isEmpty(mPhone)) {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_phone_number);
            return false;
        } else if (mPhone.length() != 10) {
            AlertUtils.showToast(getActivity(), R.string.alert_invalid_phone_number);
            return false;
        }
        return true;
    }

    /**
     * Method to check the phone number with the server
     */
    private void callValidatePhoneApi() {
        showProgressDialog();
        final ValidPhoneApiCall validPhoneApiCall = new ValidPhoneApiCall(mName, mCountryCode, mPhone);
        HttpRequestHandler.getInstance(getActivity()).executeRequest(validPhoneApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    BaseModel serverResponse = (BaseModel) validPhoneApiCall.getResult();
                    switch (serverResponse.getCode()) {
                        // 2008 is success. The three values are written into mUserData only now,
                        // then the password step is pushed onto the back stack.
                        case 2008:
                            mUserData.setName(mName);
                            mUserData.setCountryCode(mCountryCode);
                            mUserData.setPhoneNo(mPhone);
                            addFragment(RegisterSetPasswordFragment.newInstance(mUserData), R.id.fl_register_container, true);
                            break;

                        // 2009 (number taken) and 2000 (blank field) show the server's message.
                        case 2009:
                        case 2000:
                            AlertUtils.showToast(getActivity(), serverResponse.getMessage());
                            break;

                        default:
                            AlertUtils.showToast(getActivity(), TextUtils.isEmpty(serverResponse.getMessage()) ? getString(R.string.alert_invalid_response) : serverResponse.getMessage());
                            break;
                    }
                } else {
                    AlertUtils.showToast(getActivity(), R.string.alert_invalid_response);
                }
            }
        }, false);
    }
}
