/*
 * Lets a signed-in user join a group by entering its id and password. A submit click reads both
 * fields, validates them, shows a progress dialog and pings the network. Only after a successful
 * ping, and back on the UI thread, is the join request sent with the account key from
 * UserPreference. The request's result code decides the outcome: on 2047 a refresh broadcast is
 * sent and the screen closes; otherwise a toast shows the server message or a generic error.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.JoinAgencyApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

public class JoinAgencyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw text copied from the two fields on each click; validation and the request both read
     * these copies, not the views.
     */
    private EditText mEtGroupId, mEtGroupPassword;
    private Button mBtnSubmit;
    private String mGroupId, mGroupPassword;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, JoinAgencyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_agency);
    }


    @Override
    void inItUi() {
        // The toolbar is optional, but the header title and the three input views are used without
        // null checks, so the layout must contain them.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
        TextView mHeaderTitle = findViewById(R.id.header_title);
        mHeaderTitle.setText(getString(R.string.tv_join_agency));
        mEtGroupId = findViewById(R.id.et_group_id);
        mEtGroupPassword = findViewById(R.id.et_password);
        mBtnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    void setListener() {
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow hides the keyboard and closes the screen; the item is still
        // passed to super, whose return value is returned.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so whichever validation runs sees the current
        // text.
        mGroupId = mEtGroupId.getText().toString();
        mGroupPassword = mEtGroupPassword.getText().toString();
        switch (v.getId()) {
            case R.id.btn_submit:
                // && short-circuits here: the password check and its toast run only when the group
                // id is non-empty.
                if (validateGroupId() && validatePasswordId()) {
                    checkNetAndCallJoinAgencyApi();
                }
                break;
        }
    }

    private boolean validateGroupId() {
        if (!TextUtils.isEmpty(mGroupId)) {
            Syso.print("mEtGroupId" + mGroupId);
            return true;
        } else {
            AlertUtils.showToast(this, R.string.alert_empty_group_id);
            return false;
        }
    }

    /**
     * Rejects only a non-empty password shorter than three characters, with a toast; an empty
     * password passes and is sent as an empty string. Example: "ab" fails, "abc" passes, ""
     * passes.
     */
    private boolean validatePasswordId() {
        if (!TextUtils.isEmpty(mGroupPassword)) {
            if (mGroupPassword.length() > 2) {
                return true;
            }else{
                AlertUtils.showToast(this, R.string.alert_empty_group_password);
                return false;
            }
        }
        return true;
    }

    // Call Join Agency Api...
    private void callJoinAgencyApi() {
        // The account key from UserPreference is turned into a string with String.valueOf and sent
        // together with the group id and password.
        final JoinAgencyApiCall joinAgencyApiCall = new JoinAgencyApiCall(
                String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount())
                , mGroupId, mGroupPassword);
        HttpRequestHandler.getInstance(this).executeRequest(joinAgencyApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                Syso.print("join agency response   " + e);
                // The progress dialog from checkNetAndCallJoinAgencyApi is dismissed first, so
                // every outcome, including a failed request, closes it.
                dismissProgressDialog();
                Utils.hideSoftKeyBoard(JoinAgencyActivity.this);
                if (e == null) {
                    BaseModel response = (BaseModel) joinAgencyApiCall.getResult();
                    switch (response.getCode()) {
                        // 2047 sends the ACTION_REFRESH_GROUP_LIST broadcast so receivers
                        // registered for that action can reload their group list, then closes this
                        // screen; 2048 and other codes leave it open for another try.
                        case 2047:
                            sendBroadcast(new Intent("ACTION_REFRESH_GROUP_LIST"));
                            AlertUtils.showToast(JoinAgencyActivity.this, response.getMessage());
                            finish();
                            break;
                        case 2048:
                            AlertUtils.showToast(JoinAgencyActivity.this, response.getMessage());
                            break;
                        default:
                            AlertUtils.showToast(JoinAgencyActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    AlertUtils.showToast(JoinAgencyActivity.this, R.string.alert_invalid_response);
                }
            }
        }, false);
    }

    public void checkNetAndCallJoinAgencyApi() {
        // The dialog shown here is closed either by fail() below or by the request's completion
        // handler.
        showProgressDialog();
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                // Moves the work onto the UI thread before the request is built, whatever thread
                // success() is called on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callJoinAgencyApi();
                    }
                });
            }

            @Override
            public void fail() {
                // On a failed ping only the dialog is closed; no request is made and the typed
                // values stay in the fields.
                dismissProgressDialog();
            }
        });
    }

    @Override
    void setData() {

    }

    public interface CallGetAllGroupApi{
        void refreshAndCallGetAllGroupApi();
    }
}
