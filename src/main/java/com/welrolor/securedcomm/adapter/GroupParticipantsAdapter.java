/*
 * Shows a group's participants, each with a circular image, a title and an admin label that
 * appears only for group admins. The adapter reads from the list passed in and changes no state.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.GroupParticipantsModel;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupParticipantsAdapter extends RecyclerView.Adapter<GroupParticipantsAdapter.ParticipantsViewHolder> {

    List<GroupParticipantsModel> groupParticipantsModels;
    Context context;
    LayoutInflater inflater;

    public GroupParticipantsAdapter(List<GroupParticipantsModel> groupParticipantsModels) {
        this.groupParticipantsModels = groupParticipantsModels;

    }

    @NonNull
    @Override
    public ParticipantsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_group_participants, parent, false);
        // Kept from the parent view when a holder is created.
        context = parent.getContext();
        return new ParticipantsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantsViewHolder holder, int position) {

        GroupParticipantsModel groupParticipantsModel = groupParticipantsModels.get(position);

        // Whatever getImageId returns is loaded through Picasso and cropped to a circle by
        // CircleTransform.
        Picasso.get().load(groupParticipantsModel.getImageId()).transform(new CircleTransform()).into(holder.mImageView);
        holder.mTitle.setText(groupParticipantsModel.getTitle());

        // Both branches set visibility, so a recycled row never keeps the admin label from an
        // earlier participant.
        if (groupParticipantsModel.isGroupAdmin()) {
            holder.mGroupAdmin.setVisibility(View.VISIBLE);
        } else {
            holder.mGroupAdmin.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return groupParticipantsModels.size();
    }

    public class ParticipantsViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTitle, mGroupAdmin;

        public ParticipantsViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.img_participants_icon);
            mTitle = itemView.findViewById(R.id.txt_participants_title);
            mGroupAdmin = itemView.findViewById(R.id.txt_group_admin);
        }
    }
}
