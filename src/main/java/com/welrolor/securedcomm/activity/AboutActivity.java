package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.utility.Utils;

/**
 * Shows the app's name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    private TextView mTvAppName, mTvAppVersion;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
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
        mHeaderTitle.setText(getString(R.string.title_about));
        mTvAppName = findViewById(R.id.tv_app_name);
        mTvAppVersion = findViewById(R.id.tv_app_version);
    }

    @Override
    void setListener() {

    }

    @Override
    void setData() {
        mTvAppName.setText(getString(R.string.app_name));
        mTvAppVersion.setText(getString(R.string.tv_app_version, Utils.getAppVersion(this)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
