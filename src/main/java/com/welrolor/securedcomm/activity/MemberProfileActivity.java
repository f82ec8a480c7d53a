/*
 * Hosts ProfileFragment for the account id given in the start intent and tells it whether that id
 * belongs to someone other than the signed-in user. Activity results and permission results that
 * reach this activity are passed on to the fragment in profile_container.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fragment.ProfileFragment;
import com.welrolor.securedcomm.utility.Syso;

public class MemberProfileActivity extends BaseActivity {

    public static Intent getStartIntent(Context context, int pkAccount) {
        Intent intent = new Intent(context, MemberProfileActivity.class);
        intent.putExtra("pkAccount", pkAccount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profile_new);
    }

    @Override
    void inItUi() {
        Toolbar toolbar = findViewById(R.id.tb_favourites);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle("");
        }
        // Falls back to 0 when the extra is missing; getStartIntent always supplies it.
        int pkAccount = getIntent().getIntExtra("pkAccount", 0);
        Syso.print(" pkAccount " + pkAccount + " UserPreference.getInstance(MemberProfileActivity.this).getPkAccount() " + UserPreference.getInstance(MemberProfileActivity.this).getPkAccount());
        // The first argument is true when viewing another member: id 7 while signed in as 3 gives
        // true, and your own id gives false.
        addFragment(ProfileFragment.newInstance(pkAccount !=  UserPreference.getInstance(MemberProfileActivity.this).getPkAccount(), pkAccount), R.id.profile_container, false);
    }

    @Override
    void setListener() {

    }

    @Override
    void setData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Syso.print(">>> in MemberProfile screen onActivityResult");
        // Forwarded so the fragment's own result handling runs; this requires the fragment to
        // already be in profile_container.
        getSupportFragmentManager().findFragmentById(R.id.profile_container).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The photo dialog asks through this activity; the fragment opens the camera or gallery.
        getSupportFragmentManager().findFragmentById(R.id.profile_container).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
