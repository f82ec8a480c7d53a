/*
 * Action menu dialog for a secured contact, opened from a contact grid. The constructor copies the
 * contact's image, block state, favourite state and name. onCreate wires every action, sets labels
 * from those values and hides the call options for contacts without a calling role. Most actions
 * go to the SecuredDialogGrid callback, while group calls start AddMemberCallActivity directly;
 * any click dismisses the dialog.
 */
package com.welrolor.securedcomm.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.AddMemberCallActivity;
import com.welrolor.securedcomm.model.Contact;

public class DialogSecuredGridContact extends Dialog implements View.OnClickListener {

    private Activity activity;
    private SecuredDialogGrid securedDialogGrid;
    private String userImageIcon, mBlockStatus;
    private int mFavoriteStatus;
    private String mName;
    private Contact contact;

    /**
     * contact must be non-null, and its block status must be non-null, since it is later compared
     * with equals.
     */
    public DialogSecuredGridContact(Activity activity, SecuredDialogGrid
            securedDialogGrid, Contact contact) {
        super(activity);
        this.activity = activity;
        this.securedDialogGrid = securedDialogGrid;
        userImageIcon = contact.getImageURL();
        mBlockStatus = contact.getIsBlocked();
        mFavoriteStatus = contact.getIsFavourite();
        mName = contact.getName();
        this.contact = contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_secured_grid_selected);
        initUI();
        TextView nameTv = findViewById(R.id.tv_name);
        nameTv.setText(mName);

        TextView blockStatus = findViewById(R.id.tvblockstatus);
        // "Y" means the contact is blocked, so the action offers unblocking instead.
        if (mBlockStatus.equals("Y")) {
            blockStatus.setText(activity.getString(R.string.tv_unblock_user));
        } else {
            blockStatus.setText(activity.getString(R.string.tv_block_user));
        }

        TextView addfavorite = findViewById(R.id.tv_add_favorite);
        ImageView ivFavIcon = findViewById(R.id.iv_fav_grid);
        // A favourite status of 1 means the contact is already a favourite, so the row offers
        // removal and shows the selected icon.
        if (mFavoriteStatus == 1) {
            addfavorite.setText(activity.getString(R.string.tv_remove_favorite));
            ivFavIcon.setImageResource(R.drawable.ic_select_favorites_popup);
        } else {
            addfavorite.setText(activity.getString(R.string.tv_add_favorite));
            ivFavIcon.setImageResource(R.drawable.ic_unselect_favorites_popup);
        }

        // A calling role of 0 hides both the audio and video call rows together with their
        // separators.
        if (contact.getCallingRole() == 0) {
            hideCallOptions();
        }

    }

    private void hideCallOptions() {
        findViewById(R.id.view_audio_call_separator).setVisibility(View.GONE);
        findViewById(R.id.ll_audio_call).setVisibility(View.GONE);
        findViewById(R.id.view_video_call_separator).setVisibility(View.GONE);
        findViewById(R.id.ll_video_call).setVisibility(View.GONE);
    }

    /**
     * Loads the contact picture as a circle and routes every action row, including the cancel
     * text, to onClick.
     */
    private void initUI() {
        Utils.showCircularImage(activity, userImageIcon, (ImageView) findViewById(R.id.img_pic));
        findViewById(R.id.img_pic).setOnClickListener(this);
        findViewById(R.id.linear_dialog_message).setOnClickListener(this);
        findViewById(R.id.linear_dialog_add_favorite).setOnClickListener(this);
        findViewById(R.id.ll_individual_audio_call).setOnClickListener(this);
        findViewById(R.id.ll_group_audio_call).setOnClickListener(this);
        findViewById(R.id.ll_individual_video_call).setOnClickListener(this);
        findViewById(R.id.ll_group_video_call).setOnClickListener(this);
        findViewById(R.id.linear_dialog_blockuser).setOnClickListener(this);
        findViewById(R.id.linear_dialog_delete_contact).setOnClickListener(this);
        findViewById(R.id.txt_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pic:
                securedDialogGrid.onImageSelected();
                break;
            case R.id.linear_dialog_message:
                // A blocked contact cannot be messaged: a toast asks the user to unblock first,
                // and the callback is not called.
                if (mBlockStatus.equals("Y")) {
                    AlertUtils.showToast(activity, activity.getString(R.string.alert_unblock_the_user));
                } else {
                    securedDialogGrid.onMessageSelected();
                }
                break;
            case R.id.linear_dialog_add_favorite:
                securedDialogGrid.onAddFavorite();
                break;
            case R.id.linear_dialog_blockuser:
                securedDialogGrid.onBlockUserSelected();
                break;
            case R.id.linear_dialog_delete_contact:
                securedDialogGrid.onDeleteContact();
                break;
            // Cancel has no action of its own; the dismiss after the switch closes the dialog.
            case R.id.txt_dialog_cancel:
                break;
            // call types: 0 audio, 1 group audio, 2 video, 3 group video
            case R.id.ll_individual_audio_call:
                securedDialogGrid.onAudioVideoCallClick(0);
                break;

            case R.id.ll_group_audio_call:
                // Group calls open the member picker with type 1 (group audio) or 3 (group video)
                // and the current contact, bypassing the callback.
                activity.startActivity(AddMemberCallActivity.getStartIntent(activity, 1, contact));
                break;

            case R.id.ll_individual_video_call:
                securedDialogGrid.onAudioVideoCallClick(2);
                break;

            case R.id.ll_group_video_call:
                activity.startActivity(AddMemberCallActivity.getStartIntent(activity, 3, contact));
                break;
            default:
                break;
        }
        // Runs for every click, including unhandled ids, so each choice closes the dialog.
        dismiss();
    }

    /**
     * Implemented by the dialog's host to carry out the chosen action; onAudioVideoCallClick
     * receives 0 for an audio call or 2 for a video call.
     */
    public interface SecuredDialogGrid {
        void onBlockUserSelected();

        void onAddFavorite();

        void onDeleteContact();

        void onMessageSelected();

        void onImageSelected();

        void onAudioVideoCallClick(int callType);
    }
}
