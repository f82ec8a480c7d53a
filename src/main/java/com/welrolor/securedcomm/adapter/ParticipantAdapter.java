/*
 * Lists the members of a group in a RecyclerView, showing each contact's round photo, name and
 * status indicator. It labels as admin every row whose account key matches the key given at
 * construction. The context used for images and status is taken from the parent view when a row is
 * created. showAdmin offers a separate test that compares the contact's own admin key string with
 * the account key kept in UserPreference.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.MyViewHolder> {
    Context context;
    List<Contact> userList;
    /**
     * Account key of the group admin. The admin label is shown for every row carrying this key, so
     * two rows with the same key would both be labelled.
     */
    int adminPkAccount;

    public ParticipantAdapter(List<Contact> userList, int adminPkAccount) {
        this.userList = userList;
        this.adminPkAccount= adminPkAccount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.participant_row, parent, false);
        // Stored for onBindViewHolder and showAdmin, which both need a context and run only after
        // a row exists.
        context=parent.getContext();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Contact contact = userList.get(position);
        Utils.showCircularImage(context,Utils.getImgUrl(contact), holder.userImage);
        holder.userName.setText(contact.getName());
        // Status is read from the contact at this position and drawn into the indicator view by
        // Utils.
        Utils.setSecuredContactsStatus(context,holder.viewStatus,userList.get(position).getStatus());
        // check pkAccount and show admin
          holder.textGroupAdmin.setVisibility(userList.get(position).getPkAccount()==adminPkAccount ?View.VISIBLE:View.GONE);
    }

    /**
     * Shows the admin label only when the contact has a non-empty admin key equal to
     * UserPreference's account key as a string. A null or empty key hides the label. Unlike
     * onBindViewHolder, this test does not use adminPkAccount.
     */
    public void showAdmin(MyViewHolder holder, Contact contact) {
        Syso.print(" contact.getAdminPkAccount()>>>>> " + contact.getAdminPkAccount());
        if(!TextUtils.isEmpty(contact.getAdminPkAccount()) && contact.getAdminPkAccount().equals(UserPreference.getInstance(context).getPkAccountString())){
            holder.textGroupAdmin.setVisibility(View.VISIBLE);
        }else {
            holder.textGroupAdmin.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder  {
        ImageView userImage;
        TextView userName,textGroupAdmin;
        LinearLayout userRow;
        View viewStatus;


        public MyViewHolder(final View view) {
            super(view);
            userImage = view.findViewById(R.id.iconImage);
            userName = view.findViewById(R.id.textTitle);
            textGroupAdmin = view.findViewById(R.id.textGroupAdmin);
            viewStatus = view.findViewById(R.id.view_status);
            userRow = view.findViewById(R.id.linear_unsecured_first_child);

        }

    }
}
