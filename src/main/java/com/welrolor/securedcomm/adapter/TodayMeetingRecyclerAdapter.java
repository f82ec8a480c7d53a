/*
 * Binds a list of meetings into a RecyclerView row layout showing title, presenter, start time and
 * an Active/InActive status. The signed-in account id is read once at construction and compared
 * with each meeting's creator id to decide which icon a row shows: a message icon for other
 * people's meetings or a cancel icon for the user's own. The constructor's `type` picks the
 * display mode, and type 3 also disables the row tap. Tapping the message icon opens a chat with
 * the organizer. Tapping the cancel icon asks for confirmation, then sends a cancel request and
 * drops the row if the server accepts it.
 */
package com.welrolor.securedcomm.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.MeetingDetailsActivity;
import com.welrolor.securedcomm.activity.MessageActivity;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.AlertDialogListener;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.CancelMeetingApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class TodayMeetingRecyclerAdapter extends RecyclerView.Adapter<TodayMeetingRecyclerAdapter.MeetingViewHolder> {
    private Context mContext;
    private List<MeetingModel> mList;
    /**
     * Display mode. With 2, active meetings hide both icons. With 3, tapping a row does nothing.
     * Any other value shows icons by creator alone.
     */
    private int type;
    /**
     * Account id of the current user, loaded once. Rows whose creator id equals it are treated as
     * the user's own meetings.
     */
    private int pkAccount;
    /**
     * Created once and shared by every cancel request. It is shown when a request starts and
     * hidden in that request's callback.
     */
    private ProgressDialog progressDialog;

    public TodayMeetingRecyclerAdapter(Context mContext, List<MeetingModel> mList, int type) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so a successful cancel removes the entry from
        // the caller's list as well.
        this.mList = mList;
        this.type=type;
        pkAccount=UserPreference.getInstance(mContext).getPkAccount();
        progressDialog= DialogUtils.getProgressDialog(mContext);
    }

    @Override
    public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.row_today_meeting, parent, false);
        return new MeetingViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(MeetingViewHolder holder, int position) {
        holder.tvTitle.setText(mList.get(position).getMeetingName());
        holder.tvPresenterName.setText("Presenter- "+mList.get(position).getPresenterName());

        // In mode 2 the icons depend on both the active flag and the creator. In every other mode
        // the icons depend on the creator only.
        if(type==2)
        {
            holder.tvTime.setText(Utils.getDateForMeeting(mList.get(position).getMeetingStartTimeStamp())+" "+
                    Utils.getTimeFromMilliSec(mList.get(position).getMeetingStartTimeStamp()));
            // When the formatted date contains "2020", the date and time text is replaced with the
            // label "Default Meeting".
            if(Utils.getDateForMeeting(mList.get(position).getMeetingStartTimeStamp()).contains("2020"))
                holder.tvTime.setText("Default Meeting");

            // An inactive meeting shows the cancel icon to its creator and the message icon to
            // everyone else.
            if(mList.get(position).getIsMeetingActive()==0)
            {
                holder.tvStatus.setText("InActive");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.gray_holo_dark));
                if(mList.get(position).getMeetingCreatorId()==pkAccount)
                {
                    holder.ivMessage.setVisibility(View.GONE);
                    holder.ivNotAvailable.setVisibility(View.VISIBLE);
                }
                else {
                    holder.ivNotAvailable.setVisibility(View.GONE);
                    holder.ivMessage.setVisibility(View.VISIBLE);
                }
            }
            else if(mList.get(position).getIsMeetingActive()==1)
            {
                if(mList.get(position).getMeetingCreatorId()==pkAccount)
                {
                    holder.ivMessage.setVisibility(View.GONE);
                    holder.ivNotAvailable.setVisibility(View.GONE);
                }
                else {
                    holder.ivNotAvailable.setVisibility(View.GONE);
                    holder.ivMessage.setVisibility(View.GONE);
                }
                holder.tvStatus.setText("Active");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_great));
            }

            // Runs after the icon choice, so a "Default Meeting" row never shows the cancel icon
            // in this mode, even to its creator.
            if(Utils.getDateForMeeting(mList.get(position).getMeetingStartTimeStamp()).contains("2020"))
                holder.ivNotAvailable.setVisibility(View.GONE);

        }
        else {
            // Outside mode 2 the active flag does not affect icons, so an active meeting still
            // offers cancel to its creator.
            if(mList.get(position).getMeetingCreatorId()==pkAccount)
            {
                holder.ivMessage.setVisibility(View.GONE);
                holder.ivNotAvailable.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivNotAvailable.setVisibility(View.GONE);
                holder.ivMessage.setVisibility(View.VISIBLE);
            }

            holder.tvTime.setText(Utils.getDateForMeeting(mList.get(position).getMeetingStartTimeStamp())+" "+
                    Utils.getTimeFromMilliSec(mList.get(position).getMeetingStartTimeStamp()));
            if(Utils.getDateForMeeting(mList.get(position).getMeetingStartTimeStamp()).contains("2020"))
                holder.tvTime.setText("Default Meeting");

            // Only 0 counts as inactive. Any other value, for example 2, is shown as Active.
            if(mList.get(position).getIsMeetingActive()==0) {
                holder.tvStatus.setText("InActive");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.gray_holo_dark));
            }
            else {
                holder.tvStatus.setText("Active");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_great));
            }
        }

    }

    /**
     * Integer codes returned by checkTime: 0 for a start in the future, 1 otherwise. COMPLETED is
     * declared alongside them.
     */
    private enum Status {
        PENDING(0), ACTIVE(1),COMPLETED(2);
        int status;
        Status(int status) {
            this.status = status;
        }
        public int getStatus() {
            return status;
        }
    }
    /**
     * Converts startTime to UTC milliseconds and compares it with the current clock. A start one
     * hour from now gives 0, and a start one minute ago gives 1. A parse failure is printed and
     * also gives 0.
     */
    private int checkTime(String mDate,String startTime, String endTime){
        try {

            long start=Utils.getMilliSecondUTC(startTime);
            long current= System.currentTimeMillis();

            if(start>current){
                return Status.PENDING.getStatus();
            }else {
                return Status.ACTIVE.getStatus();
            }
        }catch ( Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MeetingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        TextView tvTime;
        TextView tvPresenterName;
        ImageView ivMessage;
        ImageView ivNotAvailable;
        ImageView ivMore;
        LinearLayout secondLay;
        TextView tvStatus;

        public MeetingViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.meeting_title);
            tvTime = itemView.findViewById(R.id.meeting_time);
            tvPresenterName = itemView.findViewById(R.id.tv_presenter_name);
            ivMessage = itemView.findViewById(R.id.iv_message);
            ivNotAvailable = itemView.findViewById(R.id.iv_not_available);
            secondLay = itemView.findViewById(R.id.second_ll);
            tvStatus = itemView.findViewById(R.id.tv_status);

            // The position is looked up at tap time rather than at bind time, so the meeting id
            // stays correct after earlier rows have been removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type!=3)
                        mContext.startActivity(MeetingDetailsActivity.getStartIntent(mContext,mList.get(getAdapterPosition()).getPkMeetingId()));
                }
            });

            // Both icons share the holder's onClick, which branches on the tapped view's id.
            ivMessage.setOnClickListener(this);
            ivNotAvailable.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_message:
                    // Builds a Contact for the chat screen from the meeting creator's id and the
                    // organizer's name. The image, one-way and agency fields are left empty and
                    // the group flag is 0. It is passed under the "EXTRA_USER_DATA" key.
                    Contact contact=new Contact();
                    contact.setPkAccount(mList.get(getAdapterPosition()).getMeetingCreatorId());
                    contact.setName(mList.get(getAdapterPosition()).getOrganizerName());
                    contact.setImageURL("");
                    contact.setIsGroup(0);
                    contact.setOneWay("");
                    contact.setIsAgencyGroup("");

                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("EXTRA_USER_DATA", contact);
                    mContext.startActivity(MessageActivity.getStartIntent(mContext,mBundle));
                    break;

                // A confirmation dialog comes first. Declining does nothing, and only a positive
                // answer sends the cancel request.
                case R.id.iv_not_available:

                    //cancel meeting

                    DialogUtils.showSimpleDialogCustom(mContext, "Are you sure you want to delete?", "", "", new AlertDialogListener() {
                        @Override
                        public void onPositiveResponse() {
                            // The id and position are read when the user confirms, not when the
                            // dialog opens.
                            cancelMeetingApiCall(mList.get(getAdapterPosition()).getPkMeetingId(),getAdapterPosition());
                        }

                        @Override
                        public void onNegativeResponse() {

                        }
                    });

                    break;
            }
        }

        /**
         * Builds the meeting popup menu. Reflection finds PopupMenu's private "mPopup" helper and
         * calls its setForceShowIcon(true) so menu icons are drawn. If any reflective step throws,
         * the error is printed and the menu still opens without forced icons. Both menu entries
         * only show a toast, and unknown items return false so they are not consumed.
         */
        private void showPopup(View v) {
            PopupMenu popup = new PopupMenu(mContext, v);
            try {
                // Reflection apis to enforce icon in popup
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popmenu_meeting, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.not_available:
                            Toast.makeText(mContext, "Not Available", Toast.LENGTH_SHORT).show();
                            return true;
                        case R.id.msg_organizer:
                            Toast.makeText(mContext, "Message", Toast.LENGTH_SHORT).show();
                            return true;
                        default:
                            return false;
                    }
                }
            });

            popup.show(); //showing popup menu
        }
    }

    /**
     * Sends the cancel request for meetingId while the shared progress dialog is shown. The
     * callback hides the dialog before anything else. On success it casts the result to BaseModel.
     * Only response code 1007 removes the row. Any other code shows the server's message, or the
     * generic invalid-response string when that message is empty. A transport error always shows
     * the generic string.
     */
    private void cancelMeetingApiCall(String meetingId,int position) {
        progressDialog.show();
        try {
            CancelMeetingApiCall apiCall = new CancelMeetingApiCall(meetingId);
            HttpRequestHandler.getInstance(mContext).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    DialogUtils.hideProgress(progressDialog);
                    if(error==null) {
                        BaseModel response= (BaseModel) apiCall.getResult();
                        if(response.getCode()==1007) {
                            // Removes the entry from the shared list by position, so position must
                            // still match the tapped row when the response arrives.
                            mList.remove(position);
                            // Rebinds every row, so the rows after the removed one shift up one
                            // place.
                            notifyDataSetChanged();
                        }else
                        {
                            String message=!TextUtils.isEmpty(response.getMessage()) ? response.getMessage() :mContext.getString(R.string.alert_invalid_response);
                            AlertUtils.showToast(mContext,message);
                        }
                    }else {
                        AlertUtils.showToast(mContext,mContext.getString(R.string.alert_invalid_response));
                    }
                }
            }, false);

        } catch (Exception e) {
            // An exception while creating or starting the request is only printed, and no toast is
            // shown.
            e.printStackTrace();
        }
    }
}
