/*
 * Shows meeting participants in a list that mixes section headers and participant rows. Each
 * model's getViewType picks the row (0 header, 1 participant). A header row shows the model's name
 * as its text. A participant row shows "You" when the model's account id matches the logged-in
 * account from UserPreference, and it also shows a circular profile image and a presenter icon for
 * roleType 1.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MeetingParticipantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<MeetingParticipantsModel> meetingParticipantsModels;

    public MeetingParticipantsAdapter(Context mContext, ArrayList<MeetingParticipantsModel> meetingParticipantsModels) {
        this.mContext = mContext;
        this.meetingParticipantsModels = meetingParticipantsModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view types: 0 = header, 1 = participant data
        switch (viewType) {
            // getItemViewType passes the model's view type straight through, so a holder is only
            // created for models whose type is 0 or 1.
            case 0:
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.row_meeting_participants_header, parent, false);
                return new HeaderViewHolder(headerView);
            case 1:
                View dataView = LayoutInflater.from(mContext).inflate(R.layout.row_meeting_participants_data, parent, false);
                return new ParticipantsViewHolder(dataView);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return meetingParticipantsModels.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class rather than by view type. This matches because type
        // 0 always builds a HeaderViewHolder and type 1 a ParticipantsViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).tvHeader.setText(meetingParticipantsModels.get(position).getName());
        } else {
            // The row is labelled "You" when the model's account id equals the one stored in
            // UserPreference, and with the participant's name otherwise.
            if (meetingParticipantsModels.get(position).getPkAccount() == UserPreference.getInstance(mContext).getPkAccount()) {
                ((ParticipantsViewHolder) holder).tvTitle.setText("You");
            } else {
                ((ParticipantsViewHolder) holder).tvTitle.setText(meetingParticipantsModels.get(position).getName());
            }

            // A non-empty URL is loaded circle-cropped by Picasso, with the default profile
            // drawable as the error fallback.
            if (!TextUtils.isEmpty(meetingParticipantsModels.get(position).getImageUrl())) {
                Picasso.get().load(meetingParticipantsModels.get(position).getImageUrl()).transform(new CircleTransform()).into(((ParticipantsViewHolder) holder).ivUserProfile, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        ((ParticipantsViewHolder) holder).ivUserProfile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile));
                    }
                });
            } else {
                // Cancelling matters for recycled holders. A load still running for a previous
                // participant would otherwise finish later and replace the default drawable set
                // just below.
                Picasso.get().cancelRequest(((ParticipantsViewHolder) holder).ivUserProfile);
                ((ParticipantsViewHolder) holder).ivUserProfile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile));
            }

            // Only roleType 1 shows the presenter icon. Every other value hides it, and both
            // branches run so that a reused row never keeps an old icon.
            if (meetingParticipantsModels.get(position).getRoleType() == 1) {
                ((ParticipantsViewHolder) holder).ivPresenter.setVisibility(View.VISIBLE);
            } else {
                ((ParticipantsViewHolder) holder).ivPresenter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return meetingParticipantsModels.size();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header);
        }
    }

    class ParticipantsViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUserProfile;
        private TextView tvTitle;
        private ImageView ivPresenter;

        ParticipantsViewHolder(View itemView) {
            super(itemView);
            ivUserProfile = itemView.findViewById(R.id.iv_user_profile);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivPresenter = itemView.findViewById(R.id.iv_presenter);
        }
    }
}
