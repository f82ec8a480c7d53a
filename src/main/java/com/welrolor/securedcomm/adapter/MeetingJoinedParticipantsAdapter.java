/*
 * Lists participants who have joined a meeting, with their name, a circular profile picture and a
 * video icon when their subscriber stream has video. Touch handling lives in the holder. On
 * ACTION_DOWN, a participant without video gets a toast. A participant with video starts a drag of
 * the row view, and the row's adapter position is written to the static
 * MeetingStartActivity.dragPosition, which is state shared with that activity.
 */
package com.welrolor.securedcomm.adapter;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.MeetingStartActivity;
import com.welrolor.securedcomm.model.MeetingJoinedUsersModel;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MeetingJoinedParticipantsAdapter extends RecyclerView.Adapter<MeetingJoinedParticipantsAdapter.ParticipantsViewHolder> {

    private Context context;
    private ArrayList<MeetingJoinedUsersModel> participantsModelArrayList;


    public MeetingJoinedParticipantsAdapter(Context context, ArrayList<MeetingJoinedUsersModel> participantsModelArrayList) {
        this.context = context;
        this.participantsModelArrayList = participantsModelArrayList;
    }

    @NonNull
    @Override
    public ParticipantsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParticipantsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_joined_participants, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ParticipantsViewHolder holder, int position) {
        holder.tvName.setText(participantsModelArrayList.get(position).getName());
        String imageUrl = participantsModelArrayList.get(position).getImageUrl();

        // An empty or null URL goes straight to the default profile drawable. Otherwise Picasso
        // loads and circle-crops the image and falls back to the same drawable on error. onSuccess
        // is empty because Picasso has already set the image.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).transform(new CircleTransform()).into(holder.ivProfile, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    holder.ivProfile.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                }
            });
        } else {
            holder.ivProfile.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
        }

        // Each item must have a subscriber with a stream. Both branches set visibility because the
        // holder may have been bound to another participant before.
        if (participantsModelArrayList.get(position).getSubscriber().getStream().hasVideo()) {
            holder.ivVideoMode.setVisibility(View.VISIBLE);

        } else {
            holder.ivVideoMode.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return participantsModelArrayList.size();
    }

    class ParticipantsViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private ImageView ivProfile;
        private TextView tvName;
        private ImageView ivVideoMode;

        ParticipantsViewHolder(View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.iv_profile);
            tvName = itemView.findViewById(R.id.tv_name);
            ivVideoMode = itemView.findViewById(R.id.iv_video_mode);

            // The listener is set on the whole row, so a touch anywhere on it can start a drag.
            itemView.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The down event is consumed with a toast for participants whose stream has no video,
            // so no drag starts for them.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !participantsModelArrayList.get(getAdapterPosition()).getSubscriber().getStream().hasVideo()) {
                Toast.makeText(context, "Not in video mode", Toast.LENGTH_SHORT).show();
                return true;
            }

            // start dragging the participant view on touch down
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The ClipData is empty. The row view itself is passed as the drag's local state,
                // and the adapter position is stored in the shared static field. Returning true
                // consumes the down event.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                MeetingStartActivity.dragPosition = getAdapterPosition();
                return true;
            }
            // Events other than ACTION_DOWN are not consumed.
            return false;
        }
    }
}
