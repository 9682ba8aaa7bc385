/*
 * Lists local sound files with a name and size and lets a tap play or pause a song through
 * OnSongPlayCallback. Action buttons show only on the row for the sound passed to updateSelected.
 * filter narrows the shown list by name against allItems, a copy of the entries taken at
 * construction, and writes the result back into the items list in place. Sounds listed in
 * App.downladingItems ignore taps.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.interfaces.OnSongPlayCallback;
import com.welrivo.videomaker.model.sound.Sound;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineSongsAdapter extends RecyclerView.Adapter<OfflineSongsAdapter.MyViewHolder> {
    Context context;
    List<Sound> items;
    /**
     * Filled once in the constructor, so sounds added to items later are not seen by filter.
     */
    List<Sound> allItems = new ArrayList<>();
    boolean isSearched = false;
    OnSongPlayCallback songPlayCallback;

    public OfflineSongsAdapter(Context context, List<Sound> items, OnSongPlayCallback songPlayCallback) {
        this.context = context;
        this.items = items;
        allItems.addAll(items);
        this.songPlayCallback = songPlayCallback;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_offline_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        holder.title.setText(items.get(pos).getSoundName());
        holder.size.setText(items.get(pos).getSoundSize());
        // Buttons show only when this row equals the sound last given to updateSelected; with none
        // given, every row hides them.
        holder.buttns.setVisibility(seleceted != null && seleceted.equals(items.get(pos)) ? View.VISIBLE : View.GONE);
        // The File is built at bind time, but exists is checked on each tap, so a file deleted
        // after binding ignores taps.
        final File file = new File(items.get(pos).getPath());
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.downladingItems.contains(items.get(pos)))
                    return;
                if (file.exists()) {
                    // A tap on the sound the player already holds toggles play and pause; any
                    // other sound is started through playSong.
                    if (songPlayCallback.isCurrentSound(items.get(pos))) {
                        songPlayCallback.tooglePaying();
                    } else {
                        songPlayCallback.playSong(items.get(pos), true);
                    }
                }
                // Runs even when the file is missing, so all rows rebind after every tap.
                notifyDataSetChanged();
            }
        });

        // The whole row repeats the play button's logic, so tapping anywhere on the row behaves
        // the same.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.downladingItems.contains(items.get(pos)))
                    return;
                if (file.exists()) {
                    if (songPlayCallback.isCurrentSound(items.get(pos))) {
                        songPlayCallback.tooglePaying();
                    } else {
                        songPlayCallback.playSong(items.get(pos), true);
                    }
                }
                notifyDataSetChanged();
            }
        });

    }


    Sound seleceted;

    public void updateSelected(Sound seleceted) {
        // The old index is looked up before the field is replaced, so both the old and the new row
        // are rebound; -1 for a sound not shown skips that row.
        int pre = this.items.indexOf(this.seleceted);
        this.seleceted = seleceted;
        int pos = this.items.indexOf(seleceted);
        if (pre != -1) {
            notifyItemChanged(pre);
        }
        if (pos != -1) {
            notifyItemChanged(pos);
        }
    }

    public void filter(String text) {
        ArrayList<Sound> filtered = new ArrayList<>();

        // Matching ignores case and accepts a substring: the text rain matches a sound named
        // Summer Rain.
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).getSoundName().toLowerCase().contains(text.toLowerCase())) {
                    filtered.add(allItems.get(i));
                }
            }
            isSearched = true;
        } else {
            isSearched = false;
            filtered.clear();
            filtered.addAll(allItems);
        }
        // items is cleared and refilled rather than replaced, so the list passed in at
        // construction holds the filtered content too.
        items.clear();
        items.addAll(filtered);
        notifyDataSetChanged();
        filtered.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, size;
        public View use;
        public View buttns;
        public ImageView play;
        public LinearLayout item_back;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_name);
            size = itemView.findViewById(R.id.song_size);
            use = itemView.findViewById(R.id.use);
            buttns = itemView.findViewById(R.id.buttns);
            play = itemView.findViewById(R.id.play_icon);
            item_back = itemView.findViewById(R.id.song_item_linear);
        }
    }
}
