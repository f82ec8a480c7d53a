package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;

/**
 * Asks whether to call the contact by audio or video. A tap goes straight to the listener, which
 * tells ll_audio_call and ll_video_call apart by view id and closes the dialog itself.
 */
public class CallDialog extends Dialog {

    private View.OnClickListener listener;
    private Contact contact;

    public CallDialog(@NonNull Context context, View.OnClickListener listener, Contact contact) {
        super(context);
        this.listener = listener;
        this.contact = contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call);

        ((TextView) findViewById(R.id.tv_call_name)).setText(contact.getName());
        findViewById(R.id.ll_audio_call).setOnClickListener(listener);
        findViewById(R.id.ll_video_call).setOnClickListener(listener);
    }
}
