/*
 * Checks the language setting end to end: it opens AppSettingActivity, follows its Intent to
 * LanguageActivity and picks German. It then checks the stored preference, the JVM default Locale,
 * the restart of DashboardActivity and the label a fresh settings screen shows. Because the pick
 * changes Locale.getDefault, the default is captured for each test instance and restored
 * afterwards.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Captured when the instance is constructed, before the test body changes the default.
     */
    private final Locale original = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(original);
    }

    private static String label(AppSettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.CurrentLangTextView)).getText().toString();
    }

    @Test
    public void pickingGermanStoresItAppliesTheLocaleAndReopensTheDashboard() {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // A fresh settings screen starts labelled English.
        assertEquals(settings.getString(R.string.english_txt), label(settings));
        settings.findViewById(R.id.ChangeLanguageLayout).performClick();
        LanguageActivity language = TestMedia.next(settings, LanguageActivity.class);

        ListView list = language.findViewById(R.id.LanguageListView);
        int german = -1;
        // Finds German's position by matching the localized string, so the test does not depend on
        // the list order.
        for (int i = 0; i < list.getCount(); i++) {
            if (language.getString(R.string.german_txt).equals(list.getItemAtPosition(i))) {
                german = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(german, null, list), german, german);

        assertEquals("de", SettingsPrefs.getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(language.isFinishing());
        // peek leaves the started Intent queued, unlike getNextStartedActivity, so the dashboard
        // can still be started from it below.
        Intent reopen = shadowOf(language).peekNextStartedActivity();
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        DashboardActivity dashboard = TestMedia.next(language, DashboardActivity.class);
        assertEquals("de", dashboard.getResources().getConfiguration().locale.getLanguage());
        // A second settings screen reads the stored language, and its label must now be German.
        assertEquals(settings.getString(R.string.german_txt),
                label(Robolectric.buildActivity(AppSettingActivity.class).setup().get()));
    }
}
