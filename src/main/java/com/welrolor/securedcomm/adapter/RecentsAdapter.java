package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Recent conversations. Each row shows the avatar, the name, a preview chosen by media type, the
 * time, a status dot for single contacts and an unread badge. A tap on the row passes the bound
 * contact to the listener.
 */
public class RecentsAdapter extends RecyclerView.Adapter<RecentsAdapter.MyViewHolder> {
    OnItemClickListener listener;
    List<Contact> listRecent;
    Activity context;

    public RecentsAdapter(Activity context, List<Contact> listRecent, OnItemClickListener listener) {
        this.listRecent = listRecent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_recents_new, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any exception during binding is caught and logged, so one bad entry leaves its row
        // partly bound instead of failing the whole list.
        try {
            final Contact recentsModel = listRecent.get(position);
            // A null entry falls to the else branch, throws on getName, and ends in the catch with
            // nothing bound for that row.
            if (recentsModel != null && recentsModel.getIsGroup()) {
                Syso.print("Contact group : " + recentsModel.getName());
            } else {
                Syso.print("Contact group not : " + recentsModel.getName());
            }
            Syso.print("N");
            // With no URL, the placeholder resource is loaded directly. Group rows use the group
            // icon and others the profile icon, and the same placeholder is used while a URL
            // loads.
            if (TextUtils.isEmpty(recentsModel.getImageURL())) {
                Picasso.get().load(recentsModel.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile).transform(new CircleTransform()).into(holder.iconImage);
            } else {
                Utils.showCircularImage(context, recentsModel.getImageURL(), holder.iconImage, recentsModel.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile);
            }
            holder.title.setText(recentsModel.getName());

            // Media type codes: 0 shows the message text, 1 photo, 2 video, 3 audio, 6 file. Any
            // other code sets nothing, so the subtitle keeps the text from the holder's previous
            // row.
            if (recentsModel.getMediaType() == 0)
                holder.subTitle.setText(recentsModel.getMessage());
            else if (recentsModel.getMediaType() == 1) {
                holder.subTitle.setText("Photo");
            } else if (recentsModel.getMediaType() == 3) {
                holder.subTitle.setText("Audio");
            } else if (recentsModel.getMediaType() == 2) {
                holder.subTitle.setText("Video");
            } else if (recentsModel.getMediaType() == 6) {
                holder.subTitle.setText("File");
            }

            // Concatenating with "" turns the timestamp into the String that getDateForMessage
            // takes.
            holder.dateTime.setText(Utils.getDateForMessage(recentsModel.getTimeStamp() + ""));
            holder.position = position;
            // Group rows have no presence dot. Visibility is set in both branches because holders
            // are recycled.
            if (recentsModel.getIsGroup()) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                Utils.setSecuredContactsStatus(context, holder.status, recentsModel.getStatus());
            }
            // The badge shows only for a positive count. Zero or negative hides it.
            if (recentsModel.getUnReadCount() > 0) {
                holder.tvUnreadCount.setVisibility(View.VISIBLE);
                holder.tvUnreadCount.setText("" + recentsModel.getUnReadCount());
            } else {
                holder.tvUnreadCount.setVisibility(View.GONE);
            }

            // A tap on the avatar opens the image dialog instead of the row callback. The listener
            // is replaced on each bind so it captures the current contact.
            holder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ImageShowDialog(context, recentsModel.getImageURL(), false).show();
                }
            });
            // Runs last: if anything above throws, the holder keeps its earlier contact and a row
            // tap reports that one.
            holder.onBind(recentsModel);
        } catch (Exception e) {
            Syso.print("Contact group exception *******" + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return listRecent.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconImage;
        TextView title, subTitle, dateTime;
        Contact recentsModel;
        int position;
        View status;
        private RelativeLayout rlcallCon;

        TextView tvUnreadCount;

        public MyViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.leftImageView);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subtitle);
            dateTime = view.findViewById(R.id.datetime);
            status = view.findViewById(R.id.view_status);
            tvUnreadCount = view.findViewById(R.id.tv_unread_count);
            rlcallCon = (RelativeLayout) view.findViewById(R.id.rl_call_con);

            // The call controls container is hidden for every row.
            rlcallCon.setVisibility(View.GONE);
            view.setOnClickListener(this);



        }

        public void onBind(Contact recentsModel) {
            this.recentsModel = recentsModel;

        }

        @Override
        public void onClick(View v) {
            v.getId();

                // The clicked view is passed along, but its id does not change which callback
                // runs.
                listener.onItemClick(recentsModel, v);

        }
    }

    /**
     * Callbacks receive the bound contact and the view that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Contact model, View view);

        void onAudioGroupCallClicked(Contact model, View view);

        void onVideoGroupCallClicked(Contact model, View view);


    }

}
