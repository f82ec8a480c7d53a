/*
 * Lists contacts in a RecyclerView, where each row shows a circular photo, a name, an option image
 * and an invite button. Clicks on the option image and on the invite button go to the listener
 * given at construction, together with the Contact bound to that row. The Context used to load
 * images is captured in onCreateViewHolder, so rows can only be bound after a holder has been
 * created.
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
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class UnsecuredContactsListAdapter extends RecyclerView.Adapter<UnsecuredContactsListAdapter.MyViewHolder> {

    List<Contact> contactList;
    OnUnSecuredItemClickListener listener;
    Context context;

    /**
     * Callbacks for row actions. Both receive the row's Contact, and the option-image callback
     * also receives the tapped view.
     */
    public interface OnUnSecuredItemClickListener{
        void onOptionImageClick(Contact item, View view);
        void onInviteFromList(Contact item);
    }
    /**
     * No Context is taken here. It is filled in from the parent when the first row is created.
     */
    public UnsecuredContactsListAdapter(List<Contact> contactList,OnUnSecuredItemClickListener listener) {
        this.contactList = contactList;
        this.listener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_row_favourite_unsecured_contact, parent, false);
        // Stored for Utils.showCircularImage in onBindViewHolder, which has no other access to a
        // Context.
        context = parent.getContext();

        return new MyViewHolder(itemView);
    }

    View lastView=null;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Contact mChannel = contactList.get(position);
        // Binding stores the contact in the holder before the visible fields are filled, so a tap
        // always reports the contact now shown in that row.
        holder.bind (mChannel, listener);
        Utils.showCircularImage(context, mChannel.getImageURL(), holder.imageView);
        holder.textView.setText(mChannel.getName());
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        Contact item;
        ImageView imageView;
        TextView textView;
        ImageView popUpOptionImage;
        Button inviteButton;
        public MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.iconImage);
            textView = view.findViewById(R.id.textTitle);
            popUpOptionImage = view.findViewById(R.id.img_secured_list_menu);
            inviteButton = view.findViewById(R.id.btn_invite);

        }


        /**
         * Keeps the given Contact for the click handler and registers this holder as the click
         * listener on both controls. Because it runs on every bind, a recycled holder switches to
         * the new row's contact.
         */
        public void bind (final Contact item, final OnUnSecuredItemClickListener listener)
        {
            ViewGroup layout = (ViewGroup) itemView;
            layout.getChildAt(0);

            this.item=item;
            popUpOptionImage.setOnClickListener(this);
            inviteButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The invite button goes to onInviteFromList. Any other registered view, which here is
            // the option image, goes to onOptionImageClick along with the view that was tapped.
            if (v.getId() == R.id.btn_invite) listener.onInviteFromList(item); else listener.onOptionImageClick(item, v);

        }

        @Override
        public boolean onLongClick(View v) {

            return true;
        }
    }
}
