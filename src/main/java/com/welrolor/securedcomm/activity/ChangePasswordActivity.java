package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.ChangePasswordApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Utils;

/**
 * Changes the account password. The new password follows the register rules (at least 7
 * characters, confirmed, strength shown while typing); the server checks the current one.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtCurrentPassword, mEtNewPassword, mEtConfirmPassword;
    private TextView mTvPasswordStrength;
    private Button mBtnSubmit;
    private String mCurrentPassword, mNewPassword, mConfirmPassword;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }

    @Override
    void inItUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle("");
        }
        TextView mHeaderTitle = findViewById(R.id.header_title);
        mHeaderTitle.setText(getString(R.string.title_change_password));
        mEtCurrentPassword = findViewById(R.id.et_current_password);
        mEtNewPassword = findViewById(R.id.et_enter_password);
        mEtConfirmPassword = findViewById(R.id.et_confirm_password);
        mTvPasswordStrength = findViewById(R.id.tv_password_strength);
        mBtnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    void setListener() {
        mBtnSubmit.setOnClickListener(this);
        mEtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setPasswordStrength(s.length() == 0 ? "too_short" : Utils.checkPasswordStrength(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    void setData() {
        mTvPasswordStrength.setText(getString(R.string.title_password_strength) + " Weak");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, as on the register and login screens.
        mCurrentPassword = mEtCurrentPassword.getText().toString().trim();
        mNewPassword = mEtNewPassword.getText().toString().trim();
        mConfirmPassword = mEtConfirmPassword.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_submit:
                Utils.hideSoftKeyBoard(this);
                if (validatePassword()) {
                    checkNetAndCallChangePasswordApi();
                }
                break;
        }
    }

    /**
     * Checks in order and stops at the first failure with its own toast. The new password uses
     * RegisterSetPasswordFragment's rules.
     */
    private boolean validatePassword() {
        if (TextUtils.isEmpty(mCurrentPassword)) {
            AlertUtils.showToast(this, R.string.alert_empty_current_password);
            return false;
        } else if (TextUtils.isEmpty(mNewPassword)) {
            AlertUtils.showToast(this, R.string.alert_empty_password);
            return false;
        } else if (mNewPassword.length() < 7) {
            AlertUtils.showToast(this, R.string.alert_password_length);
            return false;
        } else if (TextUtils.isEmpty(mConfirmPassword)) {
            AlertUtils.showToast(this, R.string.alert_empty_confirm_password);
            return false;
        } else if (!mNewPassword.equals(mConfirmPassword)) {
            AlertUtils.showToast(this, R.string.alert_password_not_match_re_enter);
            return false;
        }
        return true;
    }

    /**
     * Same labels and colours as the register strength bar: too_short is Weak, a missing
     * character class is Good, anything else is Strong.
     */
    private void setPasswordStrength(String result) {
        String strengthMessage;
        int color;
        switch (result) {
            case "too_short":
                strengthMessage = "Weak";
                color = R.color.red;
                break;
            case "no_uppercase":
            case "no_lowercase":
            case "no_num":
                strengthMessage = "Good";
                color = R.color.colorPrimaryDark;
                break;
            default:
                strengthMessage = "Strong";
                color = R.color.color_great;
                break;
        }
        mTvPasswordStrength.setText(getString(R.string.title_password_strength) + " " + strengthMessage);
        mTvPasswordStrength.setTextColor(ContextCompat.getColor(this, color));
    }

    private void checkNetAndCallChangePasswordApi() {
        showProgressDialog();
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callChangePasswordApi();
                    }
                });
            }

            @Override
            public void fail() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * ChangePasswordApiCall hashes both passwords with Utils.getPassword itself, so they go in as
     * typed. The AES value is made as LoginActivity makes it, from the new password and the email.
     */
    private void callChangePasswordApi() {
        final String email = UserPreference.getInstance(getApplicationContext()).getStringField(UserPreference.FIELD_EMAIL);
        final String aesPassword = AesUtils.encrypt(mNewPassword, email);
        final ChangePasswordApiCall changePasswordApiCall = new ChangePasswordApiCall(email, mCurrentPassword, mNewPassword, aesPassword);
        HttpRequestHandler.getInstance(this).executeRequest(changePasswordApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    ServerResponse response = (ServerResponse) changePasswordApiCall.getResult();
                    switch (response.getCode()) {
                        // 2011 is success: the stored password fields are replaced the way
                        // LoginActivity saves them, and the screen closes.
                        case 2011:
                            UserPreference preference = UserPreference.getInstance(getApplicationContext());
                            preference.setStringField(UserPreference.FIELD_SHA_PASSWORD, Utils.getPassword(email, mNewPassword));
                            preference.setStringField(UserPreference.FIELD_AES_PASSWORD, aesPassword);
                            AlertUtils.showToast(ChangePasswordActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_password_changed));
                            finish();
                            break;
                        // 2014: the current password is wrong; the form stays open.
                        case 2014:
                            AlertUtils.showToast(ChangePasswordActivity.this, response.getMessage());
                            break;
                        default:
                            AlertUtils.showToast(ChangePasswordActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    AlertUtils.showToast(ChangePasswordActivity.this, R.string.alert_invalid_response);
                }
            }
        }, false);
    }
}
