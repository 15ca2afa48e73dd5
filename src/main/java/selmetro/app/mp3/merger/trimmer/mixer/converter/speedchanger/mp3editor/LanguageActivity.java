/*
 * Shows a list of language names and, on a tap, saves the matching language code, applies it to
 * the application context and returns to the dashboard. A shown name is tied to its code only by
 * list position, so LANGUAGE_CODES and LANGUAGE_NAMES must keep the same order and length.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;

/**
 * Lists the languages AppSettingActivity can label. A tap stores the code and reopens the
 * dashboard so the screens are rebuilt in that locale.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * Parallel to LANGUAGE_NAMES: entry i is the code saved when row i is tapped. Tapping the
     * fourth row (german_txt) saves "de". A new language goes into both arrays at the same index.
     */
    private static final String[] LANGUAGE_CODES = {"en", "cs", "da", "de", "el", "es", "fr", "hu", "it", "ja", "ko", "nl", "ru", "tr"};
    private static final int[] LANGUAGE_NAMES = {R.string.english_txt, R.string.czech_txt, R.string.danish_txt,
            R.string.german_txt, R.string.greek_txt, R.string.spanish_txt, R.string.french_txt, R.string.hungarian_txt,
            R.string.italian_txt, R.string.japanses_txt, R.string.korean_txt, R.string.dutch_txt, R.string.russian_txt,
            R.string.turkish_txt};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and the strings read below come from the saved
        // locale.
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_language);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(getResources().getString(R.string.change_language));
        findViewById(R.id.ToolbarBackImageView).setOnClickListener(view -> finish());
        // Labels are resolved at run time, so they follow the locale applied above.
        String[] names = new String[LANGUAGE_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getResources().getString(LANGUAGE_NAMES[i]);
        }
        ListView listView = findViewById(R.id.LanguageListView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SettingsPrefs.saveLanguage(LANGUAGE_CODES[position]);
            // The new code is applied to the application context as well as saved, so the rebuilt
            // dashboard and later screens use it.
            Mp3EditorApplication.applyLocale(getApplicationContext());
            // CLEAR_TOP finishes the screens above the dashboard and recreates it in the new locale.
            Intent intent = new Intent(LanguageActivity.this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }
}
