/*
 * Shows the contacts picked for sharing as a horizontal strip, each with a name and a cancel icon.
 * Names are looked up through SecureActivityManager by account id. A tap on the cancel icon passes
 * the row's position and contact to ContactsToShareListener, which is left to remove the contact
 * from the list.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.interfacemodel.ContactsToShareListener;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.MyTextView;

import java.util.List;

public class HorizontalContactsAdapter extends RecyclerView.Adapter<HorizontalContactsAdapter.MyViewHolder> {

    List<Contact> contacts;

    Activity context;
    ContactsToShareListener listener;

    public HorizontalContactsAdapter(Activity context, List<Contact> contacts, ContactsToShareListener listener) {
        this.contacts = contacts;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_contacts_share, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


        Contact contact = contacts.get(position);

        // The label comes from SecureActivityManager.getContactName for the contact's account id,
        // not from the Contact's own name.
        holder.name.setText(SecureActivityManager.getContactName(contact.getPkAccount()));

        holder.onBind(contact);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivCancel;
        private MyTextView name;
        Contact contact;
        int position;


        public MyViewHolder(View itemView) {
            super(itemView);

            ivCancel = itemView.findViewById(R.id.iv_cancel);
            name = itemView.findViewById(R.id.tv_name);
            // Only the cancel icon listens for clicks; tapping the rest of the row does nothing.
            ivCancel.setOnClickListener(this);

        }

        public void onBind(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
                    // being removed or laid out again. The listener gets that value as it is,
                    // together with the bound contact.
                    listener.onCancelContact(getAdapterPosition(), contact);
                    break;
            }

        }
    }

}
