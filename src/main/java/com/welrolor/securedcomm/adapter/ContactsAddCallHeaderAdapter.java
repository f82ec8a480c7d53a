package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

/**
 * Header strip of AddMemberCallActivity: picture and name of each contact picked for the call.
 * The list is the activity's own, refilled in place before notifyDataSetChanged().
 */
public class ContactsAddCallHeaderAdapter extends RecyclerView.Adapter<ContactsAddCallHeaderAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Contact> contacts;

    public ContactsAddCallHeaderAdapter(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_header, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        Utils.showCircularImage(context, Utils.getImgUrl(contact), holder.ivProfile);
        holder.tvName.setText(contact.getName());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfile;
        TextView tvName;

        MyViewHolder(View view) {
            super(view);
            ivProfile = view.findViewById(R.id.iv_call_header_profile);
            tvName = view.findViewById(R.id.tv_call_header_name);
        }
    }
}
