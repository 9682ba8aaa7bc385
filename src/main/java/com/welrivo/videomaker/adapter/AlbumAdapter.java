/*
 * Shows a list of album names and keeps one of them marked as the chosen album. A tap on another
 * row moves the mark, redraws the old and new rows, and tells the callback which album index to
 * load. The callback method is picked from the media type given at construction. setSelected moves
 * the mark from code without firing the callback.
 */
package com.welrivo.videomaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.activity.ImageVideoSelectionActivity;
import com.welrivo.videomaker.interfaces.AlbumCallback;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    Context context;
    ArrayList<String> albums;
    /**
     * Index of the marked row; it starts at 0, so the first album is marked before any tap.
     */
    int album_position = 0;
    AlbumCallback albumCallback;
    ImageVideoSelectionActivity.Type type;
    int width;

    public AlbumAdapter(Context context, ArrayList<String> albums, ImageVideoSelectionActivity.Type type, AlbumCallback albumCallback) {
        this.context = context;
        this.albums = albums;
        this.albumCallback = albumCallback;
        this.type = type;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division: on a 1080-pixel-wide screen each background row is 360 pixels wide.
        width = displayMetrics.widthPixels / 3;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_album_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        if (albums.get(position) != null)
            holder.album_name.setText(albums.get(position));
        else {
            // A null album name is shown with a fixed placeholder label instead of leaving the row
            // empty.
            holder.album_name.setText("Images_____");
        }
        holder.album_name.setSelected(album_position == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already marked does nothing, so the album is not
                // reloaded.
                if (position != album_position) {
                    // Both the old and the new rows are notified; with row 0 marked, a tap on row
                    // 2 rebinds rows 0 and 2.
                    notifyItemChanged(album_position);
                    album_position = position;
                    notifyItemChanged(album_position);
                    // IMAGE calls refreshAlbum and VIDEO calls refreshVideoAlbum; every other
                    // type, BACKGROUND included, falls to refreshBackgroundAlbum.
                    if (type == ImageVideoSelectionActivity.Type.IMAGE) {
                        albumCallback.refreshAlbum(position);
                    } else if (type == ImageVideoSelectionActivity.Type.VIDEO) {
                        albumCallback.refreshVideoAlbum(position);
                    } else
                        albumCallback.refreshBackgroundAlbum(position);
                }
            }
        });
    }

    public void setSelected(int position) {
        if (position != album_position) {
            notifyItemChanged(album_position);
            album_position = position;
            notifyItemChanged(album_position);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView album_name;

        public Holder(View itemView) {
            super(itemView);
            album_name = itemView.findViewById(R.id.album_name);
            // Only background lists resize the label, to a third of the screen width; other types
            // keep the width from the layout.
            if (type == ImageVideoSelectionActivity.Type.BACKGROUND) {
                ViewGroup.LayoutParams layoutParams = album_name.getLayoutParams();
                layoutParams.width = width;
            }

        }
    }
}
