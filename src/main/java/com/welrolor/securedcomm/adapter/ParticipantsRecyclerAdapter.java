/*
 * Shows contacts as selectable rows, each with a round photo, name and checkbox, and keeps the
 * selection in each Contact's checked flag. Binding copies that flag onto the checkbox and
 * disables the checkbox for contacts whose isSelected value is 1. A tap flips the flag in the list
 * and reports the account key and new state to the optional OnItemSelected listener.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class ParticipantsRecyclerAdapter extends RecyclerView.Adapter<ParticipantsRecyclerAdapter.ParticipantViewHolder> {

    private Context mContext;
    private ArrayList<Contact> contactList;
    private OnItemSelected listener;



    public ParticipantsRecyclerAdapter(Context mContext, ArrayList<Contact> contactList, OnItemSelected listener) {
        this.mContext = mContext;
        this.contactList = contactList;
        this.listener = listener;


    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(mContext).inflate(R.layout.row_participant,parent,false);
        return new ParticipantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {

        Contact contact =contactList.get(position);

        Utils.showCircularImage(mContext,Utils.getImgUrl(contact), holder.ivUserProfile);
        holder.tvUserName.setText(contact.getName());
        // The checkbox is reset from the model on every bind, because a recycled checkbox still
        // holds the previous row's state.
        holder.checkBox.setChecked(contact.isChecked());

        // A disabled checkbox receives no clicks, so a contact whose isSelected value is 1 keeps
        // its checked flag unchanged.
        if(contact.getIsSelected()==1){
            holder.checkBox.setEnabled(false);
        }else{
            holder.checkBox.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder
    {

        TextView tvUserName;
        ImageView ivUserProfile;
        CheckBox checkBox;

        public ParticipantViewHolder( View view)
        {
            super(view);

            tvUserName = (TextView)view.findViewById(R.id.tv_user_name);
            ivUserProfile = (ImageView)view.findViewById(R.id.iv_user_profile);
            checkBox = (CheckBox)view.findViewById(R.id.checkbox_user);

            // The click listener is attached once per holder and looks up the row with
            // getAdapterPosition at click time. This way it acts on whatever contact the recycled
            // holder now shows.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hidKeyBoard(mContext);

                  // The new state is the inverse of the model flag, not a value read from the
                  // checkbox. For example, a contact whose flag is false becomes true and is
                  // reported as its pkAccount with true.
                  boolean isCheck = !contactList.get(getAdapterPosition()).isChecked();
                  contactList.get(getAdapterPosition()).setChecked(isCheck);
                  // The listener is optional; when it is null, only the model flag changes.
                  if(listener!=null)
                      listener.onItemSelected(contactList.get(getAdapterPosition()).getPkAccount(),isCheck);

                }
            });
        }
    }

    /**
     * Callback that receives the account key of a tapped contact and whether that contact is now
     * checked.
     */
    public interface OnItemSelected
    {

        void onItemSelected(int pkAccount, boolean isCheck);
    }
}
