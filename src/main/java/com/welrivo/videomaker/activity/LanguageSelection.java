/*
 * Builds the country spinner and language list from the JSON cached in shared preferences,
 * restoring the saved country and languages. onCreate parses the cached list, preselects the saved
 * country by id and shows its languages; showCountry rebuilds the language adapter whenever a
 * different country is chosen. Done writes the country, the adapter's selected languages and the
 * set flag, then passes control to AndroidPlugin.refreshApp along with fromMain. LanguageInstance
 * refers to the live screen between onCreate and onDestroy.
 */
package com.welrivo.videomaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.LanguageAdapter;
import com.welrivo.videomaker.model.video.Country;
import com.welrivo.videomaker.model.video.CountryLangResponse;
import com.welrivo.videomaker.model.video.Language;
import com.welrivo.videomaker.utils.AndroidPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Country and language choice, from the list cached under "country_lang_list". Done saves the
 * choice and refreshes the app's data; the refresh closes this screen.
 */
public class LanguageSelection extends BaseActivity {
    public static LanguageSelection LanguageInstance;

    Spinner countryList;
    RecyclerView recyclerView;
    LanguageAdapter adapter;
    List<Country> countries;
    /**
     * The country whose languages are shown; showCountry compares against it by reference to skip
     * rebuilding.
     */
    Country country;
    /**
     * True when opened from the themes screen; it is passed on unchanged to refreshApp.
     */
    boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        LanguageInstance = this;
        fromMain = getIntent().getBooleanExtra("fromMain", false);
        // Expects the list to be cached already: the parsed response is used without a null check.
        countries = AndroidPlugin.serializeObject(sharedPreferences.getString("country_lang_list", null), CountryLangResponse.class).getCountries();
        countryList = findViewById(R.id.country_list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<String> names = new ArrayList<>();
        for (Country item : countries) {
            names.add(item.getName());
        }
        countryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // The saved country comes first when it is still offered.
        Country saved = AndroidPlugin.serializeObject(sharedPreferences.getString(AndroidPlugin.COUNTRY, null), Country.class);
        // Matched by id, not by object, since the saved country is parsed separately from the
        // list; with no match the spinner stays at position 0.
        for (int i = 0; saved != null && i < countries.size(); i++) {
            if (countries.get(i).getId() == saved.getId()) {
                countryList.setSelection(i);
            }
        }
        countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner may also report its initial selection here; the reference check in
                // showCountry makes that repeat harmless.
                showCountry(countries.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the preselected country straight away, so adapter exists before Done can be
        // tapped.
        showCountry(countries.get(countryList.getSelectedItemPosition()));

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once, so refreshApp below already
                // sees the new country, languages and flag even though the disk write is
                // asynchronous.
                sharedPreferences.edit().putString(AndroidPlugin.COUNTRY, AndroidPlugin.deserialize(country))
                        .putString(AndroidPlugin.LANGUAGES, AndroidPlugin.deserialize(adapter.getSelected()))
                        .putBoolean(AndroidPlugin.COUNTRY_LANGUAGE_SET, true).apply();
                AndroidPlugin.refreshApp(LanguageSelection.this, fromMain);
            }
        });
    }

    /**
     * The saved languages stay chosen for the saved country; another country starts with its first
     * language, since at least one must stay chosen.
     */
    private void showCountry(Country chosen) {
        // The same Country object skips the rebuild, which keeps the user's current ticks.
        if (chosen == country) {
            return;
        }
        country = chosen;
        ArrayList<Language> languages = new ArrayList<>(chosen.getLanguages());
        ArrayList<Language> selected = new ArrayList<>();
        // Keeps only saved languages this country offers, using Language.equals: saved [A, C]
        // against offered [A, B] keeps [A].
        for (Language language : AndroidPlugin.serializeList(sharedPreferences.getString(AndroidPlugin.LANGUAGES, null), Language.class)) {
            if (languages.contains(language)) {
                selected.add(language);
            }
        }
        // A country with no languages leaves the selection empty.
        if (selected.isEmpty() && !languages.isEmpty()) {
            selected.add(languages.get(0));
        }
        adapter = new LanguageAdapter(this, languages, selected);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageInstance = null;
    }
}
