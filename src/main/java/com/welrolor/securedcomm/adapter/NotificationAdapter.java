/*
 * Shows pending connection requests in a RecyclerView. Each row has the sender's round photo, a
 * "wants to connect with you" line, the agency name, and accept and reject buttons.
 * onCreateViewHolder builds the rows and onBindViewHolder fills them, calling the holder's bind so
 * that button taps know which contact they belong to. Taps on either button go through the holder
 * to the NotificationListener given at construction.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.interfacemodel.NotificationListener;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder>{
    private List<Contact> userList;
    private NotificationListener notificationListener;
    private Context context;

    public NotificationAdapter(List<Contact> userList, NotificationListener notificationListener) {
        this.userList = userList;
        this.notificationListener = notificationListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        // The context is captured here, not in the constructor, so onBindViewHolder relies on a
        // holder having been created first, which RecyclerView does before any bind.
        context=parent.getContext();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Contact contact = userList.get(position);
        holder.bind(contact);
        Utils.showCircularImage(context, Utils.getImgUrl(contact), holder.userImage);
        // The prompt text is built by appending a fixed phrase to the contact's name, so a contact
        // named Sam reads "Sam wants to connect with you".
        holder.userName.setText(contact.getName()+" wants to connect with you");
        holder.subTitle.setText(contact.getAgencyName());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userImage;
        TextView userName,subTitle;
        Button btn_Accept,btn_Reject;
        Contact contactModel;

        public MyViewHolder(final View view) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.iconImage);
            userName = (TextView) view.findViewById(R.id.textTitle);
            subTitle =  view.findViewById(R.id.textSubTitle);
            btn_Accept =  view.findViewById(R.id.btn_accept);
            btn_Reject =  view.findViewById(R.id.btn_reject);

        }

        public void bind(Contact contactModel) {
            // Stores the contact so that onClick reports whichever contact this recycled holder
            // currently shows. The holder itself is set again as the listener for both buttons on
            // every bind.
            this.contactModel=contactModel;
            btn_Accept.setOnClickListener(this);
            btn_Reject.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            // Any other view id is ignored, so only the two buttons produce a listener callback.
            switch (viewId) {
                case R.id.btn_accept:
                    notificationListener.onAcceptClick(contactModel);
                    break;
                case R.id.btn_reject:
                    notificationListener.onRejectClick(contactModel);
                    break;

            }
        }
    }
}
