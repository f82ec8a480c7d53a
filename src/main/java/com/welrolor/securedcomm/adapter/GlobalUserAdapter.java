/*
 * Lists users found through a global search and shows one action per user based on their
 * connection request status. Each row shows the user's avatar, name, agency and email. Depending
 * on the status it shows accept and reject buttons, a message icon, an add icon, or none of these.
 * Button and row taps go to the ContactSelected callback together with the contact bound to that
 * row.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.interfacemodel.ContactSelected;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class GlobalUserAdapter extends RecyclerView.Adapter<GlobalUserAdapter.MyViewHolder> {
    List<Contact> userList;

    Context context;

    ContactSelected contactSelected;

    /**
     * No context is passed in here; it is picked up from the parent view when the first holder is
     * created.
     */
    public GlobalUserAdapter(List<Contact> distributionUserModels, ContactSelected contactSelected) {
        userList = distributionUserModels;
        this.contactSelected = contactSelected;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_global_connect, parent, false);
        // RecyclerView always creates a holder before binding it, so context is set before
        // onBindViewHolder passes it to Utils.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Contact contact = userList.get(position);
        // The contact is bound first, so the click targets report this row's contact even when the
        // holder is recycled.
        holder.bind(contact);
        Utils.showCircularImage(context, Utils.getImgUrl(contact), holder.userImage);
        holder.userName.setText(contact.getName());
        holder.subTitle.setText(contact.getAgencyName());
        holder.tv_email_address.setText(contact.getEmailId());

        // A status of 0 shows the accept and reject buttons. 2 hides both controls. 1 shows the
        // message icon. -1 shows the add-favorite icon. Each case sets both views, because a
        // recycled row may still show the previous row's controls.
        switch (contact.getRequestStatus()) {
            case 0:
                holder.addImage.setVisibility(View.GONE);
                holder.btnLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.addImage.setVisibility(View.GONE);
                holder.btnLayout.setVisibility(View.GONE);
                break;
            case 1:
                holder.addImage.setVisibility(View.VISIBLE);
                holder.addImage.setImageResource(R.drawable.favorites_popup_ic_mess);

                holder.btnLayout.setVisibility(View.GONE);

                break;


            case -1:
                holder.addImage.setVisibility(View.VISIBLE);
                holder.addImage.setImageResource(R.drawable.ic_add_favorite);
                holder.btnLayout.setVisibility(View.GONE);
                break;
            // Any other status, for example 3, hides both the add image and the buttons.
            default:
                holder.addImage.setVisibility(View.GONE);
                holder.btnLayout.setVisibility(View.GONE);


        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userImage, addImage;
        TextView userName, subTitle, tv_email_address;
        Button btn_Accept, btn_Reject;
        LinearLayout btnLayout;
        RelativeLayout globalConnectRow;
        Contact contactModel;

        public MyViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.iconImage);
            userName = itemView.findViewById(R.id.textTitle);
            subTitle = itemView.findViewById(R.id.textSubTitle);
            tv_email_address = itemView.findViewById(R.id.tv_email_address);
            addImage = itemView.findViewById(R.id.imgAdd);
            btnLayout = itemView.findViewById(R.id.btn_layout);
            btn_Accept = itemView.findViewById(R.id.btn_accept);
            btn_Reject = itemView.findViewById(R.id.btn_reject);
            globalConnectRow = itemView.findViewById(R.id.globalConnectRow);



        }

        /**
         * The listeners are set again on each bind, with this holder as the target. Replacing
         * contactModel is what makes a recycled holder report the new contact.
         */
        public void bind(Contact contactModel) {
            this.contactModel = contactModel;
            btn_Accept.setOnClickListener(this);
            btn_Reject.setOnClickListener(this);
            globalConnectRow.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The clicked view's id picks the callback: accept, reject, or a tap on the whole row.
            // The id always refers to one of the three views registered in bind.
            switch (v.getId()) {
                case R.id.btn_accept:
                    contactSelected.onAcceptClick(contactModel);
                    break;
                case R.id.btn_reject:
                    contactSelected.onRejectClick(contactModel);
                    break;

                case R.id.globalConnectRow:
                    contactSelected.onRowClick(contactModel);

            }


        }
    }


}
