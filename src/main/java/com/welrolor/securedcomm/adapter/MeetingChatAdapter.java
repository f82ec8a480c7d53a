/*
 * Renders meeting chat messages in one of two row layouts, chosen from each message's isOwnChat
 * flag through getItemViewType. Binding recomputes the same type, so an own message shows "You"
 * and the profile image stored in UserPreference, and any other message shows the sender's name
 * and image. The message text is parsed as HTML, and links in it can be tapped.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.MeetingMessageModel;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class MeetingChatAdapter extends RecyclerView.Adapter<MeetingChatAdapter.ChatViewHolder> {
    /**
     * These are the view type ids. onCreateViewHolder picks a layout by them and onBindViewHolder
     * compares against them, so both must stay distinct.
     */
    private static int CHAT_OTHER = 1;
    private static int CHAT_OWN = 0;
    private Context mContext;
    private ArrayList<MeetingMessageModel> meetingMessageModelArrayList;

    public MeetingChatAdapter(Context mContext, ArrayList<MeetingMessageModel> meetingMessageModelArrayList) {
        this.mContext = mContext;
        this.meetingMessageModelArrayList = meetingMessageModelArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        if (meetingMessageModelArrayList.get(position).isOwnChat()) {
            return CHAT_OWN;
        } else {
            return CHAT_OTHER;
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == CHAT_OWN) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_meeting_chat_own, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_meeting_chat_other, parent, false);
        }
        return new ChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        MeetingMessageModel meetingMessageModel = meetingMessageModelArrayList.get(position);

        // The type is computed again here, so the name follows the same isOwnChat decision that
        // chose the row layout.
        holder.tvName.setText(getItemViewType(position) == CHAT_OTHER ? meetingMessageModel.getName() : "You");
        // Html.fromHtml turns markup into spans. The LinkMovementMethod on the next line is needed
        // so that link spans react to taps instead of showing as plain styled text.
        holder.tvMessage.setText(Html.fromHtml(meetingMessageModel.getText()));
        holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // For own messages the image comes from the "profileImage" preference, not from the
        // message model.
        Utils.showCircularImage(mContext, (getItemViewType(position) == CHAT_OTHER) ? meetingMessageModel.getProfileImage() : UserPreference.getInstance(mContext).getStringField("profileImage"),
                holder.imgProfile);

    }

    @Override
    public int getItemCount() {
        return meetingMessageModelArrayList.size();
    }

    /**
     * The literal "Now" is returned unchanged. Any other value is formatted by
     * Utils.getDateForMessage. dateTime must be non-null, since equals is called on it.
     */
    private String getTime(String dateTime) {

        if (dateTime.equals("Now")) {
            return dateTime;
        } else {
            return Utils.getDateForMessage(dateTime);
        }
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessage;
        private TextView tvName;
        private TextView tvDateTime;
        private ImageView imgProfile;

        ChatViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.txt_name);
            tvMessage = itemView.findViewById(R.id.txt_chat_text);
            tvDateTime = itemView.findViewById(R.id.txt_date_time);
            imgProfile = itemView.findViewById(R.id.img_profile_icon);

        }
    }
}
