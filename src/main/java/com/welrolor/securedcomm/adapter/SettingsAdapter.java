/*
 * Lists settings rows from SettingsModel items and reports row taps and switch taps through one
 * OnItemClickListener. onBindViewHolder first sets the title, title colour, the right-hand text or
 * image, then calls bind, which may override those visibilities for two click-option codes. Code
 * 14 shows a switch checked from the DND flags, and code 15 shows a time range or a scheduling
 * prompt depending on the IS_DND_PERM user preference. The holder remembers the model it was bound
 * to, so both click paths report the current item.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.SettingsModel;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    List<SettingsModel> listSettings;
    Context context;
    OnItemClickListener listener;

    public SettingsAdapter(List<SettingsModel> listSettings, OnItemClickListener listener) {
        this.listSettings = listSettings;
        this.listener = listener;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_settings, parent, false);
        // The context is captured here because bind uses it for colours, strings and the
        // UserPreference lookup.
        context = parent.getContext();
        return new SettingsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        SettingsModel settingsModel = listSettings.get(position);
        holder.settingsTitle.setText(settingsModel.getTitle());
        holder.settingsRightImage.setImageResource(R.drawable.settings_ic);
        // A null selected value clears whatever text the recycled view last showed.
        if (settingsModel.getSelectedData() != null)
            holder.settingsRightTitle.setText(settingsModel.getSelectedData());
        else
            holder.settingsRightTitle.setText("");
        // The model's colour is a resource id, resolved through ContextCompat into the actual
        // colour.
        holder.settingsTitle.setTextColor(ContextCompat.getColor(context, settingsModel.getColor()));
        if (settingsModel.isRightTitle()) {
            holder.settingsRightImage.setVisibility(View.GONE);
            holder.settingsRightTitle.setVisibility(View.VISIBLE);
        } else {
            // With no right title, the last two rows hide the chevron image; for a list of 10 that
            // is positions 8 and 9. bind can later turn the image back on for option 15.
            if (position == listSettings.size() - 1 || position == listSettings.size() - 2) {
                holder.settingsRightImage.setVisibility(View.GONE);
            } else {
                holder.settingsRightImage.setVisibility(View.VISIBLE);
            }
            holder.settingsRightTitle.setVisibility(View.GONE);

        }
        // bind must run after the visibility choices above, since its settings for options 14 and
        // 15 are meant to override them.
        holder.bind(settingsModel);
    }

    @Override
    public int getItemCount() {
        return listSettings.size();
    }

    public interface OnItemClickListener {
        void onItemClick(SettingsModel item);
    }

    public class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView settingsTitle, settingsRightTitle, tv_time_value;
        private ImageView settingsRightImage;
        private View bottom_view;
        private Switch aSwitch;
        SettingsModel settingsModel;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            settingsTitle = itemView.findViewById(R.id.settings_title);
            settingsRightTitle = itemView.findViewById(R.id.settings_right_title);
            tv_time_value = itemView.findViewById(R.id.tv_time_value);
            settingsRightImage = itemView.findViewById(R.id.settings_right_image);
            bottom_view = itemView.findViewById(R.id.bottom_view);
            aSwitch = itemView.findViewById(R.id.aswitch);
            // The switch gets its own listener reporting the same bound model, so toggling it is
            // handled like a row tap.
            aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(settingsModel);
                }
            });
            itemView.setOnClickListener(this);
        }

        public void bind(SettingsModel item) {
            // The model is stored so both click listeners report whichever item this holder
            // currently shows.
            settingsModel = item;
            // Option 14 is the switch row: it is checked when either getIsDND() or getIsDndPerm()
            // is "1", and the bottom view is hidden only while checked.
            if (item.getClickOption() == 14) {
                aSwitch.setVisibility(View.VISIBLE);
                if (item.getIsDND().equals("1") || item.getIsDndPerm().equals("1")) {
                    bottom_view.setVisibility(View.GONE);
                    aSwitch.setChecked(true);
                } else {
                    bottom_view.setVisibility(View.VISIBLE);
                    aSwitch.setChecked(false);
                }
                settingsRightImage.setVisibility(View.GONE);

            } else {
                aSwitch.setVisibility(View.GONE);
                bottom_view.setVisibility(View.VISIBLE);
            }

            // Option 15 shows a second text line: when the stored IS_DND_PERM preference is "1" it
            // shows the want_to_schedule prompt without the chevron; otherwise it shows "from -
            // to", e.g. "22:00 - 07:00", with the chevron.
            if (item.getClickOption() == 15) {
                tv_time_value.setVisibility(View.VISIBLE);
                if (UserPreference.getInstance(context.getApplicationContext()).getStringField("IS_DND_PERM").equals("1")){
                    tv_time_value.setText(context.getString(R.string.want_to_schedule));
                    settingsRightImage.setVisibility(View.GONE);
                }
                else {
                    tv_time_value.setText(item.getFromTime() + " - " + item.getToTime());
                    settingsRightImage.setVisibility(View.VISIBLE);
                }
            } else {
                tv_time_value.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(settingsModel);
        }
    }
}
