package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.fragment.RegisterGroupFragment;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.utility.Utils;

/**
 * Hosts the registration steps in fl_register_container, starting with the group step for the
 * UserData that LoginActivity passes in. Each step sets the toolbar's header_title itself.
 */
public class RegisterActivity extends BaseActivity {

    private static final String EXTRA_USER_DATA = "EXTRA_USER_DATA";

    public static Intent getStartIntent(Context context, UserData userData) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(EXTRA_USER_DATA, userData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // After a recreation the fragment manager restores the steps itself.
        if (savedInstanceState == null) {
            UserData userData = getIntent().getParcelableExtra(EXTRA_USER_DATA);
            addFragment(RegisterGroupFragment.newInstance(userData), R.id.fl_register_container, false);
        }
    }

    @Override
    void inItUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The steps set their title from onCreateOptionsMenu, which needs the toolbar as action
        // bar.
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle("");
        }
    }

    @Override
    void setListener() {

    }

    @Override
    void setData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow goes one step back, and leaves registration from the first step.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by RegisterFinalFragment once the account is enrolled. RESULT_OK makes LoginActivity
     * (request 1000) finish as well.
     */
    public void finishLoginRegisterActivity() {
        setResult(RESULT_OK);
        finish();
    }
}
