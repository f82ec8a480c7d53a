/*
 * Decides where the app goes at launch. If the intent carries a non-empty `pkAccount` extra and a
 * user is logged in, it opens the home screen straight into a personal chat with that contact.
 * Otherwise, after a short delay, logged-in users go to home, or to login with preferences and
 * database wiped when one particular base URL is configured. Users who are not logged in are sent
 * to login after the current app version is stored.
 */
package com.welrolor.securedcomm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.utility.Utils;

public class SplashActivity extends AppCompatActivity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.dumpIntent(getIntent());
        setContentView(R.layout.activity_splash);
        // Immediate path: needs a non-empty `pkAccount` extra and a stored account id greater than
        // 0, meaning a logged-in user.
        if(getIntent()!=null && getIntent().hasExtra("pkAccount") && !TextUtils.isEmpty(getIntent().getStringExtra("pkAccount"))
                && UserPreference.getInstance(getApplicationContext()).getPkAccount() > 0){
            Contact contact=new Contact();
            contact.setName(getIntent().getStringExtra("name"));
            // The account id arrives as a string extra and is converted with `Utils.getInt`.
            contact.setPkAccount(Utils.getInt(getIntent().getStringExtra("pkAccount")));
            contact.setImageURL(getIntent().getStringExtra("imageURL"));
            Bundle bundle=new Bundle();
            // `HomeActivity` receives the chat type and the contact under these keys.
            bundle.putString("CHAT_TYPE", "CHAT_PERSONAL");
            bundle.putParcelable("EXTRA_USER_DATA", contact);
            startActivity(HomeActivity.getStartIntent(this,bundle));
            finish();
        }else {

            // Showing splash screen with a timer
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (UserPreference.getInstance(getApplicationContext()).getPkAccount() > 0) {
                        // When this base URL is configured, the session is fully reset
                        // (preferences and local database) and the user must log in again.
                        if(ServerRequests.getBaseUrl(SplashActivity.this).equals("https://legacy.api.example/")){
                            UserPreference.getInstance(getApplicationContext()).clearAll();
                            DbController.getInstance().clearDatabase(SplashActivity.this);
                            startActivity(LoginActivity.getStartIntent(SplashActivity.this));
                        }else{
                            Float fAppvoldb=(float)0.0;
                            String appVersionDB=UserPreference.getInstance(SplashActivity.this).getStringField("APP_VERSION");
                            // A missing stored version is treated as 0.
                            if(TextUtils.isEmpty(appVersionDB)){
                                fAppvoldb=(float)0.0;
                            }else{
                                fAppvoldb=Float.parseFloat(appVersionDB);
                            }

                            Float fAppVerUpdated=Float.parseFloat(Utils.getAppVersion(SplashActivity.this));
                            startActivity(HomeActivity.getStartIntent(SplashActivity.this, null));
                        }
                    } else {
                        // Records the current app version before sending a not-logged-in user to
                        // login.
                        UserPreference.getInstance(SplashActivity.this).setStringField("APP_VERSION", Utils.getAppVersion(SplashActivity.this));
                        startActivity(LoginActivity.getStartIntent(SplashActivity.this));
                    }
                    // close this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }
}
