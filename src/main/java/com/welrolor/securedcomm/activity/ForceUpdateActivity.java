package com.welrolor.securedcomm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.utility.Utils;

/**
 * Shown when the server rejects this app version (HTTP 426 or code 3020). It shows the server's
 * message; the button logs the user out when the server asked for it (isLogoutReq 1), otherwise it
 * opens the store page of the app.
 */
public class ForceUpdateActivity extends BaseActivity {

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_IS_LOGOUT_REQ = "isLogoutReq";

    private TextView tvMessage;
    private Button btnUpdate;
    private boolean isLogoutRequired;

    /**
     * The context may be the application context, so the screen then starts in a new task.
     */
    public static Intent getStartIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, ForceUpdateActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
    }

    @Override
    void inItUi() {
        tvMessage = (TextView) findViewById(R.id.tv_force_update_message);
        btnUpdate = (Button) findViewById(R.id.btn_force_update);
    }

    @Override
    void setListener() {
        btnUpdate.setOnClickListener(v -> onButtonClicked());
    }

    @Override
    void setData() {
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        isLogoutRequired = getIntent().getIntExtra(EXTRA_IS_LOGOUT_REQ, 0) == 1;
        tvMessage.setText(TextUtils.isEmpty(message) ? getString(R.string.new_version_alert) : message);
        btnUpdate.setText(isLogoutRequired ? R.string.tv_ok : R.string.tv_update);
    }

    /**
     * Back does what the button does, so a required logout cannot be skipped.
     */
    @Override
    public void onBackPressed() {
        onButtonClicked();
    }

    private void onButtonClicked() {
        if (isLogoutRequired) {
            Utils.logoutAndOpenLoginScreen(this);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        finish();
    }
}
