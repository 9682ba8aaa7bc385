/*
 * Takes an image file path from the launching intent and shows a blocking progress dialog while
 * ResizeImage produces a resized copy. It then opens the UCrop screen on that copy with a 9:16
 * aspect ratio and a 1500x1500 maximum output, writing to a new timestamped PNG. On a successful
 * crop, the original and cropped paths are packed into a JSON object. That object is sent to the
 * Unity object SelectImage if AndroidPlugin reports a Unity connection. Every result of the crop
 * request closes the activity.
 */
package com.welrivo.videomaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.interfaces.ResizeCallback;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.ResizeImage;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CropActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * Path from the "originalImage" extra, kept so it can be reported to Unity next to the cropped
     * path.
     */
    String originalImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        originalImage = getIntent().getStringExtra("originalImage");
        Uri sourceUri=Uri.fromFile(new File(originalImage));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading photo...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled, so the user waits until the resize callback dismisses it
        // and launches the crop screen.
        progressDialog.show();

        new ResizeImage(this, sourceUri).getResizedImage(new ResizeCallback() {
            @Override
            public void onResized(String filePath) {
                progressDialog.dismiss();
                Uri resizedUri = Uri.fromFile(new File(filePath));
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(Color.parseColor("#1C2029"));
                options.setStatusBarColor(Color.parseColor("#1C2029"));
                options.setActiveControlsWidgetColor(Color.parseColor("#FFFFFF"));
                options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));

                options.withMaxResultSize(
                        1500,
                        1500);

                // Each launch gets a fresh destination name from getfilepath, so an earlier crop
                // is not overwritten.
                Intent intent = UCrop.of(resizedUri, Uri.parse(getfilepath()))
                        .withAspectRatio(9, 16)
                        .withOptions(options)
                        .getIntent(CropActivity.this);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, UCrop.REQUEST_CROP);
            }
        });
    }




    /**
     * Appends the current millisecond time and ".png" to the base path as returned, with no
     * separator added. For example, a base "/x/crops/" and time 12345 give "/x/crops/12345.png",
     * so the base must already end with a separator.
     */
    private String getfilepath() {
        String path = AndroidPlugin.GetCroppedImagePath(this);
        return path + System.currentTimeMillis() + ".png";
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("original", originalImage);
                    result.put("cropped", UCrop.getOutput(data).toString().replaceAll("file://",""));
                    // Without a Unity connection the result is only announced by a toast, and the
                    // activity still closes below.
                    if (AndroidPlugin.isConnectedWithUnity) {
                        UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", result.toString());
                        finish();
                    } else {
                        Toast.makeText(this, "GetSelectedImgPath will be sent to unity!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
                Toast.makeText(this, "Crop failed!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Any other result code, such as the user backing out of the crop screen, closes
                // the activity without sending anything.
                finish();
            }
        }
    }

}
