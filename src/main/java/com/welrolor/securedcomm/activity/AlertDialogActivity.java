/*
 * Activity whose only code passes the two-argument onCreate, along with its persistent state
 * bundle, up to AppCompatActivity; it sets no layout.
 */
package com.welrolor.securedcomm.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

public class AlertDialogActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
