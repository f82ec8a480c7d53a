/*
 * Shows the list of forward targets, where each Contact is either a tappable contact row or a
 * section header, decided by its forwardHeader value. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and stores the
 * contact in the holder. A tap on a contact row goes back to the host activity through
 * OnItemClickListener; taps on header rows are dropped.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.welrolor.securedcomm.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ForwardAdapter extends RecyclerView.Adapter<ForwardAdapter.MyViewHolder> {
    List<Contact> listRecent;
    Activity context;
    OnItemClickListener listener;
    /**
     * The activity must implement OnItemClickListener, because it is cast to that type here and
     * the cast throws ClassCastException otherwise. The list is held by reference, so the caller's
     * later edits show up after a notify call.
     */
    public ForwardAdapter(Activity context, List<Contact> listRecent) {
        this.listRecent = listRecent;
        this.context = context;
        listener = (OnItemClickListener) context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        // Type 0 gets the contact row layout; any other type gets the header layout. This matches
        // the two values getItemViewType returns.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_recents_new, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_forward_header, parent, false);
        }


        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // A forwardHeader of 0 gives type 0, a contact row. Any other value, for example 1, gives
        // type 1, a header row.
        if (listRecent.get(position).getForwardHeader() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Contact recentsModel, View v);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Contact recentsModel = listRecent.get(position);
        if (getItemViewType(position) == 0) {

            // TextUtils.isEmpty treats null as empty. With no URL, Picasso loads the placeholder
            // drawable itself, the group icon for groups and the profile icon otherwise, cropped
            // to a circle.
            if (!TextUtils.isEmpty(recentsModel.getImageURL())) {
                Utils.showCircularImage(context, recentsModel.getImageURL(), holder.iconImage, recentsModel.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile);
            } else {
                Picasso.get().load(recentsModel.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile).transform(new CircleTransform()).into(holder.iconImage);
            }

            holder.title.setText(recentsModel.getName());
            holder.position = position;
            // Groups have no presence, so the status dot is hidden. For single contacts it is
            // shown and set from getStatus.
            if (recentsModel.getIsGroup()) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                Utils.setSecuredContactsStatus(context, holder.status, recentsModel.getStatus());
            }
            holder.subTitle.setVisibility(View.GONE);
            holder.dateTime.setVisibility(View.GONE);
            // Both branches store the contact, because onClick reads it from the holder to decide
            // whether the tap counts and which contact to report.
            holder.onBind(recentsModel);
        } else {
            holder.onBind(recentsModel);
            holder.forwardHeader.setText(recentsModel.getHeaderTitle());
        }

    }

    @Override
    public int getItemCount() {
        return listRecent.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Contact recentsModel;
        ImageView iconImage;
        TextView title, subTitle, dateTime, forwardHeader,tvUnreadCount;
        int position;
        View status;

        public MyViewHolder(View v) {
            super(v);
            iconImage = v.findViewById(R.id.leftImageView);
            title = v.findViewById(R.id.title);
            subTitle = v.findViewById(R.id.subtitle);
            dateTime = v.findViewById(R.id.datetime);
            status = v.findViewById(R.id.view_status);
            tvUnreadCount = v.findViewById(R.id.tv_unread_count);
            forwardHeader = v.findViewById(R.id.tv_forward_header);
            v.setOnClickListener(this);
        }

        public void onBind(Contact recentsModel) {
            this.recentsModel = recentsModel;
        }

        @Override
        public void onClick(View v) {
            // Header rows still carry the click listener, but only rows with forwardHeader 0 reach
            // the host's onItemClick.
            if (recentsModel.getForwardHeader() == 0) {
                listener.onItemClick(recentsModel, v);
            }


        }
    }
}
