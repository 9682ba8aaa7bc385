/*
 * Holds one shared holder for an interstitial ad and a rewarded ad from the Google Mobile Ads SDK,
 * and runs a caller's callback once an ad flow ends. The load methods fetch ads using ad unit IDs
 * cached in AndroidPlugin.sharedPreferences, so AndroidPlugin.setContext must run first. The show
 * methods use the stored ads and clear them once shown. The load methods must be called again
 * before the next show. Both flows share the myCallback field and the progress dialog, and they
 * read the static counters and flags on AndroidPlugin and on this class.
 */
package com.welrivo.videomaker.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.welrivo.videomaker.R;

public class AdmobLoadAds
{
    public InterstitialAd interstitial;
    private ProgressDialog progressDialog;


    private static AdmobLoadAds mInstance = null;

    /**
     * Creates the shared instance on first use; every caller after that gets the same object, and
     * so the same loaded ads.
     */
    public static AdmobLoadAds getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AdmobLoadAds();
        }
        return mInstance;
    }

    /**
     * The ad unit ID is read from the preference key "full", which UpdateAdsID writes; without
     * that key the interstitid string resource is used instead.
     */
    public void loadintertialads(Activity activity)
    {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("8FC1376211F2AFBF79F5BBE469BC5BAE")
                .addTestDevice("C0E79AB6A6EEF58C8325681FBECE38DD").build();
        InterstitialAd.load(activity, AndroidPlugin.sharedPreferences.getString("full", activity.getString(R.string.interid)), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd)
                    {
                        // Replaced on every successful load; showInterstitial reads this field and
                        // clears it once the ad appears.
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves the field null, so the next showInterstitial skips
                        // the ad and runs the callback at once.
                        interstitial = null;
                    }
                });
    }


    /**
     * The dialog cannot be cancelled, and while it shows showInterstitial ignores new calls.
     */
    public void showadloader(Context context)
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Ad Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void hideadloader()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Changes the text only while the loader is still visible, just before the ad is shown.
     */
    public void ChangeLoader()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.setMessage("Please wait...");
        }
    }
    /**
     * Shared by the interstitial and rewarded flows; each flow nulls it after calling it, so a
     * stored callback runs at most once.
     */
    MyCallback myCallback;
    /**
     * Alternates ads through AndroidPlugin.AdsClicker: a dismissed ad raises it to 1, and the next
     * call skips the ad, resets it to 0 and calls back at once. Example: call 1 shows an ad and
     * the counter becomes 1; call 2 calls back directly and the counter becomes 0; call 3 shows an
     * ad only if one was loaded again.
     */
    public void showInterstitial(Activity context, MyCallback callback) {
        // A call made while an earlier one's loader shows is dropped; that ad still runs the
        // earlier callback.
        if (progressDialog != null && progressDialog.isShowing())
        {
            return;
        }
        myCallback = callback;
        if (interstitial != null && AndroidPlugin.AdsClicker == 0)
        {
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    Log.d("TAG", "The ad was dismissed.");
                    hideadloader();
                    // Only a dismissal counts toward the alternation; a failed show leaves the
                    // counter unchanged.
                    AndroidPlugin.AdsClicker++;
                    if(myCallback != null)
                    {
                        myCallback.callbackCall();
                        myCallback = null;

                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError)
                {
                    Log.d("TAG", "The ad failed to show.");
                    hideadloader();
                    if(myCallback != null)
                    {
                        myCallback.callbackCall();
                        myCallback = null;

                    }
                }

                @Override
                public void onAdShowedFullScreenContent()
                {
                    // An interstitial object can be shown only once, so it is cleared as soon as
                    // it appears.
                    interstitial = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
            showadloader(context);
            // The loader stays up for 1000 ms, then its text changes and the ad is shown; the
            // Handler posts to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ChangeLoader();
                    interstitial.show(context);
                }
            }, 1000);
        }
        else
        {
            // This branch handles both cases, no loaded ad and a skipped turn, and resets the
            // alternation.
            AndroidPlugin.AdsClicker = 0;
            if(myCallback != null)
            {
                myCallback.callbackCall();
                myCallback = null;
            }
        }
     }





    // ************************************ Reward Video AD  Implementation Code Start Form here ***************************************

    private RewardedAd mRewardedVideoAd;

    public void loadRewardVideoAd(Context context)
    {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("8FC1376211F2AFBF79F5BBE469BC5BAE")
                .addTestDevice("C0E79AB6A6EEF58C8325681FBECE38DD").build();
        // The ad unit ID comes from the preference key "video", with the videoid string resource
        // as the fallback.
        RewardedAd.load(context, AndroidPlugin.sharedPreferences.getString("video", context.getString(R.string.videoid)),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedVideoAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        mRewardedVideoAd = ad;
                    }
                });
    }

    public boolean isrewardedready()
    {

        if (mRewardedVideoAd != null && mRewardedVideoAd != null)
        {
            return true;
        }

        else
        {
            return false;
        }
    }
    /**
     * Static flag that the reward listener sets and that the dismissal handler reads and clears.
     */
    public static boolean adsreward = false;

    /**
     * With no loaded ad, the method returns without calling the callback; the callback stays
     * stored in myCallback until another flow replaces or runs it.
     */
    public void showRewardAd(Activity context, MyCallback callback) {

        myCallback = callback;

        if(mRewardedVideoAd != null)
        {
            mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("mRewardedVideoAd", "Ad was shown.");
                    mRewardedVideoAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("mRewardedVideoAd", "Ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("mRewardedVideoAd", "Ad was dismissed.");
                    // The callback runs only if the reward listener fired before dismissal, so
                    // closing the ad early skips it.
                    if(myCallback != null && adsreward)
                    {
                        adsreward = false;
                        myCallback.callbackCall();
                        myCallback = null;
                    }

                    mRewardedVideoAd = null;
                }
            });

            mRewardedVideoAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d("mRewardedVideoAd", "The user earned the reward.");
                    adsreward = true;

                }
            });
        }
    }

    /**
     * Implemented by callers to continue their own flow after an ad ends.
     */
    public interface MyCallback
    {
        public void callbackCall();
    }

}
