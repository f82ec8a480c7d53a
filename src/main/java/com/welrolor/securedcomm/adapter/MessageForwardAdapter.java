/*
 * Lists targets for forwarding a message. When forwardType is 3 it binds groups from groupList,
 * and otherwise it binds contacts from list, and getItemCount counts the same list. Each bind
 * stores its model in the holder through onBindGroup or onBindContact. A row tap passes both
 * stored models and a type of 3 or 1 to the OnItemClickListener, so the caller can tell a group
 * from a contact. Group rows show a last-message preview by media type and an unread badge, and a
 * contact's avatar opens an ImageShowDialog when tapped.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageForwardAdapter extends RecyclerView.Adapter<MessageForwardAdapter.MyViewHolder> {

    List<Contact> list;
    List<Group> groupList;
    Activity context;
    // 3 = group list, anything else = contact list
    int forwardType;
    /**
     * The listener is fixed at construction and receives every row tap.
     */
    OnItemClickListener listener;
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView iconImage;
        TextView title,tvUnreadCount, subTitle, dateTime;
        View status;
        /**
         * These hold the last model bound to this holder. Only one of them is ever set in a given
         * mode, so the other arrives as null in the click callback.
         */
        Contact recentsModel;
        Group groupModel;
        int position;
        public MyViewHolder(View view) {
            super(view);
            iconImage = (ImageView) view.findViewById(R.id.leftImageView);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            dateTime = (TextView) view.findViewById(R.id.datetime);
            status = view.findViewById(R.id.view_status);
            tvUnreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
            view.setOnClickListener(this);
        }

        public void onBindContact(Contact recentsModel) {

            this.recentsModel=recentsModel;
        }


        public void onBindGroup(Group groupModel) {
            this.groupModel=groupModel;
        }
        @Override
        public void onClick(View view) {
            // A forwardType of 3 is reported as 3 and every other value as 1. For example,
            // forwardType 2 gives the listener type 1 with a contact and a null group.
            if(forwardType == 3) {
                listener.onItemClick(groupModel, recentsModel, view, 3);
            }else {
                listener.onItemClick(groupModel, recentsModel, view, 1);
            }
        }
    }
    public MessageForwardAdapter(Activity context, List<Contact> list, List<Group> groupList, OnItemClickListener listener, int forwardType) {

        this.forwardType=forwardType;
        this.list = list;
        this.groupList = groupList;
        this.context=context;
        this.listener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_recents_new, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


         if(forwardType == 3) {
             // Group mode reads only groupList, and the contact list is not touched.
             final Group groupModel = groupList.get(position);
             Utils.showCircularImage(context, groupModel.getImageURL(), holder.iconImage, R.drawable.group_profile_icon);
             holder.title.setText(groupModel.getName());
             holder.dateTime.setText(Utils.getDateForMessage(groupModel.getTimestamp()));
             holder.position=position;

             // Replace message as per media type: 0 = text, 1 = image, 3 = audio, 2 = video
             if(groupModel.getMediaType()==0){
                 holder.subTitle.setText(Html.fromHtml(groupModel.getLastMessage()));
             }else if(groupModel.getMediaType()==1){
                 holder.subTitle.setText("Photo");
             }else if(groupModel.getMediaType()==3){
                 holder.subTitle.setText("Audio");
             }else if(groupModel.getMediaType()==2){
                 holder.subTitle.setText("Video");
             }
             holder.onBindGroup(groupModel);
             // The badge shows only for a positive count, and zero hides it. The count is shown as
             // a plain number, so 12 becomes "12".
             if(groupModel.getUnReadCount() > 0){
                 holder.tvUnreadCount.setVisibility(View.VISIBLE);
                 holder.tvUnreadCount.setText(String.valueOf(groupModel.getUnReadCount()));
             }else {
                 holder.tvUnreadCount.setVisibility(View.GONE);
             }
        }else{
            // Any exception while binding a contact is only logged through Syso, which can leave
            // the row partly filled from an earlier bind.
            try {
                final Contact recentsModel = list.get(position);

                // Without an image URL, Picasso loads a local drawable, the group icon when
                // getIsGroup is true and the profile icon otherwise, and crops it round. With a
                // URL, the same drawable choice goes to Utils.showCircularImage.
                if (TextUtils.isEmpty(recentsModel.getImageURL())) {
                    Picasso.get().load(recentsModel.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile)
                            .transform(new CircleTransform())
                            .into(holder.iconImage);
                } else {
                    Utils.showCircularImage(context, recentsModel.getImageURL(), holder.iconImage, recentsModel.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile);
                }
                holder.title.setText(recentsModel.getName());
                holder.position = position;
                // The avatar's own listener is replaced on every bind so that it opens the current
                // contact's image. A tap on the avatar goes to this listener rather than to the
                // row's click handler.
                holder.iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ImageShowDialog(context, recentsModel.getImageURL(), false).show();
                    }
                });
                // Storing the contact here is what lets the row's onClick report it to the
                // listener.
                holder.onBindContact(recentsModel);
            }catch (Exception e){
                Syso.print("EXCEPTION : "+e.getMessage());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the same mode switch as binding, so only the active list is used.
        return forwardType == 3 ? groupList.size():list.size();
    }


    public interface OnItemClickListener{
        /**
         * item is the bound group or null, contact is the bound contact or null, and type is 3 for
         * groups and 1 for contacts.
         */
        void onItemClick(Group item, Contact contact, View view, int type);
    }
}
