/*
 * Shows contacts as checkable rows for choosing group members. A tap on either the checkbox or the
 * row flips the contact's checked flag and brings the checkbox in line with it. It then hands the
 * whole list to the UserRowListener, so the listener sees every contact's current flag, not only
 * the one tapped. onBindViewHolder calls bind first, which points the holder at the contact now
 * shown and attaches the click handlers.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.interfacemodel.UserRowListener;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class CreatePrivateGroupAdapter extends RecyclerView.Adapter<CreatePrivateGroupAdapter.MyViewHolder> {

    List<Contact> userList;
    /**
     * Taken from the parent in onCreateViewHolder and used when loading images during binding.
     */
    Context context;
    UserRowListener userRowListener;

    public CreatePrivateGroupAdapter(List<Contact> userList, UserRowListener userRowListener) {
        this.userList = userList;
        this.userRowListener = userRowListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        itemView = inflater.inflate(R.layout.users_row, parent, false);
        context = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Contact contact = userList.get(position);
        holder.bind(contact);

        Utils.showCircularImage(context, Utils.getImgUrl(contact), holder.userImage);
        holder.userName.setText(contact.getName());
        // The checkbox is redrawn from the model on every bind, so a reused row never keeps the
        // tick of the contact shown in it before.
        holder.checkBox.setChecked(contact.isChecked());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userImage;
        TextView userName;
        CheckBox checkBox;
        LinearLayout userRow;
        Contact contactModel;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.iconImage);
            userName = itemView.findViewById(R.id.textTitle);
            checkBox = itemView.findViewById(R.id.checkbox);
            userRow = itemView.findViewById(R.id.linear_unsecured_first_child);
        }

        public void bind(Contact contactModel) {
            // Holders are reused across positions, so the model must be replaced on every bind;
            // otherwise clicks would flip the contact shown earlier in this row.
            this.contactModel = contactModel;
            checkBox.setOnClickListener(this);
            userRow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both views lead to the same toggle and callback, and a tap on any other view is
            // ignored.
            switch (v.getId()) {
                case R.id.checkbox:
                    toggleCheckBox(contactModel, checkBox);
                    userRowListener.onUserRowClick(userList);
                    break;
                case R.id.linear_unsecured_first_child:
                    toggleCheckBox(contactModel, checkBox);
                    userRowListener.onUserRowClick(userList);
                    break;
            }
        }

        public void toggleCheckBox(Contact contactModel, CheckBox checkBox) {
            // The checkbox is set from the flag before the flag is flipped, so both end on the
            // same value. With the flag false, a tap on the checkbox leaves it checked and the
            // flag true, whatever state the widget's own toggle left it in.
            this.checkBox.setChecked(!contactModel.isChecked());
            this.contactModel.setChecked(!contactModel.isChecked());
        }
    }
}
