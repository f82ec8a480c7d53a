/*
 * Shows secured contacts in a grid, one inflated cell per contact, reusing cells through a holder
 * kept in the view's tag. Each getView call fills the avatar, name, email, phone and status icons
 * from the contact at that position, then attaches new click, long-click and favourite-icon
 * listeners bound to that position. A tap opens a personal chat in MessageActivity, unless the
 * request is pending or the contact is blocked, in which case a toast is shown instead. Long-press
 * and favourite taps are passed to the ShowSecuredGridContactDialog callback, which may be null.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.MessageActivity;
import com.welrolor.securedcomm.interfacemodel.ShowSecuredGridContactDialog;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class SecuredContactsGridAdapter extends BaseAdapter  {

    /**
     * The caller's contact list is held by reference, and every position lookup in getView and the
     * listeners reads from it.
     */
    List<Contact> favouritesModels;
    Activity context;
    LayoutInflater inflater;
    public ShowSecuredGridContactDialog showSecuredContactGridDialog;

    public SecuredContactsGridAdapter(Activity context, List<Contact> favouritesModels, ShowSecuredGridContactDialog showSecuredContactGridDialog) {
        this.context = context;
        this.favouritesModels = favouritesModels;
        this.showSecuredContactGridDialog = showSecuredContactGridDialog;
        // The inflater is taken from the activity's system service once, so getView does not look
        // it up for each cell.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return favouritesModels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        MyViewHolder holder;
        // A null view means there is no recycled cell, so the layout is inflated and its holder
        // stored in the tag; otherwise the tag gives back the holder made when that cell was first
        // inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_row_favourite_secured_contact, viewGroup, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        Utils.showCircularImage(context, Utils.getImgUrl(favouritesModels.get(position)), holder.imageView);

        holder.textView.setText(favouritesModels.get(position).getName());
        holder.tvEmail.setText(favouritesModels.get(position).getEmailIdValue());
        holder.tvNumber.setText(favouritesModels.get(position).getPhoneValue());
        // Request status 2 is the pending case: it replaces the normal status indicator with the
        // pending drawable, and the click handler below uses the same test to refuse opening a
        // chat.
        if (favouritesModels.get(position).getRequestStatus() == 2) {
            holder.statusView.setBackgroundResource(R.drawable.ic_pending);
        } else {
            Utils.setSecuredContactsStatus(context, holder.statusView, favouritesModels.get(position).getStatus());
        }
        // Listeners are set again on every call so a recycled cell reacts for its current position
        // and not for the contact it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contact contact = favouritesModels.get(position);
                if (contact.getRequestStatus() == 2) {
                    AlertUtils.showToast(context, context.getString(R.string.request_is_pending));
                    return;
                }
                // Only the exact string "Y" counts as blocked; any other value opens the chat with
                // CHAT_TYPE "CHAT_PERSONAL" and the contact as parcelable EXTRA_USER_DATA.
                if (!contact.getIsBlocked().equals("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("CHAT_TYPE", "CHAT_PERSONAL");
                    bundle.putParcelable("EXTRA_USER_DATA", favouritesModels.get(position));
                    context.startActivity(MessageActivity.getStartIntent(context, bundle));
                } else {
                    AlertUtils.showToast(context, context.getString(R.string.alert_unblock_the_user));
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (showSecuredContactGridDialog != null) {
                    showSecuredContactGridDialog.showSecuredGridDialog(favouritesModels.get(position));
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        setFavIcon(holder.favIcon, position);
        setBlockIcon(holder.blockView, favouritesModels.get(position));
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (showSecuredContactGridDialog != null) {
                    showSecuredContactGridDialog.onFavIconClick(favouritesModels.get(position));
                }
            }
        });

        return view;
    }

    /**
     * The block marker is shown only when getIsBlocked() equals "Y", and hidden with GONE
     * otherwise, so it takes no space.
     */
    public void setBlockIcon(View imageView, Contact contact) {
        if (!contact.getIsBlocked().equals("Y")) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only favourite values 0 and 1 set a background; any other value leaves whatever drawable the
     * recycled cell already had.
     */
    public void setFavIcon(View imageView, int position) {
        switch (favouritesModels.get(position).getIsFavourite()) {
            case 0:
                imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_unselect_favorites_popup));
                break;
            case 1:
                imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_select_favorites_popup));
                break;
        }
    }

    /**
     * Holds the cell's child views, looked up once at inflation so getView avoids repeated
     * findViewById calls.
     */
    public class MyViewHolder {
        TextView textView, tvEmail, tvNumber;
        ImageView imageView;
        View favIcon;
        View statusView;
        View blockView;

        public MyViewHolder(View mView) {
            imageView = mView.findViewById(R.id.iconImage);
            textView = mView.findViewById(R.id.text_title);
            tvEmail = mView.findViewById(R.id.tv_email);
            tvNumber = mView.findViewById(R.id.tv_number);
            favIcon = mView.findViewById(R.id.view_fav_status);
            statusView = mView.findViewById(R.id.view_status);
            blockView = mView.findViewById(R.id.view_block_status);
        }
    }

}
