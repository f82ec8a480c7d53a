/*
 * Action dialog for an unsecured contact that offers message, call and invite actions, each passed
 * to an UnSecuredDialogGrid callback. It shows the contact picture as a circle, and it closes only
 * through one of its buttons.
 */
package com.welrolor.securedcomm.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.fragment.FavouritesUnsecuredFragment;
import com.welrolor.securedcomm.interfacemodel.UnSecuredDialogGrid;

public class DialogUnSecuredGridContact extends Dialog
        implements android.view.View.OnClickListener {

    public Activity activity;
    String userImageIcon;
    private UnSecuredDialogGrid unSecuredDialogGrid;

    /**
     * The fragment is stored as an UnSecuredDialogGrid, so any FavouritesUnsecuredFragment passed
     * here serves as the callback.
     */
    public DialogUnSecuredGridContact(Activity activity, FavouritesUnsecuredFragment
            unSecuredDialogGrid, String userImageIcon) {
        super(activity);
        this.activity = activity;
        this.unSecuredDialogGrid = unSecuredDialogGrid;
        this.userImageIcon = userImageIcon;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unsecured_grid_selected);
        // A back press or a touch outside does not dismiss the dialog, so only the click handlers
        // close it.
        setCancelable(false);

        LinearLayout liUnSecuredMess = (LinearLayout) findViewById(R.id
                .linear_unsecued_message);
        LinearLayout liUnSecuredCall = (LinearLayout) findViewById(R.id
                .linear_unsecured_call);
        TextView txtDiaCancel = (TextView) findViewById(R.id.dialog_unsecured_cancel);
        ImageView cnt_icon = (ImageView) findViewById(R.id.img_pic);
        MyButton btnInvite = (MyButton) findViewById(R.id.btn_dialog_invite);

        Utils.showCircularImage(activity, userImageIcon, cnt_icon);

        liUnSecuredMess.setOnClickListener(this);
        liUnSecuredCall.setOnClickListener(this);
        txtDiaCancel.setOnClickListener(this);
        btnInvite.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each callback is skipped when none was given, and every click, cancel included,
        // dismisses the dialog afterwards.
        switch (v.getId()) {
            case R.id.linear_unsecued_message:
                if (unSecuredDialogGrid != null)
                    unSecuredDialogGrid.onUnsecuredMessageSelected();
                break;
            case R.id.linear_unsecured_call:
                if (unSecuredDialogGrid != null)
                    unSecuredDialogGrid.onUnsecuredCallSelected();
                break;
            case R.id.dialog_unsecured_cancel:
                break;
            case R.id.btn_dialog_invite:
                if (unSecuredDialogGrid != null)
                    unSecuredDialogGrid.onUnsecuredInviteSelected();
                break;
            default:
                break;
        }
        dismiss();
    }

}
