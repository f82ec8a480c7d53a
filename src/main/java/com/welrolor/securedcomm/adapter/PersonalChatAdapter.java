/*
 * Feeds a chat list with one row per message, using one layout for messages sent by the current
 * user and another for the other party. A message counts as the user's own when its sender key
 * equals the account key in UserPreference. That same test picks the name and photo: the stored
 * name and profileImage fields for own messages, and the Contact's name and image URL otherwise.
 * add appends to the list the adapter reads but does not call notifyDataSetChanged itself.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class PersonalChatAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<Message> messageArray;
    Contact contact;

    /**
     * The list is kept by reference, so both add and outside changes to it are seen by getCount
     * and getView.
     */
    public PersonalChatAdapter(Context context, List<Message> data, Contact contact) {
        this.messageArray = data;
        this.context = context;
        this.contact = contact;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return messageArray.size();
    }

    @Override
    public Object getItem(int position) {
        return messageArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        MyTextView txtName, txtDateTime, txtChatText;

        ImageView imgProfileIcon, imgChatMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = messageArray.get(position);
        View rowView;
        // Sender keys are compared as ints against the stored account key, and the result drives
        // the layout, the name and the photo below.
        boolean isMeMessage = message.getSenderPkAccount() == UserPreference.getInstance(context).getPkAccount();
        // A new row is inflated on each call and convertView is not reused, so a row built with
        // the other layout is never shown for this message.
        if (isMeMessage) {
            rowView = inflater.inflate(R.layout.list_row_chat_own, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.list_row_chat_other, parent, false);
        }

        TextView txtName = (TextView) rowView.findViewById(R.id.txt_name);
        TextView txtChatText = (TextView) rowView.findViewById(R.id.txt_chat_text);
        TextView txtDateTime = (TextView) rowView.findViewById(R.id.txt_date_time);
        ImageView imgProfileIcon = (ImageView) rowView.findViewById(R.id.img_profile_icon);
        ImageView imgChatMessage = (ImageView) rowView.findViewById(R.id.img_chat_message);

        // A null or empty media URL hides the attachment image. Otherwise the image loads with the
        // profile drawable as its fallback.
        if (!TextUtils.isEmpty(message.getMediaURL())) {
            imgChatMessage.setVisibility(View.VISIBLE);
            Utils.showImage(context, message.getMediaURL(), imgChatMessage, R.drawable.profile);
        } else {
            imgChatMessage.setVisibility(View.GONE);
        }
        txtName.setText(isMeMessage ? UserPreference.getInstance(context).getStringField("name") : contact.getName());
        txtChatText.setText(message.getMessage());
        txtDateTime.setText(getTime(message.getTimeStamp()));
        Utils.showCircularImage(context, isMeMessage ? UserPreference.getInstance(context).getStringField("profileImage") : contact.getImageURL(), imgProfileIcon);
        return rowView;
    }

    private String getTime(String timeStamp) {

        // The literal "Now" is displayed as it is, and any other timestamp string is formatted by
        // Utils.getDate.
        if (timeStamp.equals("Now"))
            return timeStamp;

        return Utils.getDate(timeStamp);
    }


    public void add(Message object) {
        messageArray.add(object);

    }

}
