/*
 * Shows chat media items as thumbnails chosen by media type and opens the matching viewer or
 * player when a thumbnail is tapped. The adapter-wide context field is filled in
 * onCreateViewHolder and then read by onBindViewHolder and the click handlers, which works because
 * RecyclerView always creates a holder before binding it. Holders are reused, so each bind first
 * resets the scale type and the video overlay before it picks a branch.
 */
package com.welrolor.securedcomm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.MediaData;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
    ArrayList<MediaData> mediaList;
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView img_media, img_video;
        public TextView tv_time;
        public RelativeLayout container_view;
        /**
         * The scale type from the layout, captured once so that a bind can undo the CENTER scaling
         * set for audio when a recycled holder later shows an image or a video.
         */
        final ImageView.ScaleType defaultScaleType;

        public MyViewHolder(View view) {
            super(view);
            img_media = (ImageView) view.findViewById(R.id.img_media);
            defaultScaleType = img_media.getScaleType();
            img_video = (ImageView) view.findViewById(R.id.img_video);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            container_view = (RelativeLayout) view.findViewById(R.id.container_view);
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.img_media:
                    break;
            }
        }
    }
    public MediaAdapter(ArrayList<MediaData> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media, parent, false);
        // Each new holder overwrites this shared field with its view's context, and binding and
        // click handlers read it from here.
        context = itemView.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MediaData mediaData = mediaList.get(position);
        // The reset comes before the switch because this holder may last have been bound to an
        // audio item, which left the scale type at CENTER.
        holder.img_media.setScaleType(holder.defaultScaleType);
        // A media type of -1 or an empty local path skips the thumbnail logic and clears the
        // image, so a recycled holder shows no stale picture.
        if (mediaData.getMediaType() != -1 && !TextUtils.isEmpty(mediaData.getMediaUrlLocal())) {
            Syso.print(" mediaData.getMediaUrlLocal() "+mediaData.getMediaUrlLocal());
            // media types: 1 = image, 2 = video, 3 = audio
            switch (mediaData.getMediaType()){
                case 1:
                    //Image Thumbnail
                    holder.img_video.setVisibility(View.GONE);
                     Utils.showImage(context, "file:///"+mediaData.getMediaUrlLocal(), holder.img_media, R.drawable.group_chat1_popup_gallary);
                    break;
                case 3:
                    //Audio Thumbnail
                    holder.img_video.setVisibility(View.GONE);
                    Utils.showImage(context, null, holder.img_media, R.drawable.group_chat1_popup_audio);
                    holder.img_media.setScaleType(ImageView.ScaleType.CENTER);
                    break;
                case 2:
                    //Video Thumbnail
                    holder.img_video.setVisibility(View.VISIBLE);
                    // The video thumbnail is built from getMediaURL, not from the local path, and
                    // the img_video overlay marks the item as a video.
                    Utils.showImage(context, Utils.createThumbImage(mediaData.getMediaURL()), holder.img_media, R.drawable.group_chat1_popup_vedio);

                    break;
            }
        } else {
            holder.img_video.setVisibility(View.GONE);
            holder.img_media.setImageDrawable(null);
        }
        holder.img_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mediaData.getMediaType()){
                    case 1:
                        new ImageShowDialog(context, mediaData.getMediaURL(), false).show();
                        break;
                    case 3:
                        Utils.playMusicPlayer(context, "file:///" + mediaData.getMediaUrlLocal());
                        break;
                    case 2:
                        Utils.playVideoPlayer(context, mediaData.getMediaUrlLocal());
                        break;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }
}
