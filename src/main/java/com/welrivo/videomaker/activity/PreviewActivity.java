/*
 * Plays the video named by the filepath extra in a looping VideoView, shares it through a
 * FileProvider content URI, and controls how the screen is left. The interstitial is loaded in
 * onCreate so it can be ready when the user leaves.
 */
package com.welrivo.videomaker.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.utils.AdmobLoadAds;
import com.welrivo.videomaker.utils.RateShareUtil;

import java.io.File;

/**
 * Plays a made video in a loop and shares it. With the "ads" extra, leaving goes through the
 * interstitial as the search screens do; a new creation ("creation" 1) may ask for a rating.
 */
public class PreviewActivity extends AppCompatActivity {
    VideoView videoView;
    String filepath;
    boolean ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        filepath = getIntent().getStringExtra("filepath");
        // Only the presence of the extra counts, whatever its value.
        ads = getIntent().hasExtra("ads");
        if (ads) {
            AdmobLoadAds.getInstance().loadintertialads(this);
        }

        videoView = findViewById(R.id.video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player, since VideoView has no looping setter of
                // its own.
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(filepath);
        // Calling start before preparation finishes is allowed; VideoView plays once prepared.
        videoView.start();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen button through onBackPressed so both ways out behave the
                // same.
                onBackPressed();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        if (getIntent().getIntExtra("creation", 0) == 1) {
            RateShareUtil.getInstance(this).showRateDialog();
        }
    }

    private void share() {
        // The authority is the package name plus .provider, which must match the app's
        // FileProvider, and the file must lie in a path it exposes.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filepath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app temporary read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share video"));
    }

    @Override
    public void onBackPressed() {
        if (!ads) {
            finish();
            return;
        }
        // With ads, the screen finishes only from the ad's callback.
        AdmobLoadAds.getInstance().showInterstitial(this, new AdmobLoadAds.MyCallback() {
            @Override
            public void callbackCall() {
                finish();
            }
        });
    }
}
