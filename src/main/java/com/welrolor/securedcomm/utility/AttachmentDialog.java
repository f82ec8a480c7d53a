package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.welrolor.securedcomm.R;

/**
 * Chat attachment menu: camera, gallery, video, files and audio. A tap goes straight to the
 * listener, which tells the entries apart by view id and closes the dialog itself.
 */
public class AttachmentDialog extends Dialog {

    private View.OnClickListener listener;

    public AttachmentDialog(@NonNull Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_attachment);

        findViewById(R.id.tv_dialog_camera).setOnClickListener(listener);
        findViewById(R.id.tv_dialog_gallery).setOnClickListener(listener);
        findViewById(R.id.tv_dialog_video).setOnClickListener(listener);
        findViewById(R.id.tv_dialog_files).setOnClickListener(listener);
        findViewById(R.id.tv_dialog_audio).setOnClickListener(listener);
    }
}
