/*
 * Lists the sounds of one category and downloads a sound into the app's sound folder on request. A
 * download request runs a DownloadTask on the thread pool. The task streams the file to a name
 * prefixed with "_", renames it to its final name, and reports progress to whichever row currently
 * shows the sound. When it finishes, it refreshes the row, removes the sound from
 * App.downladingItems and tells the parent, which passes the result on to all sibling tabs. A
 * selection from the parent is held until the adapter exists.
 */
package com.welrivo.videomaker.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.SongsAdapter;
import com.welrivo.videomaker.interfaces.OnAudioDownloadComplete;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.model.sound.SoundCategory;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.ConnectivityAndInternetAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SongsFragment extends BaseFragment {

    RecyclerView recyclerView;
    SongsAdapter adapter;
    /**
     * The category and the parent callback are set only by getInstance, not through the argument
     * bundle.
     */
    SoundCategory item;
    OnAudioDownloadComplete parentCallbacks;
    private SongsFragment(){}
    /**
     * Holds a selection that arrives before the adapter exists; it is applied when the adapter is
     * created.
     */
    private Sound sound;

    public static SongsFragment getInstance(SoundCategory item, OnAudioDownloadComplete parentCallbacks)
    {
        SongsFragment fragment=new SongsFragment();
        fragment.item=item;
        fragment.parentCallbacks=parentCallbacks;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_songs,container,false);
        recyclerView=view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created once and reused when the view is created again, so its state
        // survives tab switches; only the RecyclerView is new.
        if(adapter==null) {
            adapter = new SongsAdapter(context, item.getSounds(), new SongsAdapter.DownloadRequest() {
                @Override
                public void downloadItem(int pos, Sound item) {
                    if(!ConnectivityAndInternetAccess.isConnected(context))
                    {
                      Toast.makeText(context, "Internet not available!", Toast.LENGTH_SHORT).show();
                      return;
                    }
                    DownloadTask task = new DownloadTask(pos, item,item.getId(),item.getSoundFullUrl(),item.getCategoryId(), new DownloadingCallbacks() {
                        @Override
                        public void onComplete(boolean status) {
                            if(adapter!=null) {
                                adapter.notifyItemChanged(pos);
                            }
                        }
                    });
                    // The thread pool lets several downloads run at once, instead of one after
                    // another on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, onSongPlayCallback);
            if(sound!=null)
            {
                adapter.updateSelected(sound);
            }
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops preview playback through the inherited play callback when the fragment is
        // destroyed.
        if(onSongPlayCallback!=null) {
            onSongPlayCallback.pauseSong();
        }
    }

    /**
     * Downloads one sound. A result of "-1" means failure, and any other value is the sound id.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String>
    {
        String soundfile;
        int pos,id;
        int catid;
        String soundurl;
        DownloadingCallbacks callbacks;
        Sound soundsItem;
        SongsAdapter.MyViewHolder viewHolder;


        public DownloadTask(int pos,Sound item,int id, String soundurl,int catid,DownloadingCallbacks callbacks) {
            this.pos = pos;
            this.id=id;
            this.catid=catid;
            this.soundurl=soundurl;
            this.callbacks=callbacks;
            this.soundsItem=item;
            // Is null when the row is off screen, in which case onPreExecute skips resetting the
            // progress views.
            viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            File soundpth = new File(AndroidPlugin.GetSoundPath(context));
            // Marks the sound as in progress; both branches of onPostExecute remove it again.
            App.downladingItems.add(soundsItem);
            if(viewHolder!=null)
            {
                viewHolder.circularProgressBar.setProgress(0);
                viewHolder.downloadingView.setVisibility(View.VISIBLE);
                viewHolder.download.setVisibility(View.GONE);
                viewHolder.percent.setText("0%");
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (!result.equalsIgnoreCase("-1"))
            {
                // The row is found from the sound's current index in the category list, using
                // indexOf, which matches by equals.
                soundfile = AndroidPlugin.GetSoundPath(context) + soundsItem.getSoundName()+".mp3";
                int pos= item.getSounds().indexOf(soundsItem);
                viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                if(viewHolder!=null)
                {
                    viewHolder.downloadingView.setVisibility(View.GONE);
                }
                // The local callback redraws this row, and the parent callback makes every tab
                // that holds the same sound redraw it too.
                callbacks.onComplete(true);
                adapter.notifyItemChanged(pos);
                App.downladingItems.remove(soundsItem);
                parentCallbacks.onComplete(true,soundsItem);
            } else
            {
                // The message depends on connectivity at the moment of failure, not at the start
                // of the download.
                if(ConnectivityAndInternetAccess.isConnected(context)) {
                    Toast.makeText(context, "Download Failed!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, "Internet not available!", Toast.LENGTH_SHORT).show();
                }
                viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                if(viewHolder!=null)
                {
                    viewHolder.downloadingView.setVisibility(View.GONE);
                }
                callbacks.onComplete(false);
                App.downladingItems.remove(soundsItem);
                adapter.notifyItemChanged(pos);
                parentCallbacks.onComplete(false,soundsItem);

            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL(soundurl);
                connection = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding keeps the content length equal to the bytes read,
                // so the percentage stays right.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "-1";
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // Bytes go to the "_" prefixed name first, and the final name appears only after
                // the whole body has been written.
                soundfile = AndroidPlugin.GetSoundPath(context) + "_" + soundsItem.getSoundName()+".mp3";
                // Both the temporary path and the final path must resolve into the sound folder. A
                // sound name containing directory parts such as "../" changes the canonical
                // parent, so the task returns "-1" before anything is written.
                if (!isInSoundFolder(soundfile)
                        || !isInSoundFolder(AndroidPlugin.GetSoundPath(context) + soundsItem.getSoundName() + ".mp3")) {
                    return "-1";
                }
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(soundfile);

                byte data[] = new byte[4096];
                // The total is a long so that total * 100 cannot overflow an int for large files.
                // Example: 1000000 of 4000000 bytes gives 25.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress, only if the total length is known
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (IOException e) {
                Log.e("exc",e.toString());
                return "-1";
            } finally {
                // Both streams are closed here, before the rename below runs.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Moves the finished temporary file to its final name in the same folder.
            File from = new File(soundfile);
            File to = new File(AndroidPlugin.GetSoundPath(context) +  soundsItem.getSoundName()+".mp3");
            from.renameTo(to);
            return String.valueOf(id);

        }

        /**
         * Compares canonical parent directories. The reference is GetSoundPath plus "_", whose
         * parent is the sound folder itself; for example, "/a/sounds/" plus "_" has the parent
         * "/a/sounds".
         */
        private boolean isInSoundFolder(String path) throws IOException {
            File folder = new File(AndroidPlugin.GetSoundPath(context) + "_").getCanonicalFile().getParentFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return folder != null && folder.equals(parent);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The row is looked up on every update because rows are recycled while the list
            // scrolls.
            viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            if(viewHolder!=null) {
                viewHolder.circularProgressBar.setProgress(progress[0]);
                viewHolder.percent.setText(progress[0] + "%");
            }
        }
    }

    public interface DownloadingCallbacks
    {
        void onComplete(boolean status);
    }

    public void refreshData(Sound sound)
    {
        if(adapter!=null)
        {
            // Redraws only the first row that matches by equals.
            if(item.getSounds().contains(sound))
            {
               int pos= item.getSounds().indexOf(sound);
               if(pos!=-1)
               {
                   adapter.notifyItemChanged(pos);
               }
            }
        }
    }

    public void updateSelectedSound(Sound sound)
    {
        // The selection is kept even when there is no adapter, so onViewCreated can apply it
        // later.
        this.sound=sound;
        if(adapter!=null) {
            adapter.updateSelected(sound);
        }
    }

}
