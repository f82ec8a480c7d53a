/*
 * Shows a two-button confirmation dialog with a caller-supplied title, message and button labels,
 * and reports the pressed button to an AlertDialogListener. onCreate sets the layout, finds the
 * views, attaches click handling and fills in the text, in that order, because the last two steps
 * use the views found first.
 */
package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.interfacemodel.AlertDialogListener;

public class DialogCopy extends Dialog implements View.OnClickListener {

    private String title = "";
    private String message = "";
    private String positiveMessage = "";
    private String negativeMessage = "";
    private AlertDialogListener listener;
    private Context context;
    private TextView tvTitle, tvMessage, tvCancel, tvOk;

    /**
     * title, message and both labels must be non-null, since setData calls isEmpty on each; pass
     * an empty string to get the default text.
     */
    public DialogCopy(@NonNull Context context, String title, String message, String positiveMessage, String negativeMessage, AlertDialogListener listener) {
        super(context, R.style.MyDialogTheme);
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.positiveMessage = positiveMessage;
        this.negativeMessage = negativeMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_copy);
        initView();
        setListener();
        setData();

    }

    private void setData() {
        // An empty title or button label falls back to the alert, cancel or OK string resource.
        tvTitle.setText(title.isEmpty() ? context.getResources().getString(R.string.alert) : title);
        tvCancel.setText(negativeMessage.isEmpty() ? context.getResources().getString(R.string.cancel) : negativeMessage);
        tvOk.setText(positiveMessage.isEmpty() ? context.getResources().getString(R.string.tv_ok) : positiveMessage);
        tvMessage.setText(message.isEmpty() ? "" : message);
    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
    }

    /**
     * Calls the listener for the pressed button and then dismisses on any click; listener must be
     * non-null.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_cancel:
                listener.onNegativeResponse();
                break;

            case R.id.tv_ok:
                listener.onPositiveResponse();
                break;

        }
        dismiss();
    }
}
