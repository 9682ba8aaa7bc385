/*
 * Shows gallery images as thumbnails and records taps in the static selectedImages list of
 * ImageVideoSelectionActivity rather than in the adapter. In MULTIPLE mode each tap appends the
 * tapped path until MAX_COUNT entries are held and then asks the callback to refresh. In any other
 * mode a tap replaces the whole selection with that one path and reports it at once. Rows whose
 * path is in the shared list show a border.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.activity.ImageVideoSelectionActivity;
import com.welrivo.videomaker.interfaces.ImagesCallback;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    Context context;
    ArrayList<String> images;

    ImagesCallback callback;

    ImageVideoSelectionActivity.SelectionMode imageSelectionMode;

    public ImageAdapter(Context context, ArrayList<String> images, ImageVideoSelectionActivity.SelectionMode imageSelectionMode, ImagesCallback callback) {
        this.context = context;
        this.images = images;
        this.callback = callback;
        this.imageSelectionMode = imageSelectionMode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.single_gallery_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Positions past the end of the list are left unbound rather than throwing.
        if (position > images.size() - 1) return;
        Glide.with(context).load(images.get(position)).into(holder.imageView);
        // contains compares path strings, so the border follows the shared list, not a flag kept
        // in this adapter.
        if (ImageVideoSelectionActivity.selectedImages.contains(images.get(position))) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageSelectionMode == ImageVideoSelectionActivity.SelectionMode.MULTIPLE) {
                    // The limit counts every entry in the shared list; when it is full, a tap only
                    // shows a short message and changes nothing.
                    if (ImageVideoSelectionActivity.selectedImages.size() < ImageVideoSelectionActivity.MAX_COUNT) {
                        ImageVideoSelectionActivity.selectedImages.add(images.get(position));
                        callback.refresh();
                        notifyItemChanged(position);
                    } else {
                        Toast.makeText(context, "Select only " + ImageVideoSelectionActivity.MAX_COUNT + " photos", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Clearing first leaves exactly one path in the shared list before
                    // onImageSelected is called.
                    ImageVideoSelectionActivity.selectedImages.clear();
                    ImageVideoSelectionActivity.selectedImages.add(images.get(position));
                    callback.onImageSelected(images.get(position));
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView, border;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            border = itemView.findViewById(R.id.border);
        }
    }
}
