/*
 * Activity styled as a transparent dialog, shown when a call gets no answer, that offers to try
 * again, close, or place an unsecured call. It is started through getStartIntent, which packs the
 * contacts and call type into extras. onCreate reads them back before building the UI, because the
 * group flag decides which buttons appear. Try again hands the same call type and contacts to
 * CallActivity and finishes this screen.
 */
package com.welrolor.securedcomm.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.CallActivity;
import com.welrolor.securedcomm.model.Contact;

import java.util.ArrayList;

public class DialogNoAnswerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ">>>>>NoAnswerActivity";

    private ArrayList<Contact> contactArrayList;
    private int callType;
    private boolean isGroupCall = false;
    /**
     * Request code checked in onRequestPermissionsResult to recognise the CALL_PHONE request.
     */
    private final int REQUEST_CALL_PHONE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_answer_call);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        parseArguments();
        initUI();
        UIHandling();
    }

    private void initUI() {

        if (isGroupCall) {
            findViewById(R.id.tv_place_unsecured_call).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_place_unsecured_call).setOnClickListener(this);
        }
        findViewById(R.id.tv_try_again).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);

    }

    /**
     * Call types 1 and 3 are the group variants (group audio and group video), so either one marks
     * a group call. With no extras the list stays null and the group flag stays false.
     */
    private void parseArguments() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contactArrayList = bundle.getParcelableArrayList("Contacts");
            callType = bundle.getInt("callType");
            isGroupCall = callType == 1 || callType == 3;
        }
    }

    /**
     * Needs contactArrayList to be set, so the activity must be started with the contacts extra.
     * For a one-to-one call whose first contact has no phone number, the unsecured call button and
     * its divider are hidden.
     */
    private void UIHandling() {
        if (contactArrayList.size() > 0 && !isGroupCall) {
            String strPhone = contactArrayList.get(0).getPhone();
            if (TextUtils.isEmpty(strPhone)) {
                findViewById(R.id.tv_place_unsecured_call).setVisibility(View.GONE);
                findViewById(R.id.view_unsc_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the intent this activity expects; the "Contacts" and "callType" keys must match those
     * read in parseArguments.
     */
    public static Intent getStartIntent(Context context, int callType, ArrayList<Contact> contactArrayList) {

        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, DialogNoAnswerActivity.class);
        bundle.putParcelableArrayList("Contacts", contactArrayList);
        bundle.putInt("callType", callType);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_try_again:
                Log.e(TAG, "===== Try Again =====");
                // Restarts the call with the same type and contacts; finish removes this dialog
                // from the back stack.
                startActivity(CallActivity.getStartCallerIntent(this, callType, contactArrayList));
                finish();
                break;

            case R.id.tv_close:
                Log.e(TAG, "===== Close =====");
                finish();
                break;

            case R.id.tv_place_unsecured_call:
                Log.e(TAG, "===== Place Unsecured Call =====");
                break;
        }
    }

    /**
     * Without CALL_PHONE it only requests the permission, and dialling resumes from
     * onRequestPermissionsResult if the permission is granted. Otherwise it opens the dialer for
     * the first contact and closes this screen; a phone of " 555 0100 " gives "tel:555 0100". A
     * null phone or an empty list does nothing, and exceptions are printed and swallowed.
     */
    private void dialNumber() {


        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            } else {
                if (contactArrayList.size() > 0) {
                    String strPhone = contactArrayList.get(0).getPhone();
                    if (strPhone != null) {
                        Log.e(TAG, strPhone);
                        String dialString = "tel:" + strPhone.trim();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(dialString));
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so the first result alone decides whether to dial; the
        // super call runs in every case.
        if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialNumber();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
