/*
 * Lists meetings by name with an active or inactive icon, and opens MeetingDetailsActivity for the
 * tapped meeting using its primary key. The holder handles the click itself and reads the list at
 * getAdapterPosition when the tap happens, so it uses the item shown at that moment rather than
 * the one bound first.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.MeetingDetailsActivity;
import com.welrolor.securedcomm.model.MeetingModel;

import java.util.List;

public class MeetingRecyclerAdapter extends RecyclerView.Adapter<MeetingRecyclerAdapter.MeetingViewHolder> {
    private Context mContext;
    private List<MeetingModel> meetingModelList;

    public MeetingRecyclerAdapter(Context mContext, List<MeetingModel> meetingModelList) {
        this.mContext = mContext;
        this.meetingModelList = meetingModelList;
    }

    @Override
    public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_meeting, parent, false);
        return new MeetingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MeetingViewHolder viewHolder, int i) {
        MeetingModel meetingModel = meetingModelList.get(i);
        viewHolder.tvName.setText(meetingModel.getMeetingName());

        // Only a value of exactly 1 counts as active. Any other value, such as 0 or 2, shows the
        // inactive icon.
        if (meetingModel.getIsMeetingActive() == 1) {
            viewHolder.meetingIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.meeting_active));
        } else {
            viewHolder.meetingIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.meeting_unactive));
        }

    }

    @Override
    public int getItemCount() {
        return meetingModelList.size();
    }

    class MeetingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView meetingIcon;
        private TextView tvName;

        MeetingViewHolder(View itemView) {
            super(itemView);
            meetingIcon = itemView.findViewById(R.id.iv_meeting);
            tvName = itemView.findViewById(R.id.tv_meeting_name);

            // The whole row is the click target, and the holder's onClick below handles it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The intent is built by MeetingDetailsActivity.getStartIntent from the meeting's
            // primary key and started with the constructor's context.
            mContext.startActivity(MeetingDetailsActivity.getStartIntent(mContext, meetingModelList.get(getAdapterPosition()).getPkMeetingId()));
        }
    }
}
