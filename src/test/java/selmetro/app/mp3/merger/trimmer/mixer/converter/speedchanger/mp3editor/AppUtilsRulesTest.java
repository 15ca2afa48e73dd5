package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.TimeZone;

/** The formatters and parsers of AppUtils, SafeFilePath and SettingsPrefs' counters and flags. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    private static long millis(int h, int m, int s, int ms) {
        return ((h * 60L + m) * 60 + s) * 1000 + ms;
    }

    @Test
    public void formatMillisIgnoresTheTimeZoneAndParseTimeToMillisReadsItBack() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            assertEquals("01:02:03.450", AppUtils.formatMillis(millis(1, 2, 3, 450)));
            assertEquals("00:01:30.500", AppUtils.formatMillis(millis(0, 1, 30, 500)));
            assertEquals(millis(13, 2, 3, 450),
                    AppUtils.parseTimeToMillis("HH:mm:ss.SS", AppUtils.formatMillis(millis(13, 2, 3, 450))));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(millis(0, 1, 30, 0), AppUtils.parseTimeToMillis("HH:mm:ss", "00:01:30"));
        assertEquals(-1, AppUtils.parseTimeToMillis("HH:mm:ss", "1 min"));
        assertEquals(-1, AppUtils.parseTimeToMillis("HH:mm:ss", null));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreAny() {
        assertEquals("04:07", AppUtils.formatDuration(millis(0, 4, 7, 999)));
        assertEquals("02:03:09", AppUtils.formatDuration(millis(2, 3, 9, 10)));
    }

    @Test
    public void formatFileSizePicksTheLargestUnitBelowTheSize() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char dot = symbols.getDecimalSeparator();
        assertEquals("0", AppUtils.formatFileSize(0));
        assertEquals("1" + symbols.getGroupingSeparator() + "000 B", AppUtils.formatFileSize(1000));
        assertEquals("1" + dot + "5 KB", AppUtils.formatFileSize(1536));
        assertEquals("1 MB", AppUtils.formatFileSize(1024 * 1024));
        assertEquals("2" + dot + "5 MB", AppUtils.formatFileSize((int) (2.5 * 1024 * 1024)));
        assertEquals("1" + dot + "2 GB", AppUtils.formatFileSize((int) (1.2 * 1024 * 1024 * 1024)));
    }

    @Test
    public void buildFilePathMakesTheFolderAndKeepsOnlyLettersAndDigits() {
        File folder = new File(Environment.getExternalStorageDirectory(), "out/deeper");
        String path = SafeFilePath.buildFilePath(folder.getPath(), "My song! #2_\u00e9-(live).", ".mp3");
        assertTrue(folder.isDirectory());
        assertEquals(new File(folder, "Mysong2\u00e9live.mp3").getAbsolutePath(), path);
    }

    @Test
    public void everyFifthDashboardToolClickAllowsAnInterstitial() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        for (int clicks = 1; clicks <= 9; clicks++) {
            dashboard.findViewById(R.id.Mp3MixLayout).performClick();
            // The stored count starts at 1, so the 4th and 9th clicks reach a multiple of five.
            assertEquals("after " + clicks + " clicks", (clicks + 1) % 5 == 0, SettingsPrefs.shouldShowInterstitial());
        }
    }

    @Test
    public void savingALanguageStoresItAndFlagsTheScreensForUpdate() {
        // Mp3EditorApplication.onCreate has opened this test's fresh settings.
        assertFalse(SettingsPrefs.isUpdateScreenPending());
        SettingsPrefs.saveLanguage("fr");
        assertEquals("fr", SettingsPrefs.getLanguage());
        assertTrue(SettingsPrefs.isUpdateScreenPending());
        SettingsPrefs.clearUpdateScreenFlag();
        assertFalse(SettingsPrefs.isUpdateScreenPending());
        assertEquals("fr", SettingsPrefs.getLanguage());
    }
}
