package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.MyImageView;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

/**
 * Lists groups using the recents row layout. Clicks go to OnItemClickListener.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.MyViewHolder> {


    private List<Group> groupList;
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Group recentsModel, View v);

        void onMenuClicked(Group recentsModel, View v);
    }

    public GroupsAdapter(List<Group> groupList, OnItemClickListener listener) {
        this.groupList = groupList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_recents_new, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (groupList.size() > 0) {
            Group groupsModel = groupList.get(position);
            Utils.showCircularImage(context, groupsModel.getImageURL(), holder.iconImage, R.drawable.group_profile_icon);

            holder.title.setText(groupsModel.getName());

            holder.dateTime.setText(Utils.getDateForMessage(groupsModel.getTimestamp()));

            // Media type picks the subtitle: 0 is the last message rendered from HTML, 1 photo, 2
            // video, 3 audio, 6 file. Any other type leaves the subtitle unchanged.
            if (groupsModel.getMediaType() == 0) {
                holder.subTitle.setText(Html.fromHtml(groupsModel.getLastMessage()));
            } else if (groupsModel.getMediaType() == 1) {
                holder.subTitle.setText("Photo");
            } else if (groupsModel.getMediaType() == 3) {
                holder.subTitle.setText("Audio");
            } else if (groupsModel.getMediaType() == 2) {
                holder.subTitle.setText("Video");
            } else if (groupsModel.getMediaType() == 6) {
                holder.subTitle.setText("File");
            }

            holder.bind(groupsModel, listener);
            holder.position = position;

            // The unread badge shows only for counts above 0. It is hidden otherwise so recycled
            // rows drop an old count.
            if (groupsModel.getUnReadCount() > 0) {
                holder.tvUnreadCount.setVisibility(View.VISIBLE);
                holder.tvUnreadCount.setText(String.valueOf(groupsModel.getUnReadCount()));
            } else {
                holder.tvUnreadCount.setVisibility(View.GONE);
            }

            /*---- Check for group call functionality -------*/
            if (groupsModel.getGroupUsers() != null && (Utils.getGroupUserCount(groupsModel.getGroupUsers()) <= Constants.CallUtils.MAX_AUDIO_GROUP_MEMBERS || Utils.getGroupUserCount(groupsModel.getGroupUsers()) <= Constants.CallUtils.MAX_VIDEO_GROUP_MEMBERS)) {
                // Call controls show only when the group has a user list and its user count is at
                // most 100000.
                holder.rlcallCon.setVisibility(View.VISIBLE);
            } else {
                holder.rlcallCon.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return groupList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Group groupsModel;
        ImageView iconImage;
        TextView title, subTitle, dateTime, tvUnreadCount;
        int position;
        View status;
        private View viewSep;
        private MyImageView ivMenu;
        private RelativeLayout rlcallCon;


        public MyViewHolder(View v) {
            super(v);
            iconImage = v.findViewById(R.id.leftImageView);
            title = v.findViewById(R.id.title);
            subTitle = v.findViewById(R.id.subtitle);
            dateTime = v.findViewById(R.id.datetime);
            status = v.findViewById(R.id.view_status);
            tvUnreadCount = v.findViewById(R.id.tv_unread_count);
            // Both start hidden. The status dot stays hidden for groups, and the unread count is
            // set again on every bind.
            tvUnreadCount.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            rlcallCon = v.findViewById(R.id.rl_call_con);
            ivMenu = v.findViewById(R.id.iv_menu);
            ivMenu.setOnClickListener(this);

            v.setOnClickListener(this);

        }

        public void bind(Group groupsModel, OnItemClickListener listener) {
            this.groupsModel = groupsModel;
        }

        @Override
        public void onClick(View v) {
            // A view with id iv_menu goes to onMenuClicked. The row itself falls to the default
            // branch and opens the group.
            switch (v.getId()) {
                case R.id.iv_menu:
                    listener.onMenuClicked(groupsModel, v);
                    break;
                default:
                    listener.onItemClick(groupsModel, v);
            }
        }


    }

}
