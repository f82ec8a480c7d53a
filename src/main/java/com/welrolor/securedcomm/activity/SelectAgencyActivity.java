/*
 * Shows the agency selection layout and has no further behaviour of its own.
 */
package com.welrolor.securedcomm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolor.securedcomm.R;

public class SelectAgencyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_agency);
    }
}
