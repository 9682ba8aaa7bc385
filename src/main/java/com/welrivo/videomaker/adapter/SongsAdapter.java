/*
 * Binds a list of sounds to rows and turns taps into playback, download requests or a final
 * choice. Each row checks whether the sound's .mp3 already exists under the sound folder and
 * whether the sound is in App.downladingItems; these two facts decide which icons show and what a
 * tap does. Playback and downloading are handed to the two callbacks given to the constructor. A
 * tap on the download icon of a sound that is already on disk sends its path to Unity and closes
 * the hosting activity. filter narrows the shown list by name from a copy kept at construction,
 * and updateSelected moves the "use" marker.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.activity.SongSelectActivity;
import com.welrivo.videomaker.interfaces.OnSongPlayCallback;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongsAdapter extends
        RecyclerView.Adapter<SongsAdapter.MyViewHolder> {

    /**
     * Caches the views of one single_song row so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView size;
        public CircularProgressBar circularProgressBar;
        public TextView title, percent;
        public View downloadingView;
        public View use;
        public ImageView download, play;
        public LinearLayout item_back;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_name);
            size = view.findViewById(R.id.song_size);
            download = view.findViewById(R.id.download_icon);
            use = view.findViewById(R.id.use);
            play = view.findViewById(R.id.play_icon);
            item_back = view.findViewById(R.id.song_item_linear);
            downloadingView = view.findViewById(R.id.downloadingView);
            circularProgressBar = view.findViewById(R.id.circularProgressBar);
            percent = view.findViewById(R.id.percent);
        }
    }

    Context context;
    /**
     * The very list object the caller passed in, not a copy; filter clears and refills it, so the
     * caller's list changes too.
     */
    List<Sound> items;
    public interface DownloadRequest{
        void downloadItem(int pos, Sound sound);
    }
    DownloadRequest callback;
    OnSongPlayCallback songPlayCallback;
    /**
     * Sound whose row shows the "use" view; rows are matched with equals, and null means no row
     * shows it.
     */
    Sound seleceted;

    /**
     * Snapshot of every sound taken in the constructor; filter always searches this copy, so
     * sounds added to the caller's list later are not found by a search.
     */
    List<Sound> allItems = new ArrayList<>();
    boolean isSearched = false;

    public SongsAdapter(Context context, List<Sound> sounds, DownloadRequest downloadRequest,
                        OnSongPlayCallback songPlayCallback) {
        this.context = context;
        items = sounds;
        allItems.addAll(sounds);
        this.callback = downloadRequest;
        this.songPlayCallback = songPlayCallback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.single_song, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // This position is captured by all three click listeners below, so each listener acts on
        // the sound that was at this index at bind time.
        final int pos = holder.getAdapterPosition();
        holder.title.setText(items.get(pos).getSoundName());
        holder.size.setText(items.get(pos).getSoundSize());
        holder.downloadingView.setVisibility(App.downladingItems.contains(items.get(pos)) ? View.VISIBLE : View.GONE);
        holder.use.setVisibility(seleceted != null && seleceted.equals(items.get(pos)) ? View.VISIBLE : View.GONE);

        // The file name is the sound name plus ".mp3"; whether the file exists decides between
        // playing and downloading in every handler below.
        final File file = new File(AndroidPlugin.GetSoundPath(context) +
                items.get(pos).getSoundName() + ".mp3");

        if (file.exists())
            holder.download.setVisibility(View.GONE);
        else
            holder.download.setVisibility(View.VISIBLE);

        // Runs after the existence check so that a sound being downloaded never shows the download
        // icon, even when a file by that name already exists.
        if (App.downladingItems.contains(items.get(pos))) {
            holder.download.setVisibility(View.GONE);
        }

        // A sound that is downloading ignores taps; a sound on disk toggles if it is already the
        // current sound and otherwise starts playing; a missing sound is passed to the download
        // callback with its position.
        holder.play.setOnClickListener(new View.OnClickListener() {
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
                } else {
                    callback.downloadItem(pos, items.get(pos));
                }
                // Rebinds every row so the icons and the downloading indicator follow the new
                // playback or download state.
                notifyDataSetChanged();
            }
        });

        // Tapping anywhere on the row follows the same rules as the play icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.downladingItems.contains(items.get(pos))) {
                    return;
                }
                if (file.exists()) {
                    if (songPlayCallback.isCurrentSound(items.get(pos))) {
                        songPlayCallback.tooglePaying();
                    } else {
                        songPlayCallback.playSong(items.get(pos), true);
                    }
                } else {
                    callback.downloadItem(pos, items.get(pos));
                }
                notifyDataSetChanged();
            }
        });

        // Unlike the other two handlers, a sound already on disk is taken as the final choice here
        // instead of being played.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.downladingItems.contains(items.get(pos))) {
                    return;
                } else {
                    if (file.exists()) {
                        // Stays an empty string if building the JSON object fails, and that empty
                        // string is still sent.
                        String json = "";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("path", file.getPath());
                            json = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The chosen path is stored on AndroidPlugin whether or not Unity is
                        // connected.
                        AndroidPlugin.songname = file.getPath();
                        if (AndroidPlugin.isConnectedWithUnity) {
                            UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", json);
                        } else {
                            Toast.makeText(context, "GetSelectedMusicPath called on Unity!", Toast.LENGTH_SHORT).show();
                        }
                        ((SongSelectActivity) context).onBackPressed();
                        ((SongSelectActivity) context).finish();
                    } else {
                        callback.downloadItem(pos, items.get(pos));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rows are found by indexOf in the current, possibly filtered, list; for example, moving the
     * marker from the sound at 3 to the one at 7 rebinds rows 3 and 7, and a sound not in the list
     * (-1) is skipped.
     */
    public void updateSelected(Sound seleceted) {
        int prev = items.indexOf(this.seleceted);
        this.seleceted = seleceted;
        int current = items.indexOf(this.seleceted);

        if (prev != -1)
            notifyItemChanged(prev);

        if (current != -1)
            notifyItemChanged(current);
    }

    /**
     * Case-insensitive substring match on the sound name, so "rain" keeps "Rain Drops"; null or
     * empty text restores all sounds from the snapshot.
     */
    public void filter(String charText) {
        List<Sound> temp = new ArrayList<>();
        if (!TextUtils.isEmpty(charText)) {
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).getSoundName().toLowerCase().contains(charText.toLowerCase())) {
                    temp.add(allItems.get(i));
                }
            }
            isSearched = true;
        } else {
            isSearched = false;
            temp.clear();
            temp.addAll(allItems);
        }

        items.clear();
        items.addAll(temp);
        notifyDataSetChanged();
        // Safe to clear here because addAll above copied the references into items.
        temp.clear();
    }
}
