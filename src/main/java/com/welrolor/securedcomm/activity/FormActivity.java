/*
 * Shows the static form layout only; it adds no listeners, loading or state of its own.
 */
package com.welrolor.securedcomm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolor.securedcomm.R;

public class FormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);

    }
}
