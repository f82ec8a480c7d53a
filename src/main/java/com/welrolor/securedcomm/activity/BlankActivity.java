/*
 * Screen that shows one message in a TextView; setData fills it with the text last passed to
 * getStartIntent.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welrolor.securedcomm.R;

public class BlankActivity extends BaseActivity {

    private TextView mInvokeMessage;
    /**
     * Static, so getStartIntent stores the text here instead of on the intent. Whatever text the
     * most recent call gave is what any instance shows.
     */
    private static String mInvoketext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
    }

    public static Intent getStartIntent(Context context, String invokeText) {
        Intent intent = new Intent(context, BlankActivity.class);
        mInvoketext = invokeText;
        return intent;
    }

    @Override
    void inItUi() {
        mInvokeMessage = findViewById(R.id.invoke_message);
    }

    @Override
    void setListener() {

    }

    @Override
    void setData() {
        mInvokeMessage.setText(mInvoketext);
    }
}
