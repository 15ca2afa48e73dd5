/*
 * Shows a settings screen that displays the currently chosen language and offers rows for changing
 * the language, rating the app, sending feedback and opening a privacy page. onCreate runs a
 * locale step and an ad initialiser, inflates the layout, then looks up the views and places an
 * optional banner before wiring click handlers, because the handlers and the language label need
 * the views already found. The banner is kept in a field so the resume, pause and destroy
 * callbacks can pass the lifecycle on to it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;

import java.util.Locale;

public class AppSettingActivity extends AppCompatActivity {
    /**
     * Set in initializeUI and null until it runs, so bindListeners must be called after it.
     */
    private LinearLayout topBannerAdLayout, changeLanguageLayout, bottomBannerAdLayout, privacyPolicyLayout, rateUsLayout, sendFeedbackLayout;
    private TextView activityTitleTextView;
    private TextView currentLangTextView;
    private ImageView toolbarBackImageView;
    /**
     * Language code read in bindListeners; an empty stored value is replaced by the device default
     * before the label is chosen.
     */
    private String currentLanguage = "";
    /**
     * Stays null when no network was available or the helper returned no view, which is why each
     * lifecycle callback checks it.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so whatever it changes for this activity is in place before
        // the layout is inflated and strings are read.
        Mp3EditorApplication.applyLocale(this);
        AppInitializer.initialize();
        setContentView(R.layout.activity_app_setting);
        initializeUI();
        bindListeners();
    }

    private void initializeUI() {
        topBannerAdLayout = findViewById(R.id.TopBannerAdLayout);
        changeLanguageLayout = findViewById(R.id.ChangeLanguageLayout);
        bottomBannerAdLayout = findViewById(R.id.BottomBannerAdLayout);
        privacyPolicyLayout = findViewById(R.id.privacyPolicyLayout);
        rateUsLayout = findViewById(R.id.RateUsLayout);
        sendFeedbackLayout = findViewById(R.id.SendfeedbackLayout);
        activityTitleTextView = findViewById(R.id.ActivityTitleTextview);
        currentLangTextView = findViewById(R.id.CurrentLangTextView);
        toolbarBackImageView = findViewById(R.id.ToolbarBackImageView);
        activityTitleTextView.setText(getResources().getString(R.string.general_setting));
        // Without a connection no banner is created, leaving both slots empty.
        if (AppUtils.isNetworkAvailable(this)) {
            adView = AdHelper.createBannerAdView(this);
            if (adView != null) {
                // Alternate the banner between the top and bottom slots
                if (AdHelper.getBannerCounter() % 2 == 0) {
                    topBannerAdLayout.addView(adView);
                } else {
                    bottomBannerAdLayout.addView(adView);
                }
            }
        }
    }

    private void bindListeners() {
        toolbarBackImageView.setOnClickListener(view -> finish());
        // The instance is discarded; it is constructed with this context before the static
        // getLanguage call below reads the stored value.
        new SettingsPrefs(this);
        currentLanguage = SettingsPrefs.getLanguage();
        // A null from getLanguage would throw here; an empty string falls back to the default
        // locale's code, e.g. a device set to German yields "de".
        if (currentLanguage.isEmpty()) {
            currentLanguage = Locale.getDefault().getLanguage();
        }
        // Codes outside these fourteen leave the label with the text the layout gave it, e.g. "pt"
        // matches no branch.
        if (currentLanguage.contentEquals("en")) {
            currentLangTextView.setText(getResources().getString(R.string.english_txt));
        } else if (currentLanguage.contentEquals("cs")) {
            currentLangTextView.setText(getResources().getString(R.string.czech_txt));
        } else if (currentLanguage.contentEquals("da")) {
            currentLangTextView.setText(getResources().getString(R.string.danish_txt));
        } else if (currentLanguage.contentEquals("de")) {
            currentLangTextView.setText(getResources().getString(R.string.german_txt));
        } else if (currentLanguage.contentEquals("el")) {
            currentLangTextView.setText(getResources().getString(R.string.greek_txt));
        } else if (currentLanguage.contentEquals("es")) {
            currentLangTextView.setText(getResources().getString(R.string.spanish_txt));
        } else if (currentLanguage.contentEquals("fr")) {
            currentLangTextView.setText(getResources().getString(R.string.french_txt));
        } else if (currentLanguage.contentEquals("hu")) {
            currentLangTextView.setText(getResources().getString(R.string.hungarian_txt));
        } else if (currentLanguage.contentEquals("it")) {
            currentLangTextView.setText(getResources().getString(R.string.italian_txt));
        } else if (currentLanguage.contentEquals("ja")) {
            currentLangTextView.setText(getResources().getString(R.string.japanses_txt));
        } else if (currentLanguage.contentEquals("ko")) {
            currentLangTextView.setText(getResources().getString(R.string.korean_txt));
        } else if (currentLanguage.contentEquals("nl")) {
            currentLangTextView.setText(getResources().getString(R.string.dutch_txt));
        } else if (currentLanguage.contentEquals("ru")) {
            currentLangTextView.setText(getResources().getString(R.string.russian_txt));
        } else if (currentLanguage.contentEquals("tr")) {
            currentLangTextView.setText(getResources().getString(R.string.turkish_txt));
        }
        rateUsLayout.setOnClickListener(view -> {
            AppUtils.openAppStorePage(AppSettingActivity.this);
        });
        sendFeedbackLayout.setOnClickListener(view -> {
            AppUtils.sendFeedbackEmail(AppSettingActivity.this);
        });
        privacyPolicyLayout.setOnClickListener(view -> {
            AppUtils.openDeveloperWebsite(AppSettingActivity.this);
        });
        changeLanguageLayout.setOnClickListener(view -> {
            startActivity(new Intent(AppSettingActivity.this, LanguageActivity.class));
            // Passing 0 for both animations makes the switch to the language screen happen without
            // a transition.
            overridePendingTransition(0, 0);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the banner when the screen ends; no new one is made for this instance,
            // since initializeUI runs only from onCreate.
            adView.destroy();
        }
    }
}
