/*
 * Drives sign-in in two stages on one screen. In the email stage the address is trimmed,
 * lower-cased and validated, the network is pinged, and an email-exists request decides the next
 * step: known accounts switch the same layout to the password stage, new ones go through the
 * privacy policy screen and then registration. In the password stage the password is checked,
 * encrypted with AesUtils using the email, and sent with a derived password value, a token and the
 * app version; success clears the database, stores the user in UserPreference and opens
 * HomeActivity. isEmailView records the stage shown and steers the Get-in button, the back button
 * and system back. Dialogs cover forgotten passwords and resending the verification email.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.EmailExistApiCall;
import com.welrolor.securedcomm.network.apicall.ForgotPasswordApiCall;
import com.welrolor.securedcomm.network.apicall.LoginApiCall;
import com.welrolor.securedcomm.network.apicall.ReSendEmailApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.PreferenceUtils;
import com.welrolor.securedcomm.utility.Utils;
import com.welrolor.securedcomm.utility.Validations;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditEmail, mEditPassword;
    private Button mBtnGetIn;
    private String mEmail, mPassword;
    private LinearLayout mWhyDoWeNeedThisLayout;
    private MyTextView mForgotPass;
    private View mPasswordFieldView;
    /**
     * True while the email stage is shown; only changeScreenContent writes it, and onClick and
     * onBackPressed branch on it.
     */
    private boolean isEmailView = true;
    private ImageView mBackButton;
    /**
     * Filled with the address by checkEmailExist and handed to RegisterActivity by
     * onActivityResult once the privacy policy is accepted.
     */
    private UserData mUserData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Clear the shared pref data...
        PreferenceUtils.clear(this);
        // changeScreenContent uses the views looked up in inItUi, so those fields must already be
        // set when onCreate reaches this line; it opens the screen in the email stage.
        changeScreenContent(true);
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    void inItUi() {
        mEditEmail = findViewById(R.id.edit_email);
        mEditPassword = findViewById(R.id.et_register_password);
        mBtnGetIn = findViewById(R.id.btn_get_in);
        mWhyDoWeNeedThisLayout = findViewById(R.id.why_do_we_need_this_layout);
        mForgotPass = findViewById(R.id.forgot_pass);
        mPasswordFieldView = findViewById(R.id.password_field_view);
        mBackButton = findViewById(R.id.img_back_button);
    }

    @Override
    void setData() {
    }

    @Override
    void setListener() {
        mBtnGetIn.setOnClickListener(this);
        mForgotPass.setOnClickListener(this);
        mWhyDoWeNeedThisLayout.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh UserData is made on every click, including Forgot password and back, so any
        // address stored by an earlier email check is dropped.
        mUserData = new UserData();
        switch (v.getId()) {
            case R.id.btn_get_in:
                mEmail = mEditEmail.getText().toString().trim().toLowerCase();
                if (isEmailView) {
                    if (validateEmail(mEmail)) {
                        showProgressDialog();
                        // The email check waits for the network ping; success is moved onto the UI
                        // thread, and fail only closes the progress dialog.
                        checkInternetNew(new PingCallback() {
                            @Override
                            public void success() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkEmailExist();
                                    }
                                });
                            }

                            @Override
                            public void fail() {
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    // Unlike the email stage, the password stage does not ping first; the login
                    // request is sent straight after validation.
                    mPassword = mEditPassword.getText().toString().trim();
                    if (validatePassword()) {
                        showProgressDialog();
                        // mEmail is already lower-cased, so the letter case the user typed in the
                        // address does not change this value.
                        String encyrPassword = AesUtils.encrypt(mPassword, mEmail);
                        loginUser(encyrPassword);
                    }
                }
                break;
            case R.id.forgot_pass:
                showForgetPasswordDialog();
                break;
            case R.id.img_back_button:
                changeScreenContent(true);
                break;
            case R.id.why_do_we_need_this_layout:
                // Explains in a cancellable dialog why the email is needed; no request is made.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.title_why_do))
                        .setMessage(getString(R.string.dialog_why_do_we_need_this))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Method to check email exist or not...
     */
    private void checkEmailExist() {
        final EmailExistApiCall emailExistApiCall = new EmailExistApiCall(this, mEmail);
        HttpRequestHandler.getInstance(this).executeRequest(emailExistApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                // Dismissed before any branch, so the dialog closes whatever the outcome.
                dismissProgressDialog();
                if (e == null) {
                    BaseModel response = (BaseModel) emailExistApiCall.getResult();
                    switch (response.getCode()) {
                        // 2002 and 2019 lead to the password stage; 2001 stores the address and
                        // opens the privacy policy with request code 456, handled in
                        // onActivityResult; 2000 and 2003 only show the server message.
                        case 2002:
                        case 2019:
                            // The email is kept in lower case, as registration hashes the
                            // password with it.
                            mUserData.setEmailAddress(mEmail.toLowerCase());
                            changeScreenContent(false);
                            break;
                        case 2001:
                            mUserData.setEmailAddress(mEmail.toLowerCase());
                            startActivityForResult(PrivacyPolicyActivity.getStartIntent(LoginActivity.this,
                                    true), 456);
                            break;
                        case 2000:
                        case 2003:
                            AlertUtils.showToast(LoginActivity.this, response.getMessage());
                            break;
                        default:
                            // Other codes show the server message when it is non-empty, else a
                            // generic invalid-response text; every request's default branch in
                            // this class uses the same fallback.
                            AlertUtils.showToast(LoginActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    // A non-null exception means the request itself failed; its detail is not
                    // shown, only the generic message.
                    AlertUtils.showToast(LoginActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);
    }


    /**
     * Login API call.
     */
    private void loginUser(final String aesPassword) {
        try {
            String version = Utils.getAppVersion(this);
            // The request carries the email, the value Utils.getPassword derives from email and
            // password, the token from Utils.getToken, the AES value computed in onClick and the
            // app version.
            final LoginApiCall loginApiCall = new LoginApiCall(
                    mEmail,
                    Utils.getPassword(mEmail, mPassword),
                    Utils.getToken(),
                    aesPassword,
                    version);
            HttpRequestHandler.getInstance(this).executeRequest(loginApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    dismissProgressDialog();
                    if (e == null) {
                        ServerResponse response = (ServerResponse) loginApiCall.getResult();
                        switch (response.getCode()) {
                            // 2013 ends the login: the returned user record gets the typed email
                            // before it is saved, and finish() removes this screen, so back from
                            // HomeActivity does not return here.
                            case 2013:
                                // Clear the database before storing new user data...
                                DbController.getInstance().clearDatabase(LoginActivity.this);
                                //Save response at preferences...
                                ((UserDetail) response.getData()).setEmail(mEmail);
                                // Saves the value from Utils.getPassword and the AES value
                                // together, along with the server response.
                                UserPreference.getInstance(getApplicationContext()).saveUserData(response, Utils.getPassword(mEmail, mPassword), aesPassword);
                                startActivity(HomeActivity.getStartIntent(LoginActivity.this, null));
                                finish();
                                break;
                            case 2014:
                                AlertUtils.showToast(LoginActivity.this, response.getMessage());
                                break;
                            // 2018 opens the non-cancellable resend-verification dialog and also
                            // shows the server message.
                            case 2018:
                                showDialogResendEmailApi();
                                AlertUtils.showToast(LoginActivity.this, response.getMessage());
                                break;
                            case 2016:
                                AlertUtils.showToast(LoginActivity.this, response.getMessage());
                                break;
                            default:
                                AlertUtils.showToast(LoginActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                                break;
                        }
                    } else {
                        AlertUtils.showToast(LoginActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On back button click check if isEmailView is true then call super onBackPressed call else show isEmailView as true...
    @Override
    public void onBackPressed() {
        if (isEmailView) {
            super.onBackPressed();
        } else {
            changeScreenContent(true);
        }
    }

    // Email validation...
    private boolean validateEmail(String email) {
        // Checked for emptiness first, then by Validations.isValid with the email rule; each
        // failure shows its own toast and returns false.
        if (TextUtils.isEmpty(email)) {
            AlertUtils.showToast(this, R.string.alert_empty_email);
            return false;
        } else if (!Validations.isValid(email, "email")) {
            AlertUtils.showToast(this, R.string.alert_invalid_email);
            return false;
        }
        return true;
    }

    // Password validation...
    private boolean validatePassword() {
        if (TextUtils.isEmpty(mPassword)) {
            AlertUtils.showToast(this, R.string.alert_empty_password);
            return false;
        } else if (mPassword.length() < 7) {
            AlertUtils.showToast(this, R.string.alert_invalid_password);
            return false;
        }
        return true;
    }


    /**
     * @param changeContent: If changeContent is true... set default UI
     *                       otherwise show alternate UI...
     */
    private void changeScreenContent(boolean changeContent) {
        // true selects the email stage: the explanation link is shown and the password field,
        // forgot link, password field view and back button are hidden; false reverses these. The
        // email field stays visible in both stages but is editable only in the email stage.
        mWhyDoWeNeedThisLayout.setVisibility(changeContent ? View.VISIBLE : View.GONE);
        mEditPassword.setVisibility(changeContent ? View.GONE : View.VISIBLE);
        mForgotPass.setVisibility(changeContent ? View.GONE : View.VISIBLE);
        mEditEmail.setVisibility(View.VISIBLE);
        mEditEmail.setFocusable(changeContent);
        mEditEmail.setFocusableInTouchMode(changeContent);
        mEditEmail.setEnabled(changeContent);
        // The password text is cleared on every switch, so each visit to the password stage starts
        // empty.
        mEditPassword.setText("");
        mPasswordFieldView.setVisibility(changeContent ? View.GONE : View.VISIBLE);
        mBackButton.setVisibility(changeContent ? View.GONE : View.VISIBLE);
        mBtnGetIn.setText(getString(changeContent ? R.string.btn_next : R.string.btn_get_in));
        // setTop moves the email field's top edge directly to the dimension in pixels, truncated
        // to int: thirty_dp in the email stage, zero_dp in the password stage.
        mEditEmail.setTop((int) getResources().getDimension(changeContent ? R.dimen.thirty_dp : R.dimen.zero_dp));
        // Written last, once the views already match the stage.
        isEmailView = changeContent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is registration, and only a RESULT_OK result closes login. Request 456 is
        // the privacy policy: acceptance starts RegisterActivity with the stored UserData as
        // request 1000, and any other result shows a toast and stays here.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 456) {
            if (resultCode != RESULT_OK) {
                AlertUtils.showToast(LoginActivity.this, "Accept oue privacy policy to continue!");
            } else {
                startActivityForResult(RegisterActivity.getStartIntent(LoginActivity.this, mUserData), 1000);
            }
        }
    }

    /**
     * Method to call forget password api...
     */
    private void forgetPasswordAPI(String email) {
        // Opened before the request; the completion handler dismisses it first.
        showProgressDialog();
        // The request sends the address typed in the dialog, which starts as mEmail.
        final ForgotPasswordApiCall apiCall = new ForgotPasswordApiCall(email);
        HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    ServerResponse response = (ServerResponse) apiCall.getResult();
                    switch (response.getCode()) {
                        // 2029 and 2030 show the server message as it is, even if empty; only the
                        // default branch falls back to the generic text.
                        case 2029:
                            AlertUtils.showToast(LoginActivity.this, response.getMessage());
                            break;
                        case 2030:
                            AlertUtils.showToast(LoginActivity.this, response.getMessage());
                            break;
                        default:
                            AlertUtils.showToast(LoginActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    AlertUtils.showToast(LoginActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);

    }

    /**
     * Method to show alert dialog if user forgot password...
     */
    private void emailSentSuccessfullyDialog() {
        // Shows an untitled, cancellable notice that the email was sent; OK just closes it.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.dialog_email_sent_to_account))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Show forget password alert dialog...
     */
    private void showForgetPasswordDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.title_forgot_password));
        alertDialogBuilder
                .setCancelable(true);
        // Initialize email edit text field
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setTop((int) getResources().getDimension(R.dimen.twenty_dp));
        // Pre-filled with mEmail, but the text is validated and sent as typed: it is not trimmed
        // or lower-cased.
        input.setText(mEmail);
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton(getString(R.string.tv_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The request runs only when the address passes validateEmail and then
                // checkInternet() returns true.
                if (validateEmail(input.getText().toString()) && checkInternet()) {
                    forgetPasswordAPI(input.getText().toString());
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
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Resend verify email's dialog.
     */
    private void showDialogResendEmailApi() {
        // Not cancellable, so it closes only through Resend or Cancel.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_verify_email_title))
                .setMessage(getString(R.string.dialog_verify_email_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.tv_resend), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The resend request is made only when checkInternet() is true, but the
                        // dialog closes either way.
                        if (checkInternet()) {
                            resendEmailApiCall();
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Method to call resend email api....
     */
    private void resendEmailApiCall() {
        showProgressDialog();
        // Uses mEmail, the address of the login attempt that returned 2018.
        final ReSendEmailApiCall resendEmailApiCall = new ReSendEmailApiCall(mEmail);
        HttpRequestHandler.getInstance(this).executeRequest(resendEmailApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    ServerResponse response = (ServerResponse) resendEmailApiCall.getResult();
                    switch (response.getCode()) {
                        // 2017 falls back to the email-sent text instead of the generic error when
                        // the server message is empty.
                        case 2017:
                            AlertUtils.showToast(LoginActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.dialog_email_sent_to_account));
                            break;
                        default:
                            AlertUtils.showToast(LoginActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    AlertUtils.showToast(LoginActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);
    }
}
