/*
 * Shows video themes as thumbnails and reports a tap on a thumbnail that is not the current choice
 * to the OnVideoChanged listener. A premium badge shows only for premium themes whose music and
 * Unity asset files are not both on disk. The chosen row is tracked as a position that setSelected
 * updates, and filter narrows the shown list by remark from a copy kept at construction.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.interfaces.OnVideoChanged;
import com.welrivo.videomaker.model.video.Video;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.views.DynamicHeightNetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends
        RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightNetworkImageView imageView;
        ImageView selected, premium;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            selected = view.findViewById(R.id.selected);
            premium = view.findViewById(R.id.premium);
        }
    }


    Context context;
    /**
     * Same object the caller passed in; filter clears and refills it in place.
     */
    ArrayList<Video> videos;
    OnVideoChanged onVideoChanged;

    /**
     * Copy of all videos made in the constructor; filter always searches this copy.
     */
    List<Video> allItems = new ArrayList<>();
    boolean isSearched = false;

    public VideoAdapter(Context context, ArrayList<Video> videos, OnVideoChanged onVideoChanged) {
        this.context = context;
        this.videos = videos;
        allItems.addAll(videos);
        this.onVideoChanged = onVideoChanged;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_video, parent, false));
    }

    /**
     * Position of the chosen video in the current list, or -1 when nothing is chosen.
     */
    int selected = -1;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        holder.imageView.setAspectRatio(videos.get(pos).getAspectRatio());
        Glide.with(context)
                .load(videos.get(pos).getThumnailBig())
                .thumbnail(0.4f)
                .into(holder.imageView);

        // A theme counts as downloaded only when both its ThemeName.mp3 and its ThemeName.unity3d
        // exist.
        File musicFile = new File(AndroidPlugin.GetSoundPath(context) + videos.get(pos).getThemeName() + ".mp3");
        File assetFile = new File(AndroidPlugin.GetParticlePath(context) + videos.get(pos).getThemeName() + ".unity3d");
        boolean downloaded = musicFile.exists() && assetFile.exists();

        // A badge shows only when the theme is not downloaded and isPremium() returns 1, so a
        // premium theme loses its badge once both files are present.
        holder.premium.setVisibility(!downloaded && videos.get(pos).isPremium() == 1 ? View.VISIBLE : View.GONE);
        holder.selected.setVisibility(pos == selected ? View.VISIBLE : View.GONE);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video that is already chosen does nothing; the listener is expected
                // to call setSelected.
                if (pos != selected)
                    onVideoChanged.onVideoChanged(pos, videos.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Rebinds only the old and new rows, skipping -1 for either, so moving the choice from 2 to 5
     * refreshes rows 2 and 5.
     */
    public void setSelected(int selected) {
        int prev = this.selected;
        this.selected = selected;

        if (prev != -1)
            notifyItemChanged(prev);

        if (this.selected != -1)
            notifyItemChanged(this.selected);
    }

    /**
     * Same matching as the song list, but on getRemark(). The chosen position is dropped, since
     * positions change.
     */
    public void filter(String charText) {
        List<Video> temp = new ArrayList<>();
        if (!TextUtils.isEmpty(charText)) {
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).getRemark().toLowerCase().contains(charText.toLowerCase())) {
                    temp.add(allItems.get(i));
                }
            }
            isSearched = true;
        } else {
            isSearched = false;
            temp.clear();
            temp.addAll(allItems);
        }

        videos.clear();
        videos.addAll(temp);
        selected = -1;
        notifyDataSetChanged();
        temp.clear();
    }

    /**
     * The position refers to the current, possibly filtered, list.
     */
    public Video getItem(int pos) {
        return videos.get(pos);
    }
}
