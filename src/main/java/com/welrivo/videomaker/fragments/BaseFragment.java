package com.welrivo.videomaker.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welrivo.videomaker.interfaces.MainCallback;
import com.welrivo.videomaker.interfaces.OnSongPlayCallback;

/**
 * Gives its subclasses the hosting activity as context, and as their player and error callbacks
 * when the activity implements them.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected OnSongPlayCallback onSongPlayCallback;
    protected MainCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnSongPlayCallback) {
            onSongPlayCallback = (OnSongPlayCallback) context;
        }
        if (context instanceof MainCallback) {
            callback = (MainCallback) context;
        }
    }
}
