/*
 * Lists contacts or groups for sharing, mixing header rows with selectable entry rows by each
 * item's forwardHeader value. Selection is not stored in the adapter: rows read and toggle it
 * through SecureActivityManager, keyed by each item's pkAccount, using the group calls when
 * isGroup is true and the contact calls otherwise. A tap on an entry row or its checkbox flips
 * that item's state, then notifyDataSetChanged rebinds every row so checkboxes and pink/white
 * backgrounds match the new state. Header rows only show their title and ignore taps.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.interfacemodel.ShareContactListener;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {

    /**
     * Chooses which SecureActivityManager selection calls are used for every row, group or
     * contact.
     */
    boolean isGroup;
    List<Contact> listContacts;
    Activity context;
    ShareContactListener listener;

    public ShareAdapter(Activity context, List<Contact> listContacts, ShareContactListener listener, boolean isGroup) {
        this.listContacts = listContacts;
        this.context = context;
        this.listener = listener;
        this.isGroup = isGroup;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // View type 0 is an entry row; any other type inflates the header layout, as set by
        // getItemViewType.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_share, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward_header, parent, false);
        }

        return new MyViewHolder(itemView);

    }

    public int getItemViewType(int position) {
        // A forwardHeader of 0 marks a normal entry; any non-zero value is treated as a header.
        if (listContacts.get(position).getForwardHeader() == 0)
            return 0;
        else return 1;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Contact contact = listContacts.get(position);
        if (getItemViewType(position) == 0) {

            // With no image URL, the drawable placeholder is loaded directly with a circle
            // transform; otherwise the URL is loaded with the same placeholder chosen by
            // getIsGroup() as fallback.
            if (TextUtils.isEmpty(contact.getImageURL())) {
                Picasso.get().load(!contact.getIsGroup() ? R.drawable.profile : R.drawable.group_profile_icon).transform(new CircleTransform()).into(holder.iconImage);
            } else {
                Utils.showCircularImage(context, contact.getImageURL(), holder.iconImage, !contact.getIsGroup() ? R.drawable.profile : R.drawable.group_profile_icon);
            }

            holder.title.setText(contact.getName());
            holder.position = position;

            // Checkbox and background are set on every bind, both ways, so recycled rows show the
            // selection state of their current item.
            if (isGroup) {
                if (SecureActivityManager.isGroupSelected(contact.getPkAccount())) {
                    holder.checkBox.setChecked(true);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                } else {
                    holder.checkBox.setChecked(false);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                if (SecureActivityManager.isContactSelected(contact.getPkAccount())) {
                    holder.checkBox.setChecked(true);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                } else {
                    holder.checkBox.setChecked(false);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
            holder.onBind(contact);
        } else {
            // Header rows still get their contact bound so onClick can see the header flag and
            // ignore the tap.
            holder.onBind(contact);
            holder.forwardHeader.setText(contact.getHeaderTitle());
        }

    }

    @Override
    public int getItemCount() {
        return listContacts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconImage;
        TextView title;
        TextView forwardHeader;
        View status;
        AppCompatCheckBox checkBox;
        Contact contact;
        int position;

        public MyViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.leftImageView);
            title = view.findViewById(R.id.title);
            status = view.findViewById(R.id.view_status);
            forwardHeader = view.findViewById(R.id.tv_forward_header);
            checkBox = view.findViewById(R.id.checkbox);

            view.setOnClickListener(this);

            // The checkbox is looked up in whichever layout was inflated, and the guard covers a
            // layout that has no view with that id, where findViewById returns null.
            if (checkBox != null) {
                checkBox.setOnClickListener(this);
            }
        }

        public void onBind(final Contact item) {
            contact = item;
        }

        @Override
        public void onClick(View view) {
            // Taps on header rows do nothing.
            if (contact.getForwardHeader() != 0) {
                return;
            }
            Syso.print("GPK");

            if (isGroup) {
                Syso.print("GPK1");
                Syso.print("GPK" + contact.getPkAccount());
                if (SecureActivityManager.isGroupSelected(contact.getPkAccount())) {
                    Syso.print("GPK" + contact.getPkAccount());
                    SecureActivityManager.setGroupsSelectedStatus(contact.getPkAccount(), false);
                } else {
                    Syso.print("GPK2" + contact.getPkAccount());
                    SecureActivityManager.setGroupsSelectedStatus(contact.getPkAccount(), true);
                }
            } else {
                Syso.print("GPK" + contact.getPkAccount());
                if (SecureActivityManager.isContactSelected(contact.getPkAccount())) {
                    Syso.print("GPK" + contact.getPkAccount());
                    SecureActivityManager.setContactSelectedStatus(contact.getPkAccount(), false);
                } else {
                    Syso.print("GPK" + contact.getPkAccount());
                    SecureActivityManager.setContactSelectedStatus(contact.getPkAccount(), true);
                }
            }
            // The whole list is rebound, not only this row, so every row's checkbox and background
            // are refreshed from SecureActivityManager after the toggle.
            notifyDataSetChanged();

        }
    }

}
