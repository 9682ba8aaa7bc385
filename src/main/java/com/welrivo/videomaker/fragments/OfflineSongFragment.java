/*
 * Lists MediaStore audio at least as long as the duration argument, in seconds, loading it once in
 * a background task and reusing the adapter when the view is recreated. getInstance stores the
 * duration in the arguments, and onViewCreated reads it and starts GetData. GetData's
 * onPostExecute builds the adapter on the main thread, applies any sound given earlier to
 * updateCurrentModel, and shows the empty view when nothing matched. Play events go to the hosting
 * activity's OnSongPlayCallback set by BaseFragment.
 */
package com.welrivo.videomaker.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.OfflineSongsAdapter;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.utils.Util;

import java.util.ArrayList;

/**
 * The songs on the device that are at least `duration` seconds long, read from MediaStore the way
 * SearchOfflineSongActivity reads them. Playing goes through the hosting activity.
 */
public class OfflineSongFragment extends BaseFragment {
    RecyclerView recyclerView;
    View empty_view;
    OfflineSongsAdapter adapter;
    ArrayList<Sound> songs = new ArrayList<>();
    int duration;
    private Sound sound;

    public static OfflineSongFragment getInstance(int duration) {
        OfflineSongFragment fragment = new OfflineSongFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("duration", duration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_songs, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        empty_view = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the arguments that getInstance sets.
        duration = getArguments().getInt("duration");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The fragment can outlive its view, so a later onViewCreated reattaches the existing
        // adapter instead of querying again.
        if (adapter == null) {
            new GetData().execute();
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Kept for an adapter built later, as SongsFragment does.
     */
    public void updateCurrentModel(Sound sound) {
        this.sound = sound;
        if (adapter != null) {
            adapter.updateSelected(sound);
        }
    }

    private class GetData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String[] projection = {MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION};
            // Rows are sorted by display name, and the cursor is closed on every exit; a null
            // cursor yields no songs.
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.AudioColumns.DISPLAY_NAME + " ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    long millis = cursor.getLong(2);
                    // Whole seconds after truncation, so with duration 15 a 14,999 ms track (14 s)
                    // is left out and a 15,000 ms one is kept.
                    if (millis / 1000 >= duration) {
                        // songs.size() before the add is the new song's index in the list.
                        songs.add(new Sound(path, 0, "", Util.getStringTime(millis), cursor.getString(1), path, "", songs.size(), "", "", 0, path));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onSongPlayCallback stays null when the activity does not implement
            // OnSongPlayCallback.
            adapter = new OfflineSongsAdapter(context, songs, onSongPlayCallback);
            if (sound != null) {
                adapter.updateSelected(sound);
            }
            recyclerView.setAdapter(adapter);
            empty_view.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
