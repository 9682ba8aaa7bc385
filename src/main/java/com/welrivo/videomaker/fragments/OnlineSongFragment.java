/*
 * Shows the online sound catalogue as one tab per category, keeping only sounds long enough for
 * the requested duration. When the catalogue is already cached, the tabs are built straight away.
 * Otherwise a loading view shows while the catalogue is fetched from the server, and the reply is
 * cached before the tabs are built. Each tab is a SongsFragment held in the tabs list, and the
 * pager adapter reads that list for each page, the tab count and the titles. Selection changes and
 * finished downloads are passed on to every tab, and the last viewed tab index is kept in shared
 * preferences under "INDEX".
 */
package com.welrivo.videomaker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.interfaces.OnAudioDownloadComplete;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.model.sound.SoundCategory;
import com.welrivo.videomaker.model.sound.SoundResponse;
import com.welrivo.videomaker.model.video.Country;
import com.welrivo.videomaker.model.video.Language;
import com.welrivo.videomaker.server.ApiCalls;
import com.welrivo.videomaker.server.RetrofitClientInstance;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.StorageUtils;
import com.welrivo.videomaker.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineSongFragment extends Fragment implements OnAudioDownloadComplete {
    /**
     * Backs the pager and is filled once by initViews, with one entry per category that still has
     * sounds after filtering.
     */
    ArrayList<SongsFragment> tabs=new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    SoundResponse response;
    /**
     * Minimum value a sound must reach, read from the arguments in onViewCreated and compared with
     * the sound's size value divided by 1000.
     */
    int duration;
    View data_layout,loading_view;

    /**
     * The duration goes through the argument bundle so it comes back with the fragment, and
     * onViewCreated reads it before any tab is built.
     */
    public static OnlineSongFragment getInstance(int duration)
    {
        OnlineSongFragment fragment=new OnlineSongFragment();
        Bundle args=new Bundle();
        args.putInt("duration",duration);
        fragment.setArguments(args);
        return fragment;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_online_songs,container,false);
        tabLayout=view.findViewById(R.id.tabLayout);
        viewPager=view.findViewById(R.id.viewPager);

        data_layout=view.findViewById(R.id.data_layout);
        loading_view=view.findViewById(R.id.loading_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments()!=null)
        {
            duration=getArguments().getInt("duration");
        }
        // A non-null adapter means this instance outlived its view, so the existing adapter is
        // reattached. Calling initViews again would append a second copy of every tab.
        if(adapter==null)
        {
            // App.isSongsLoaded is set only after a fetched catalogue has been stored, so
            // initViews can read the cached copy without a network call.
            if(App.isSongsLoaded)
            {
                initViews();
            }
            else
            {
                data_layout.setVisibility(View.GONE);
                loading_view.setVisibility(View.VISIBLE);
                getSongData();
            }
        }
        else
        {
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            // The new ViewPager has no listeners, so the listener is added again; each selected
            // page saves its index so the next opening returns to it.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    StorageUtils.getInstance().getPreferences().edit().putInt("INDEX",position).apply();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Page 0 is already the pager's default, so only a nonzero saved index needs a jump,
            // and false skips the scroll animation.
            if(StorageUtils.getInstance().getPreferences().getInt("INDEX",0)!=0)
            {
                viewPager.setCurrentItem(StorageUtils.getInstance().getPreferences().getInt("INDEX",0),false);
            }
        }
    }

    /**
     * Keeps a sound if its size string is empty or if getMillisFromString of it divided by 1000 is
     * at least duration. Example: with duration 30, a value of 45000 gives 45 and is kept, while
     * 20000 gives 20 and is dropped. The category's list is replaced in place by the kept sounds,
     * and a category left empty gets no tab, so tab positions can differ from category positions.
     */
    private void initViews()
    {
        response=StorageUtils.getInstance().getSounds();
        for (int i = 0; i < response.getData().size(); i++)
        {
          SoundCategory item=response.getData().get(i);
          List<Sound> data=new ArrayList<>();
          for (Sound sound:item.getSounds())
          {
              if(!sound.getSoundSize().equals("")) {
                  if ((Util.getMillisFromString(sound.getSoundSize())/1000) >= duration) {
                      data.add(sound);
                  }
              }
              else
              {
                  data.add(sound);
              }
          }

          if(!data.isEmpty())
          {
              response.getData().get(i).setSounds(data);
              tabs.add(SongsFragment.getInstance(response.getData().get(i),this) );

          }
        }

        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than the activity's.
        adapter=new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StorageUtils.getInstance().getPreferences().edit().putInt("INDEX",position).apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        if(StorageUtils.getInstance().getPreferences().getInt("INDEX",0)!=0)
        {
            viewPager.setCurrentItem(StorageUtils.getInstance().getPreferences().getInt("INDEX",0),false);
        }
    }

    /**
     * Sends the selection to every tab so that only one row across all categories shows as
     * selected; a tab whose adapter does not yet exist keeps the selection for later.
     */
    public void updateCurrentModel(Sound item)
    {
        for (int i=0;i<tabs.size();i++)
        {
            tabs.get(i).updateSelectedSound(item);
        }
    }

    /**
     * A download finished in one tab is reported to all tabs, so every tab whose list holds that
     * sound redraws its row.
     */
    @Override
    public void onComplete(boolean status, Sound sound) {
        for (int i=0;i<tabs.size();i++)
        {
            tabs.get(i).refreshData(sound);
        }
    }


    private void getSongData()
    {
        // The preferences handle is a shared static field that is filled here on first use.
        if (AndroidPlugin.sharedPreferences == null) {
            AndroidPlugin.sharedPreferences = getContext().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        }

        Country country = AndroidPlugin.serializeObject(AndroidPlugin.sharedPreferences.getString(AndroidPlugin.COUNTRY, null), Country.class);
        String langs = Util.getLanguages(AndroidPlugin.serializeList(AndroidPlugin.sharedPreferences.getString(AndroidPlugin.LANGUAGES, null), Language.class));
        ApiCalls service = RetrofitClientInstance.getRetrofitSoundInstance().create(ApiCalls.class);
        Map<String, String> params = new HashMap<>();
        params.put("secureToken", "getSoundsAudioLyrics");
        // The country must already be saved, because getId is called on it directly.
        params.put("country_id", "" + country.getId());
        params.put("country_lang_id", langs);
        Call<SoundResponse> call=service.getSongsWithCategory(params);

        call.enqueue(new Callback<SoundResponse>() {
            @Override
            public void onResponse(Call<SoundResponse> call, Response<SoundResponse> response) {
                SoundResponse data=response.body();
                if(data!=null)
                {
                    // The reply is stored and flagged before the isAdded check, so a reply that
                    // arrives after the picker closed still serves the next opening.
                    StorageUtils.getInstance().storeSounds(data);
                    App.isSongsLoaded=true;
                    // A reply that comes after the picker has closed is only stored.
                    if(!isAdded())
                        return;
                    data_layout.setVisibility(View.VISIBLE);
                    loading_view.setVisibility(View.GONE);
                    initViews();
                }
                else if(isAdded())
                {
                    Toast.makeText(getContext(), "Data update failed!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SoundResponse> call, Throwable t) {
                if(isAdded())
                    Toast.makeText(getContext(), "Data update failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //ADAPTER for View PAger with Tabs
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            // Only the visible tab reaches the resumed state; the other tabs stop at started.
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        // This determines the fragment for each tab
        @Override
        public Fragment getItem(int position) {
            return tabs.get(position);
        }

        // This determines the number of tabs
        @Override
        public int getCount() {
            return tabs.size();
        }

        // This determines the title for each tab
        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the category name of the SongsFragment at that position.
            return tabs.get(position).item.getCategoryName();
        }
    }
}
