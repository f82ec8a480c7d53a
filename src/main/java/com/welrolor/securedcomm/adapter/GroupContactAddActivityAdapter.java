/*
 * Lets the user pick contacts for a group call by tapping rows to toggle them. Selection is kept
 * in two places at once: the isSelected flag on each Contact and a shared map keyed by account id.
 * Each tap updates both, redraws every row and then tells the host through OnClickListener. Rows
 * also show avatar, name, email, presence or pending state, favourite state and blocked state.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Utils;

import java.util.HashMap;
import java.util.List;

public class GroupContactAddActivityAdapter extends RecyclerView.Adapter<GroupContactAddActivityAdapter.MyViewHolder> {


    private List<Contact> favouritesModel;
    /**
     * The map is supplied and read by the caller; the adapter adds and removes entries keyed by
     * getPkAccount. It must start out in step with each contact's isSelected flag.
     */
    private HashMap<Integer, Contact> selectedModels;
    private Context context;
    private OnClickListener onClickListener;
    /**
     * Only ids 3 and 1 trigger the selection cap in onClick, each with its own message; any other
     * id allows unlimited selection.
     */
    private int videoCallId;

    public interface OnClickListener {
        void onClick();
    }

    public GroupContactAddActivityAdapter(List<Contact> favouritesModel, HashMap<Integer, Contact> selectedModels, OnClickListener onClickListener, int videoCallId) {
        this.favouritesModel = favouritesModel;
        this.selectedModels = selectedModels;
        this.onClickListener = onClickListener;
        this.videoCallId = videoCallId;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_favourite_secured_contact, parent, false);
        // Saved here for later use by bind-time resource lookups and by the limit dialog in
        // onClick.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        Contact model = favouritesModel.get(position);
        Utils.showCircularImage(context, Utils.getImgUrl(model), holder.imageView);
        holder.textView.setText(model.getName());
        holder.popUpOptionImage.setVisibility(View.GONE);
        // A contact with request status 2 shows the pending icon in place of its presence status.
        if (favouritesModel.get(position).getRequestStatus() == 2) {
            holder.statusView.setBackgroundResource(R.drawable.ic_pending);
        } else {
            Utils.setSecuredContactsStatus(context, holder.statusView, favouritesModel.get(position).getStatus());
        }
        setFavIcon(holder.favIcon, position);

        setBlockIcon(holder.blockView, favouritesModel.get(position));
        // A selected row (isSelected 1) shows the overlay and the selection background. Any other
        // value resets both, which clears leftovers from a recycled row.
        if (model.getIsSelected() == 1) {
            holder.viewBack.setVisibility(View.VISIBLE);
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.contactSelectBackground));
        } else {
            holder.viewBack.setVisibility(View.GONE);
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        holder.tvSubTitle.setText(favouritesModel.get(position).getEmailId());


    }

    @Override
    public int getItemCount() {
        return favouritesModel.size();
    }

    /**
     * 0 shows the unselected favourite icon and 1 the selected one. Any other value leaves the
     * view's background unchanged.
     */
    public void setFavIcon(View view, int pos) {
        switch (favouritesModel.get(pos).getIsFavourite()) {
            case 0:
                view.setBackground(context.getResources().getDrawable(R.drawable.ic_unselect_favorites_popup));
                break;
            case 1:
                view.setBackground(context.getResources().getDrawable(R.drawable.ic_select_favorites_popup));
                break;
        }
    }

    public void setBlockIcon(View blockView, Contact details) {
        // getIsBlocked must not be null, since equals is called on it. Only the exact string "Y"
        // shows the blocked marker.
        if (details.getIsBlocked().equals("Y")) {
            blockView.setVisibility(View.VISIBLE);
        } else {
            blockView.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView, popUpOptionImage;
        TextView textView, tvSubTitle;
        View statusView, favIcon, blockView;
        ImageView imgSecuredListMenu;
        private RelativeLayout viewBack;
        RelativeLayout rootLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iconImage);
            textView = itemView.findViewById(R.id.textTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            favIcon = itemView.findViewById(R.id.view_fav_status);
            statusView = itemView.findViewById(R.id.view_status);
            popUpOptionImage = itemView.findViewById(R.id.img_secured_list_menu);
            blockView = itemView.findViewById(R.id.view_block_status);
            rootLayout = itemView.findViewById(R.id.root_layout);
            viewBack = itemView.findViewById(R.id.view_back);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // The position is NO_POSITION while the item is being removed or laid out again; such
            // taps are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Contact contact = favouritesModel.get(position);


            // The cap applies only when selecting. For example, with 99999 contacts already in the
            // map and videoCallId 3, a tap on an unselected contact shows the video-call dialog
            // and leaves it unselected. With 99998 in the map, the size check fails, so the
            // contact is added.
            if (contact.getIsSelected() == 0) {
                if (selectedModels.size() > 99998 && videoCallId == 3) {
                    DialogUtils.showSimpleDialog(context, "You can select maximum 99999 to place this video call");
                    return;
                } else if (selectedModels.size() > 99998 && videoCallId == 1) {
                    DialogUtils.showSimpleDialog(context, "You can select maximum 99999 to place this call");
                    return;
                } else {
                    contact.setIsSelected(1);
                    selectedModels.put(new Integer(contact.getPkAccount()), contact);
                }
            } else {
                // Deselecting is never capped. Removing by the same pkAccount key keeps the map
                // matching the flags.
                contact.setIsSelected(0);
                selectedModels.remove(new Integer(contact.getPkAccount()));
            }
            Log.e("Selected List", selectedModels.size() + "");
            // Every row is redrawn so its highlight matches its new flag. Only then is the host
            // told, so it sees the updated map.
            notifyDataSetChanged();
            onClickListener.onClick();
        }
    }

}
