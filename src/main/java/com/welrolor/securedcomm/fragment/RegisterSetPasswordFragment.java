/*
 * Collects and confirms a password, showing a live strength bar while the user types, then stores
 * a derived value in UserData and moves on to RegisterFinalFragment. Each edit of the first field
 * passes its text to Utils.checkPasswordStrength, and setProgressBarStrength turns the returned
 * key into a bar width, a color and a label. On continue, validatePassword checks the trimmed
 * fields. If they pass, the password in UserData is set to Utils.getPassword of the email and the
 * confirmed text, not the raw entry, and the same UserData is handed to RegisterFinalFragment.
 */
package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

public class RegisterSetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private Button mBtnContinue;
    private UserData mUserData;
    private String mPassword, mConfirmPassword;
    private EditText mEtEnterPassword, mEtConfirmPassword;
    private static final String EXTRA_USER_DATA = "EXTRA_USER_DATA";
    private Toolbar mToolbar;
    private TextView mTvPasswordStrength;
    private View mViewParentProgressBar;
    /**
     * Colored strip whose width and color show the strength; its LayoutParams are replaced on
     * every change rather than edited.
     */
    private View mViewProgressBar;

    public RegisterSetPasswordFragment() {
    }


    public static RegisterSetPasswordFragment newInstance(UserData userData) {
        RegisterSetPasswordFragment fragmentRegisterGroup = new RegisterSetPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_USER_DATA, userData);
        fragmentRegisterGroup.setArguments(arguments);
        return fragmentRegisterGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is the activity's shared one, so its header text is set here and again in
        // onCreateOptionsMenu.
        mToolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.hint_password_text);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_register_set_password, container, false);
    }

    @Override
    void initUI(View view) {
        mBtnContinue = view.findViewById(R.id.btn_continue);
        mEtEnterPassword = view.findViewById(R.id.et_enter_password);
        mEtConfirmPassword = view.findViewById(R.id.et_confirm_password);
        mTvPasswordStrength = view.findViewById(R.id.tv_password_strength);
        mViewProgressBar = view.findViewById(R.id.view_progress_bar);
    }

    @Override
    void setData() {
        if (getArguments() != null) {
            mUserData = getArguments().getParcelable(EXTRA_USER_DATA);
        }

        // Starting label before any typing; the bar keeps its layout width and color until the
        // first edit.
        mTvPasswordStrength.setText(getString(R.string.title_password_strength) + " Weak");
    }

    @Override
    void setListener() {
        mBtnContinue.setOnClickListener(this);
        mEtEnterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is recomputed on every edit from the key that
                // Utils.checkPasswordStrength returns.
                String strengthStr = Utils.checkPasswordStrength(s.toString());
                // The key's settings are applied first, so the empty-field branch below can
                // override them.
                setProgressBarStrength(strengthStr);
                // An empty field forces a zero-width black bar and the Weak label; the text color
                // set just before by setProgressBarStrength is left as it was.
                if (s.length() == 0) {
                    mViewProgressBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
                    RelativeLayout.LayoutParams params = new
                            RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mViewProgressBar.setLayoutParams(params);
                    mTvPasswordStrength.setText(getString(R.string.title_password_strength) + " Weak");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both fields are trimmed, so leading and trailing spaces never become part of the
        // password.
        mPassword = mEtEnterPassword.getText().toString().trim();
        mConfirmPassword = mEtConfirmPassword.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_continue:
                Utils.hideSoftKeyBoard(getActivity());
                if (validatePassword()) {
                    // Only the Utils.getPassword result for this email and the confirmed text is
                    // kept; the typed text is not stored.
                    mUserData.setPassword(Utils.getPassword(mUserData.getEmailAddress(), mConfirmPassword));
                    addFragment(RegisterFinalFragment.newInstance(mUserData), R.id.fl_register_container, true);
                }
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, shorter
     * than 7 characters, empty confirmation, mismatch. Length is measured after trimming, so "
     * abcdef " counts as 6 and fails, while "abcdefg" passes.
     */
    private boolean validatePassword() {
        if (TextUtils.isEmpty(mPassword)) {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_password);
            return false;
        } else if (mPassword.length() < 7) {
            AlertUtils.showToast(getActivity(), R.string.alert_password_length);
            return false;
        } else if (TextUtils.isEmpty(mConfirmPassword)) {
            AlertUtils.showToast(getActivity(), R.string.alert_empty_confirm_password);
            return false;
        } else if (!mPassword.equals(mConfirmPassword)) {
            AlertUtils.showToast(getActivity(), R.string.alert_password_not_match_re_enter);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((TextView) mToolbar.findViewById(R.id.header_title)).setText(R.string.hint_password_text);
    }

    /**
     * Widths are in pixels. too_short and bad_char give 110 in red with the label Weak.
     * no_uppercase, no_lowercase and no_num give 250 with the label Good and keep
     * colorPrimaryDark. too_long, very_strong and any other key fill the parent in color_great
     * with the label Strong. For example "no_num" gives a 250-px colorPrimaryDark bar labeled
     * Good.
     */
    private void setProgressBarStrength(String result) {
        int strengthValue;
        String strengthMessage = "";
        int color = R.color.colorPrimaryDark;
        switch (result) {
            case "too_short":
                strengthValue = 110;
                strengthMessage = "Weak";
                color = R.color.red;
                break;
            case "too_long":
                strengthValue = RelativeLayout.LayoutParams.MATCH_PARENT;
                strengthMessage = "Strong";
                color = R.color.color_great;
                break;
            case "no_uppercase":
                strengthValue = 250;
                strengthMessage = "Good";
                break;
            case "no_lowercase":
                strengthValue = 250;
                strengthMessage = "Good";
                break;
            case "no_num":
                strengthValue = 250;
                strengthMessage = "Good";
                break;
            case "bad_char":
                strengthValue = 110;
                strengthMessage = "Weak";
                color = R.color.red;
                break;
            case "very_strong":
                strengthValue = RelativeLayout.LayoutParams.MATCH_PARENT;
                strengthMessage = "Strong";
                color = R.color.color_great;

                break;
            // Any key not listed above, including a new one, is shown as Strong.
            default:
                strengthValue = RelativeLayout.LayoutParams.MATCH_PARENT;
                strengthMessage = "Strong";
                color = R.color.color_great;
                break;
        }


        Syso.print("strengthValue  " + strengthValue);
        // The same color is used for the bar and the label text, so the two always match after a
        // change.
        mViewProgressBar.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(strengthValue, RelativeLayout.LayoutParams.MATCH_PARENT);
        mViewProgressBar.setLayoutParams(params);
        mTvPasswordStrength.setText(getString(R.string.title_password_strength) + " " + strengthMessage);
        mTvPasswordStrength.setTextColor(ContextCompat.getColor(getActivity(), color));
    }
}
