/*
 * Shows a fixed row of MAX_COUNT slots for chosen images: filled slots show the image and a cancel
 * button, and the rest stay blank. A cancel tap passes the slot index and path to
 * ImagesCallback.remove. getActualItemCount gives the number of filled slots.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.activity.ImageVideoSelectionActivity;
import com.welrivo.videomaker.interfaces.ImagesCallback;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.Holder> {

    Context context;
    ArrayList<String> images;

    ImagesCallback callback;


    public SelectedImageAdapter(Context context, ArrayList<String> images, ImagesCallback callback) {
        this.context = context;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.single_selected_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // Whether a slot is filled is judged by the shared selectedImages list, while the path is
        // read from images, so images must hold an entry at every index below that list's size.
        if (position >= ImageVideoSelectionActivity.selectedImages.size()) {
            holder.cancel.setVisibility(View.GONE);
            // Resource 0 clears the image, so a recycled slot does not keep showing an earlier
            // picture.
            holder.imageView.setImageResource(0);
        } else {
            holder.cancel.setVisibility(View.VISIBLE);
            Glide.with(context).load(images.get(position)).into(holder.imageView);
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.remove(position, images.get(position));
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // The count is always MAX_COUNT, so empty slots are drawn even when fewer images are
        // chosen.
        return ImageVideoSelectionActivity.MAX_COUNT;
    }

    public int getActualItemCount() {
        return images.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView, border;
        View cancel;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            border = itemView.findViewById(R.id.border);
            cancel = itemView.findViewById(R.id.cancel);
        }
    }
}
