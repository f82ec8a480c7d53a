/*
 * Lists contacts with a photo and a name, and lets a tap toggle each one's blocked flag between
 * "Y" and "N". Rows marked "Y" get a gray background and all others get white. The click handler
 * changes the contact object inside the list passed to the constructor, so the caller's list
 * carries the new flags. It also repaints the row, shows a toast and refreshes the whole list.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class ContactBlockAdapter extends RecyclerView.Adapter<ContactBlockAdapter.MyViewHolder> {


    private ArrayList<Contact> contactArrayList;
    /**
     * Set from the parent in onCreateViewHolder. onBindViewHolder and the click handler both read
     * it, so it is only filled once the first holder has been created.
     */
    private Context mContext;
    public ContactBlockAdapter(ArrayList<Contact> contactArrayList) {
        this.contactArrayList = contactArrayList;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_item_layout, parent, false);
         mContext = parent.getContext();
       return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if(holder != null){
            // Only the exact string "Y" counts as blocked; "N" or any other value paints the row
            // white.
            if(contactArrayList.get(position).getIsBlocked().equals("Y")){
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
            }else{
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
          holder.tvName.setText(contactArrayList.get(position).getName());
            // Unlike the other adapters, the photo comes straight from the contact's image URL
            // rather than through Utils.getImgUrl.
            Utils.showCircularImage(mContext, contactArrayList.get(position).getImageURL(), holder.ivProfile);
        }

    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivProfile;
        private TextView tvName;
        public MyViewHolder(View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.iv_profile);
            tvName = itemView.findViewById(R.id.tv_profile_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a contact marked "Y" becomes "N" and its row turns white, while one
                    // marked "N" becomes "Y" and turns gray.
                    if(contactArrayList.get(getAdapterPosition()).getIsBlocked().equals("Y")){
                        itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        contactArrayList.get(getAdapterPosition()).setIsBlocked("N");
                        Toast.makeText(mContext,"Unblocked Successfully!", Toast.LENGTH_SHORT).show();
                    }else{
                        itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                        contactArrayList.get(getAdapterPosition()).setIsBlocked("Y");
                        Toast.makeText(mContext,"Blocked Successfully!", Toast.LENGTH_SHORT).show();

                    }
                    // Rebinding after the flag change makes every background come from the stored
                    // flag again, which matches the colour painted directly above.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
