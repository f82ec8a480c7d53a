/*
 * Shows contacts in a grid, where each cell displays a circular photo, name, email and phone
 * number. Views are recycled: a new cell stores its MyViewHolder as the view tag, and later calls
 * reuse that holder instead of searching the layout again. The favourite indicator in the shared
 * cell layout is always hidden here.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class UnsecuredContactsGridAdapter extends BaseAdapter {

    Context context;
    List<Contact> favouritesModels;
    LayoutInflater inflater;

    public UnsecuredContactsGridAdapter(Activity context,List<Contact> favouritesModels){
        this.context=context;
        this.favouritesModels=favouritesModels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The cell count follows the list size, so changes to the caller's list appear after the
        // grid refreshes.
        return favouritesModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, and getItemId always returns 0, so code that needs a cell's contact
        // must index the list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyViewHolder mViewHolder = null;
        // A null convertView means no cell is available to reuse, so the layout is inflated and
        // its holder attached as the tag. Otherwise the tag is assumed to be a MyViewHolder
        // created here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_row_favourite_secured_contact, viewGroup, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // Every field is set on each call, so a reused cell never shows the previous contact's
        // data.
        Utils.showCircularImage(context, favouritesModels.get(position).getImageURL(),mViewHolder.imageView);
        mViewHolder.textView.setText(favouritesModels.get(position).getName());
        mViewHolder.tvEmail.setText(favouritesModels.get(position).getEmailIdValue());
        mViewHolder.tvNumber.setText(favouritesModels.get(position).getPhoneValue());

        return convertView;
    }

    public class MyViewHolder {
        ImageView imageView;
        TextView textView;
        TextView  tvEmail,tvNumber;
        View favIcon;
        public MyViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iconImage);
            textView = (TextView) view.findViewById(R.id.text_title);
            tvEmail = (TextView) view.findViewById(R.id.tv_email);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            favIcon = (View) view.findViewById(R.id.view_fav_status);
            // The favourite marker is hidden once when the holder is created. No later call shows
            // it again.
            favIcon.setVisibility(View.GONE);
        }
    }
}
