/*
 * Lists video files from the gallery, given as file-system paths, each row showing a frame loaded
 * by Glide, the file name and the running time. The running time is read with
 * MediaMetadataRetriever when the row is bound, and a tap hands the row's path to the
 * ImagesCallback.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.interfaces.ImagesCallback;
import com.welrivo.videomaker.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class VideoSelAdapter extends
        RecyclerView.Adapter<VideoSelAdapter.Holder> {

    public class Holder extends RecyclerView.ViewHolder {

        View parent;
        ImageView imageView;
        TextView name, duration;

        public Holder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            parent = view.findViewById(R.id.parent);
            name = view.findViewById(R.id.name);
            duration = view.findViewById(R.id.duration);

        }
    }


    Context context;
    /**
     * Full paths of video files; each is used as the Glide source, as a File for its name, and as
     * the retriever's data source.
     */
    ArrayList<String> videos;
    ImagesCallback callback;
    ArrayList<String> selectedImages = new ArrayList<>();

    public VideoSelAdapter(Context context, ArrayList<String> videos,ImagesCallback callback) {
        this.context = context;
        this.videos = videos;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.single_gallery_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        Glide.with(context).load(videos.get(position)).into(holder.imageView);
        File file = new File(videos.get(position));
        holder.name.setText(file.getName());

        // The metadata duration is a string of milliseconds, for example "65000", which is parsed
        // and formatted by Util.getStringTime; a missing value shows "00:00".
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videos.get(position));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null)
                holder.duration.setText(Util.getStringTime(Long.parseLong(duration)));
            else  holder.duration.setText("00:00");
            retriever.release();
        }catch (Exception e){
            // unreadable file: no duration is known
            holder.duration.setText("00:00");
        }

        // Uses the position from bind time to pick the path that is passed to the callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onVideoSelected(videos.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
