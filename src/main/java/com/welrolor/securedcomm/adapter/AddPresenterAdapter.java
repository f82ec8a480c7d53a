/*
 * Shows contacts as rows with a photo, a name and a presenter icon, and lets one row be picked as
 * presenter. A tap on a row passes the contact's account key as a string, plus the contact itself,
 * to the callback. It then stores that row's position and redraws every row, so only the tapped
 * row shows the coloured icon. Until the first tap, the icon instead follows each contact's
 * checked flag.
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
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class AddPresenterAdapter extends RecyclerView.Adapter<AddPresenterAdapter.ParticipantViewHolder> {

    private ArrayList<Contact> list;
    private Context mContext;
    private OnSelectedPresenter onSelectedPresenter;
    /**
     * -1 means no row has been tapped yet. Any other value is the adapter position tapped last;
     * for example, 3 colours row 3 and greys all the others.
     */
    private int selectedPosition=-1;

    public AddPresenterAdapter(Context mContext, ArrayList<Contact> list, OnSelectedPresenter onSelectedPresenter) {
        this.mContext = mContext;
        this.list = list;
        this.onSelectedPresenter=onSelectedPresenter;
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_presenter, parent, false);
        return new ParticipantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, final int position) {
        Contact contact = list.get(position);
        Utils.showCircularImage(mContext, Utils.getImgUrl(contact), holder.ivUserProfile);
        holder.tvUserName.setText(contact.getName());

        // While selectedPosition is -1 this test never matches, so every row is first greyed and
        // then the block below decides the icon from isChecked.
        if(selectedPosition==position){
            holder.ivPresenter.setImageDrawable(mContext.getResources().getDrawable( R.drawable.presenter));
        }else {
            holder.ivPresenter.setImageDrawable(mContext.getResources().getDrawable( R.drawable.presenter_grey));
        }
        // Once a row has been tapped, this block is skipped and the contacts' checked flags no
        // longer affect the icon.
        if(selectedPosition == -1){
            if (contact.isChecked()){
                holder.ivPresenter.setImageDrawable(mContext.getResources().getDrawable( R.drawable.presenter));
            }else {
                holder.ivPresenter.setImageDrawable(mContext.getResources().getDrawable( R.drawable.presenter_grey));
            }
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        ImageView ivUserProfile,ivPresenter;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            ivUserProfile = itemView.findViewById(R.id.iv_user_profile);
            ivPresenter = itemView.findViewById(R.id.iv_presenter);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a callback the tap does nothing: the selection is neither stored nor
                    // redrawn.
                    if (onSelectedPresenter!=null){
                        onSelectedPresenter.onSelected(list.get(getAdapterPosition()).getPkAccount()+"",list.get(getAdapterPosition()));
                        selectedPosition = getAdapterPosition();
                        // A full refresh is needed because the row selected before must also
                        // switch back to the grey icon.
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    public interface OnSelectedPresenter{
        void onSelected(String type,Contact contact);
    }

}
