/*
 * Base activity that opens a private preferences store named MySharedPref on creation and holds it
 * in a package-visible field for subclasses.
 */
package com.welrivo.videomaker.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

   SharedPreferences sharedPreferences;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      sharedPreferences = getSharedPreferences("MySharedPref", MODE_PRIVATE);
   }
}
