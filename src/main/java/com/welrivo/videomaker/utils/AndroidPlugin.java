/*
 * Serves as a static bridge between the Unity player and native Android screens. It launches
 * activities with intent extras, creates storage folders, and stores ad unit IDs and server data
 * in SharedPreferences. Most members depend on the static context and sharedPreferences that
 * setContext sets, and the methods that take no context also ask Unity to send it again. At launch
 * or refresh, getLanguage and getData fetch data with Retrofit. Depending on the outcome, they
 * show LanguageSelection, store the videos and finish in doCompletion, or ask Unity for a
 * no-internet dialog. The static dialog, AdsClicker and isConnectedWithUnity are shared with other
 * classes.
 */
package com.welrivo.videomaker.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.activity.CropActivity;
import com.welrivo.videomaker.activity.ImageVideoSelectionActivity;
import com.welrivo.videomaker.activity.LanguageSelection;
import com.welrivo.videomaker.activity.MainActivity;
import com.welrivo.videomaker.activity.PreviewActivity;
import com.welrivo.videomaker.activity.SongSelectActivity;
import com.welrivo.videomaker.model.video.Country;
import com.welrivo.videomaker.model.video.CountryLangResponse;
import com.welrivo.videomaker.model.video.Language;
import com.welrivo.videomaker.model.video.VideoResponse;
import com.welrivo.videomaker.server.ApiCalls;
import com.welrivo.videomaker.server.RetrofitClientInstance;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AndroidPlugin
{
    /**
     * Each construction replaces the static instance, so the last object built becomes the one
     * that instance() returns.
     */
    public AndroidPlugin()
    {
        instance = this;
    }

    /**
     * Progress dialog from refreshApp; getData's error paths and doCompletion dismiss it and null
     * it.
     */
    public static ProgressDialog dialog;

    /**
     * Any running MainActivity is finished first, so only the newly started one remains.
     */
    public static void CallMain(final Context context)
    {
        if (MainActivity.MainInstance != null)
        {
            MainActivity.MainInstance.finish();
        }
        Log.e("Android Call", "Called Main");
        Intent i = new Intent(context, MainActivity.class);
        context.startActivity(i);
    }

    /**
     * Only logs the ID; no screen is opened.
     */
    public static void CallParticleStore(final Context context, String id)
    {
        Log.e("CallParticleStore", id);
    }

    public static void CallImagesAndVideo(final Context context, boolean multiple, int aspect_x, int aspect_y, String path, int max_count)
    {
        Intent i = new Intent(context, ImageVideoSelectionActivity.class);

        // A max_count of 0 means the default limit of 6 items.
        if (max_count == 0)
        {
            max_count = 6;
        }
        i.putExtra("aspect_x", aspect_x);
        i.putExtra("aspect_y", aspect_y);
        i.putExtra("path", path);
        i.putExtra("MAX_COUNT", max_count);
        i.putExtra("imageSelectionMode", multiple ? ImageVideoSelectionActivity.SelectionMode.MULTIPLE : ImageVideoSelectionActivity.SelectionMode.SINGLE);
        context.startActivity(i);
    }

    /**
     * The picker is fixed to one item at a 9:16 aspect with an empty path; the caller's path
     * travels under "orgpath".
     */
    public static void CallSingleImagesAndVideo(final Context context, String path)
    {
        Intent i = new Intent(context, ImageVideoSelectionActivity.class);

        i.putExtra("aspect_x", 9);
        i.putExtra("aspect_y", 16);
        i.putExtra("path", "");
        i.putExtra("MAX_COUNT", 1);
        i.putExtra("orgpath", path);

        i.putExtra("imageSelectionMode", ImageVideoSelectionActivity.SelectionMode.SINGLE);
        context.startActivity(i);
    }

    public static void CallSongs(final Context context, int duration)
    {
        Intent i = new Intent(context, SongSelectActivity.class);
        i.putExtra("duration", duration);
        context.startActivity(i);
    }

    public static void CallCrop(final Context context, String imagePath)
    {
        Intent cropIntent = new Intent(context, CropActivity.class);
        cropIntent.putExtra("originalImage", imagePath);
        context.startActivity(cropIntent);
    }

    /**
     * The folder lives in the internal files dir, created if missing, and the returned path ends
     * with a slash; for example, a files dir of /data/x/files gives /data/x/files/CroppedImages/.
     */
    public static String GetCroppedImagePath(final Context context)
    {
        String path = context.getFilesDir() + "/CroppedImages/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String GetCroppedVideoPath(final Context context)
    {
        String path = context.getFilesDir() + "/CroppedVideos/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Returns the same app-named media folder as GetMainVideoPath, not a DCIM folder.
     */
    public static String getDirectoryDCIM() {
        return GetMainVideoPath();
    }

    public static String GetCreationPath(final Context context)
    {
        // Relies on getPackageStorageDir finding a matching media dir; a null result throws at
        // getAbsolutePath.
        String path = getPackageStorageDir(context.getString(R.string.app_name)).getAbsolutePath() + File.separator;
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String GetSoundPath(final Context context)
    {
        String path = context.getFilesDir() + "/Sound/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Resolves to the same folder as GetCreationPath and GetMainVideoPath.
     */
    public static String GetSoundCropPath(final Context context)
    {
        String path = getPackageStorageDir(context.getString(R.string.app_name)).getAbsolutePath() + File.separator;
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String GetVideoPath(final Context context)
    {
        String path = context.getFilesDir() + "/Video/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Uses the static context and the singular folder name CroppedVideo, which is a different
     * folder from the CroppedVideos of the overload that takes a Context.
     */
    public static String GetCroppedVideoPath()
    {
        if(context == null)
        {
            setcontextagain();
        }
        String path = context.getFilesDir() + "/CroppedVideo/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }
    public static String GetImagePath()
    {
        if (context == null)
        {
            setcontextagain();
        }

        String path = context.getFilesDir() + "/Images/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }
    /**
     * Resolves to the same CroppedImages folder as GetCroppedImagePath, but through the static
     * context.
     */
    public static String GetCroppedPath()
    {
        if (context == null)
        {
            setcontextagain();
        }

        String path = context.getFilesDir() + "/CroppedImages/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }
    public static String GetParticlePath(final Context context)
    {
        String path = context.getFilesDir() + "/Particles/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }
    public static String GetFilePath()
    {
        if (context == null)
        {
            setcontextagain();
        }
        // Creates a folder named files inside the internal files dir, for example
        // /data/x/files/files/.
        String path = context.getFilesDir() + "/files/";
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * The JSON must hold all four keys. A missing key makes getString throw before apply, so
     * nothing is stored; for example, {"banner":"a","full":"b","video":"c"} saves none of the
     * values. AdmobLoadAds reads "full" and "video".
     */
    public static void UpdateAdsID(String json)
    {
        try
        {
            JSONObject adIds = new JSONObject(json);
            sharedPreferences.edit().putString("banner", adIds.getString("banner"))
                    .putString("full", adIds.getString("full"))
                    .putString("video", adIds.getString("video"))
                    .putString("appopen", adIds.getString("appopen")).apply();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static String GetMainVideoPath()
    {
        if(context == null)
        {
            setcontextagain();
        }
        String path = getPackageStorageDir(context.getString(R.string.app_name)).getAbsolutePath() + File.separator;
        File dir = new File(path);
        if (!dir.exists())
        {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Picks the first external media dir under the user's primary storage and creates subFolder
     * inside it. Returns null when none matches or when any exception is swallowed.
     */
    private static File getPackageStorageDir(String subFolder)
    {
        File dir = null;
        try
        {
            for (int i = 0; i < context.getExternalMediaDirs().length; i++)
            {
                // Only media dirs under the primary external storage's Android/media folder
                // qualify, and the first match wins because of the break.
                if (context.getExternalMediaDirs()[i].getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/"))
                {
                    dir = new File(context.getExternalMediaDirs()[i], subFolder);

                    if (!dir.exists())
                    {
                        dir.mkdirs();
                    }
                    break;
                }
            }
        } catch (Exception e)
        {
        }
        return dir;
    }

    /**
     * The argument is ignored; Unity's DIALOG object always gets OnStopCapturing with "ads".
     */
    public static void videoComplete(String s)
    {
        UnityPlayer.UnitySendMessage("DIALOG", "OnStopCapturing", "ads");
    }
    /**
     * Only posts a message asking the Unity object PackageManager to call setcontext; the callers
     * read context right after this returns.
     */
    public static void setcontextagain()
    {
        UnityPlayer.UnitySendMessage("PackageManager", "setcontext", "");
    }
    /**
     * strarr must hold at least two elements: strarr[0] is the video file path and strarr[1] a
     * flag. The file is passed to the media scanner twice, once through scanFile and once through
     * the scan broadcast, before PreviewActivity opens.
     */
    public void playerscreen(String[] strarr)
    {

        if (context == null)
        {
            setcontextagain();
        }

        MediaScannerConnection.scanFile(context, new String[]{
                        strarr[0]}, new String[]{"mp4"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("PATH", "Scanned " + path + ":");
                        Log.i("PATH", "-> uri=" + uri);

                    }
                });
        Uri fileUri = Uri.fromFile(new File(strarr[0]));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        context.sendBroadcast(scanFileIntent);
        Intent i = new Intent(context, PreviewActivity.class);
        i.putExtra("filepath", strarr[0]);
        i.putExtra("creation", 1);
        i.putExtra("fromMain", false);
        // Any casing of "ads", such as "ADS", adds the ads extra with value 0; other values leave
        // it out.
        if(strarr[1].equalsIgnoreCase("ads"))
        {
            i.putExtra("ads", 0);
        }
        context.startActivity(i);

    }

    /**
     * Alternation counter for interstitials; AdmobLoadAds raises it after a dismissed ad and
     * resets it to 0 on a skipped turn.
     */
    public static int AdsClicker =0;

    public static int GetQualitySetting()
    {
        // Returns 0 when no quality has been stored.
        return sharedPreferences.getInt("quality", 0);
    }

    /**
     * When false, each request to Unity is replaced by a toast, and screens are started directly.
     */
    public static boolean isConnectedWithUnity = true;

    public static AndroidPlugin instance;
    /**
     * Creates the object on first use; the constructor itself stores it, so both paths share one
     * field.
     */
    public static AndroidPlugin instance()
    {
        if (instance == null)
        {
            instance = new AndroidPlugin();
        }

        return instance;
    }
    /**
     * Turns any object into JSON with a new Gson each call; getLanguage uses it to cache the
     * response.
     */
    public static <E> String deserialize(E customObj)
    {
        Gson gson = new Gson();
        return gson.toJson(customObj);
    }

    public static <E> String deserialize(List<E> customObjList)
    {
        Gson gson = new Gson();
        return gson.toJson(customObjList);
    }
    /**
     * A null or malformed input gives null instead of an exception.
     */
    public static <T> T serializeObject(String json, Class<T> classOfT)
    {
        Type type = TypeToken.getParameterized(classOfT, classOfT).getType();
        if (json == null)
        {
            return null;
        }
        try
        {
            return new Gson().fromJson(json, type);
        }
        catch (JsonSyntaxException exception)
        {
            return null;
        }
    }

    /**
     * A null or malformed input gives an empty list, so callers can iterate without a null check.
     */
    public static <T> ArrayList<T> serializeList(String json, Class<T> classOfT)
    {
        Type type = TypeToken.getParameterized(ArrayList.class, classOfT).getType();
        if (json == null)
        {
            return new ArrayList<>();
        }
        try
        {
            return new Gson().fromJson(json, type);
        }catch (JsonSyntaxException exception)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Set only through setContext; the path methods without a context, the toasts and doCompletion
     * use it.
     */
    public static Context context;

    public static void setContext(Context newContext)
    {
        context = newContext;
        // Also binds sharedPreferences to the file MySharedPref, so setContext must run before
        // UpdateAdsID, LuanchApp or GetQualitySetting.
        sharedPreferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
    }
    public static SharedPreferences sharedPreferences;
    /**
     * Boolean preference that decides at launch whether country and languages were already chosen.
     */
    public static String COUNTRY_LANGUAGE_SET = "COUNTRY_LANGUAGE_SET";
    /**
     * Preference holding the chosen Country as JSON; getData needs it to build its request.
     */
    public static String COUNTRY = "COUNTRY";
    public static String LANGUAGES = "LANGUAGES";
    /**
     * Preference reset to 0 on every launch.
     */
    public static String INDEX = "INDEX";
    public static boolean shouldRefresh = false;
    public static String songname = "";
    /**
     * songs are marked unloaded before the fetch; the dialog is closed later by getData's error
     * paths or by doCompletion.
     */
    public static void refreshApp(Context context, boolean isSettings)
    {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Refreshing data...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        App.isSongsLoaded = false;
        getData(context, isSettings);
    }

    /**
     * When a selection exists, videos are fetched and the country list is re-cached silently;
     * otherwise the list is fetched and LanguageSelection is opened.
     */
    public static void LuanchApp(Context context)
    {
        sharedPreferences.edit().putInt(INDEX, 0).apply();
        if (sharedPreferences.getBoolean(COUNTRY_LANGUAGE_SET, false))
        {
            getData(context, false);
            getLanguage(context, true);
        } else
        {
            getLanguage(context, false);
        }
    }

    /**
     * With onlySave, the response is only cached and no screen or dialog appears. Otherwise a
     * network failure asks Unity for the no-internet dialog, as a missing body does.
     */
    private static void getLanguage(Context context, boolean onlySave)
    {
        if (sharedPreferences == null)
        {
            sharedPreferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        }
        ApiCalls service = RetrofitClientInstance.getRetrofitInstance().create(ApiCalls.class);
        Map<String, String> params = new HashMap<>();
        params.put("secureToken", "getCountryDataMagically");
        Call<CountryLangResponse> countryNLanguages = service.getCountryNLanguages(params);
        countryNLanguages.enqueue(new Callback<CountryLangResponse>()
        {
            @Override
            public void onResponse(Call<CountryLangResponse> call, Response<CountryLangResponse> response)
            {
                CountryLangResponse body = response.body();
                if (body == null)
                {
                    if (isConnectedWithUnity)
                    {
                        if (onlySave)
                        {
                            return;
                        } else
                        {
                            UnityPlayer.UnitySendMessage("Main Camera", "ShowNoInternetDialog", "Good Morning");
                        }
                    } else
                    {
                        Toast.makeText(context, "ShowNoInternetDialog called on unity!", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    // The body is cached as JSON under country_lang_list before any screen opens.
                    sharedPreferences.edit().putString("country_lang_list", deserialize(body)).apply();
                    if (onlySave)
                    {
                        return;
                    } else
                    {
                        // Both branches open LanguageSelection with fromMain set to false; only
                        // the disconnected one also shows a toast.
                        if (isConnectedWithUnity)
                        {
                            Intent intent = new Intent(context, LanguageSelection.class);
                            intent.putExtra("fromMain", false);
                            context.startActivity(intent);
                        } else
                        {
                            Intent intent = new Intent(context, LanguageSelection.class);
                            intent.putExtra("fromMain", false);
                            context.startActivity(intent);
                            Toast.makeText(context, "ShowCountryList called on unity!", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CountryLangResponse> call, Throwable t)
            {
                if (!onlySave)
                {
                    if (isConnectedWithUnity)
                    {
                        UnityPlayer.UnitySendMessage("Main Camera", "ShowNoInternetDialog", "Good Morning");
                    } else
                    {
                        Toast.makeText(context, "ShowNoInternetDialog called on unity!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private static void getData(Context context, boolean isSettings)
    {

        if (sharedPreferences == null)
        {
            sharedPreferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        }
        // A missing COUNTRY preference makes serializeObject return null, and country.getId() then
        // throws.
        Country country = serializeObject(sharedPreferences.getString(COUNTRY, null), Country.class);
        // The stored language list, or an empty list if none is stored, is turned into the
        // country_lang_id parameter through Util.getLanguages.
        String languageList = Util.getLanguages(serializeList(sharedPreferences.getString(LANGUAGES, null), Language.class));
        ApiCalls service = RetrofitClientInstance.getRetrofitInstance().create(ApiCalls.class);
        Map<String, String> params = new HashMap<>();
        params.put("secureToken", "getVideosMagically");
        params.put("country_id", country.getId() + "");
        params.put("country_lang_id", languageList);
        Call<VideoResponse> videosCall = service.getVideosWithCategory(params);
        videosCall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                VideoResponse body = response.body();
                if (body != null)
                {
                    // Videos are stored before doCompletion, so the screens opened there can read
                    // them.
                    StorageUtils.getInstance().storeVideos(body);
                    doCompletion(isSettings);
                } else
                {
                    // An empty body is handled like a network failure, and an open
                    // LanguageSelection is also finished.
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (isConnectedWithUnity)
                    {
                        if (LanguageSelection.LanguageInstance != null)
                        {
                            LanguageSelection.LanguageInstance.finish();
                        }
                        UnityPlayer.UnitySendMessage("Main Camera", "ShowNoInternetDialog", "Good Morning");
                    } else
                    {
                        Toast.makeText(context, "ShowNoInternetDialog called on unity!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                if (isConnectedWithUnity)
                {
                    UnityPlayer.UnitySendMessage("Main Camera", "ShowNoInternetDialog", "Good Morning");
                } else
                {
                    Toast.makeText(context, "ShowNoInternetDialog called on unity!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    /**
     * Closes the refresh dialog and any open LanguageSelection, then picks the next screen. From
     * settings, it shows a toast and restarts MainActivity; otherwise it asks Unity to load its
     * preview screen; without Unity, it starts MainActivity directly. Toasts and intents use the
     * static context, not the one passed to getData.
     */
    private static void doCompletion(boolean isSettings) {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        if (LanguageSelection.LanguageInstance != null)
        {
            LanguageSelection.LanguageInstance.finish();
        }
        if (isConnectedWithUnity)
        {
            if (isSettings) {
                Toast.makeText(context, "Data updated!", Toast.LENGTH_SHORT).show();
                CallMain(context);
            }else {
                UnityPlayer.UnitySendMessage("Main Camera", "LoadPreviewAndroidScreen", "Good Morning");
            }
        } else
        {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            Toast.makeText(context, "MainActivity called on unity!", Toast.LENGTH_SHORT).show();
        }
    }
}
