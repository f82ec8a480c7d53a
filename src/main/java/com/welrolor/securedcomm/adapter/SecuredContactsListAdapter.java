/*
 * Binds secured contacts to a RecyclerView list, one row per contact showing avatar, name, a
 * combined email and phone line, status, favourite and block markers, and a call icon. The context
 * is captured from the parent in onCreateViewHolder and is then used during binding. Taps on the
 * menu icon, call icon and message area are handled once per holder, which routes them by view id
 * to OnItemClickListener methods. Favourite-icon taps go to the ShowSecuredGridContactDialog
 * callback.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.interfacemodel.ShowSecuredGridContactDialog;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Utils;

import java.util.List;

public class SecuredContactsListAdapter extends RecyclerView.Adapter<SecuredContactsListAdapter.MyViewHolder> {

    List<Contact> favouritesModel;
    Context context;
    OnItemClickListener listener;
    public ShowSecuredGridContactDialog showSecuredContactlistDialog;
    /**
     * lastView starts as null.
     */
    View lastView = null;

    public SecuredContactsListAdapter(List<Contact> favouritesModel, OnItemClickListener listener, ShowSecuredGridContactDialog showSecuredContactlistDialog) {
        this.favouritesModel = favouritesModel;
        this.listener = listener;
        this.showSecuredContactlistDialog = showSecuredContactlistDialog;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_favourite_secured_contact, parent, false);

        // The context is taken here, so onBindViewHolder, setFavIcon and showCircularImage rely on
        // at least one holder having been created before any bind, which RecyclerView's
        // create-then-bind order gives.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Contact contact = favouritesModel.get(position);
        Utils.showCircularImage(context, Utils.getImgUrl(contact), holder.imageView);
        holder.textView.setText(contact.getName());

        holder.tvSubTitle.setText(contact.getEmailIdValue() + ", " + contact.getPhoneValue());
        // Request status 2 shows the pending drawable in place of the status computed by
        // Utils.setSecuredContactsStatus.
        if (favouritesModel.get(position).getRequestStatus() == 2) {
            holder.statusView.setBackgroundResource(R.drawable.ic_pending);
        } else {
            Utils.setSecuredContactsStatus(context, holder.statusView, favouritesModel.get(position).getStatus());
        }

        setFavIcon(holder.favIcon, position);
        setBlockIcon(holder.blockView, favouritesModel.get(position));

        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read when the tap happens, not taken from the bind-time
                // position, so the tap still hits the right contact after items move; NO_POSITION,
                // which comes back for a holder that is no longer bound to an item, is skipped.
                int adapterPosition = holder.getAdapterPosition();
                if (showSecuredContactlistDialog != null && adapterPosition != RecyclerView.NO_POSITION) {
                    showSecuredContactlistDialog.onFavIconClick(favouritesModel.get(adapterPosition));
                }
            }
        });
        // The call icon appears only for calling role 1 and is set both ways, so a recycled row
        // never keeps the previous contact's visibility.
        if (contact.getCallingRole() == 1) {
            holder.img_secured_list_call.setVisibility(View.VISIBLE);
        } else {
            holder.img_secured_list_call.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return favouritesModel.size();
    }

    /**
     * Callbacks for row interactions; each gets the tapped contact and the view that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Contact item, View view);

        void onItemLongClick(Contact item, View view);

        void onOptionImageClick(Contact item, View view);

        void onCallIconClicked(Contact item, View view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView textView, tvSubTitle;
        private ImageView imageView;
        private View favIcon;
        private View statusView;
        private ImageView popUpOptionImage, img_secured_list_call;
        private View blockView;
        private LinearLayout llMessage;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iconImage);
            textView = view.findViewById(R.id.textTitle);
            tvSubTitle = view.findViewById(R.id.tvSubTitle);
            favIcon = view.findViewById(R.id.view_fav_status);
            statusView = view.findViewById(R.id.view_status);
            popUpOptionImage = view.findViewById(R.id.img_secured_list_menu);
            blockView = view.findViewById(R.id.view_block_status);
            img_secured_list_call = view.findViewById(R.id.img_secured_list_call);
            llMessage = view.findViewById(R.id.ll_message);
            // Click listeners are attached once per holder rather than on every bind, and onClick
            // resolves the contact at tap time through getAdapterPosition.
            popUpOptionImage.setOnClickListener(this);
            img_secured_list_call.setOnClickListener(this);
            llMessage.setOnClickListener(this);
        }

        public void bind(final Contact item, final OnItemClickListener listener) {
        }

        public void resetLastLongClick() {
        }

        @Override
        public boolean onLongClick(View v) {


            return true;
        }

        @Override
        public void onClick(View view) {
            // The tapped view's id picks the callback: menu icon to onOptionImageClick, call icon
            // to onCallIconClicked, message area to onItemClick.
            switch (view.getId()) {
                case R.id.img_secured_list_menu:
                    listener.onOptionImageClick(favouritesModel.get(getAdapterPosition()), view);
                    break;
                case R.id.img_secured_list_call:
                    listener.onCallIconClicked(favouritesModel.get(getAdapterPosition()), view);
                    break;
                case R.id.ll_message:
                    listener.onItemClick(favouritesModel.get(getAdapterPosition()), view);
                    break;
            }
        }
    }

    /**
     * Favourite value 0 or 1 picks the unselected or selected drawable; other values leave the
     * recycled background unchanged.
     */
    private void setFavIcon(View imageView, int position) {
        switch (favouritesModel.get(position).getIsFavourite()) {
            case 0:
                imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_unselect_favorites_popup));
                break;
            case 1:
                imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_select_favorites_popup));
                break;
        }
    }

    /**
     * The block marker is visible only when getIsBlocked() equals "Y".
     */
    private void setBlockIcon(View imageView, Contact contact) {
        if (!contact.getIsBlocked().equals("Y")) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
