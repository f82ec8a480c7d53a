/*
 * Fills a settings list where each row has a left title plus either a right-side value or a
 * navigation arrow. Rows are recycled through a ViewHolder kept in the view tag. Styling is partly
 * fixed by position and partly driven by each model's isRightTitle flag, and later steps override
 * earlier ones. For example, at position 4 the right value is set to a red "English", but it is
 * hidden again when isRightTitle is false. Positions 7 and 8 have their titles turned red.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.SettingsModel;

import java.util.List;

public class listSettingsAdapter extends BaseAdapter {

    Context context;
    List<SettingsModel> list;
    LayoutInflater inflater;

    public listSettingsAdapter(Activity context,List<SettingsModel> list){
        this.context=context;
        this.list=list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike the contact grid, items are returned by position, and each row's id is its
        // position.
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {

        // Writes the position and whether a view was reused to standard output on every call.
        System.out.println("===position====="+position);
        ViewHolder mViewHolder = null;
        if (convertview == null) {
            System.out.println("=====convert view null============");

            convertview = inflater.inflate(R.layout.list_row_settings, viewGroup, false);
            mViewHolder = new ViewHolder(convertview);
            convertview.setTag(mViewHolder);
        } else {
            System.out.println("=====convert view not null============");

            mViewHolder = (ViewHolder) convertview.getTag();
        }

        mViewHolder.lefttitle.setText(list.get(position).getTitle());
        // The title colour is reset to black on every call, so a reused view that was red at
        // position 7 or 8 starts out black again.
        mViewHolder.lefttitle.setTextColor(context.getResources().getColor(R.color.black));

        // Right-side values are fixed by position and do not come from the model: "English" at 4
        // and "Medium" at 6.
        if(position==4)
        {
            mViewHolder.rightTitle.setVisibility(View.VISIBLE);
            mViewHolder.rightTitle.setText("English");
            mViewHolder.rightTitle.setTextColor(context.getResources().getColor(R.color.red));
        }
        else if(position==6)
        {
            mViewHolder.rightTitle.setVisibility(View.VISIBLE);
            mViewHolder.rightTitle.setText("Medium");
            mViewHolder.rightTitle.setTextColor(context.getResources().getColor(R.color.red));
        }
        else
        {

            mViewHolder.lefttitle.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Runs after the black reset above, so rows 7 and 8 end with red titles whatever their
        // other settings.
        if(position==7||position==8)
        {
            mViewHolder.lefttitle.setTextColor(context.getResources().getColor(R.color.red));
        }



       // The model flag decides the trailing control. When it is true the arrow is hidden. When it
       // is false the arrow is shown and the right value is hidden, which overrides the position-4
       // and position-6 settings above.
       if(list.get(position).isRightTitle())
       {
           mViewHolder.rightNavButton.setVisibility(View.GONE);
       }
       else
       {
           mViewHolder.rightNavButton.setVisibility(View.VISIBLE);
           mViewHolder.rightTitle.setVisibility(View.GONE);
       }


        return convertview;
    }

    /**
     * Caches the three views found in list_row_settings so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView lefttitle;
        ImageView rightNavButton;
        TextView rightTitle;


        public ViewHolder(View view) {
            lefttitle = (TextView) view.findViewById(R.id.settings_title);
            rightTitle = (TextView) view.findViewById(R.id.settings_right_title);
            rightNavButton = (ImageView) view.findViewById(R.id.settings_right_image);
        }
    }
}
