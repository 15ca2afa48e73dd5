/*
 * Checks AppUtils' time, duration and file-size formatting and its time parsing, SafeFilePath's
 * name cleaning, SettingsPrefs' interstitial counter and screen-update flag, and AppUtils' sharing
 * and deleting of MediaStore tracks, all under Robolectric. Two tests change state the whole
 * process shares: the default time zone and Build.VERSION.SDK_INT. Each puts the old value back in
 * a finally block, so a failed assertion cannot leak the change into later tests. The media tests
 * call TestMedia.install before they create songs under StoragePaths directories and register them
 * with the content resolver.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.TimeZone;

/** The formatters and parsers of AppUtils, SafeFilePath and SettingsPrefs' counters and flags. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    /**
     * Works in long from the first multiply (h * 60L), so large hour counts cannot overflow int.
     * For example, 1, 2, 3, 450 gives ((60 + 2) * 60 + 3) * 1000 + 450 = 3723450.
     */
    private static long millis(int h, int m, int s, int ms) {
        return ((h * 60L + m) * 60 + s) * 1000 + ms;
    }

    @Test
    public void formatMillisIgnoresTheTimeZoneAndParseTimeToMillisReadsItBack() {
        TimeZone zone = TimeZone.getDefault();
        // The offset is not a whole number of hours, so any zone dependence in formatMillis would
        // show up as a shifted hour and minute in the expected strings.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            assertEquals("01:02:03.450", AppUtils.formatMillis(millis(1, 2, 3, 450)));
            assertEquals("00:01:30.500", AppUtils.formatMillis(millis(0, 1, 30, 500)));
            // Round trip: 13:02:03.450 is 46923450 ms. It is formatted and then read back with a
            // two-letter fraction field, and must come back unchanged.
            assertEquals(millis(13, 2, 3, 450),
                    AppUtils.parseTimeToMillis("HH:mm:ss.SS", AppUtils.formatMillis(millis(13, 2, 3, 450))));
        } finally {
            // The remaining parse checks run in the host's own zone, after the offset has been
            // undone.
            TimeZone.setDefault(zone);
        }
        assertEquals(millis(0, 1, 30, 0), AppUtils.parseTimeToMillis("HH:mm:ss", "00:01:30"));
        // Both text that does not match the pattern and null input return -1 instead of throwing.
        assertEquals(-1, AppUtils.parseTimeToMillis("HH:mm:ss", "1 min"));
        assertEquals(-1, AppUtils.parseTimeToMillis("HH:mm:ss", null));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreAny() {
        // The 999 ms are dropped, not rounded up, so 4 min 7.999 s still shows 04:07. With no
        // hours, the hour field is left out.
        assertEquals("04:07", AppUtils.formatDuration(millis(0, 4, 7, 999)));
        // Once there are hours, the form becomes HH:mm:ss and the 10 ms disappear.
        assertEquals("02:03:09", AppUtils.formatDuration(millis(2, 3, 9, 10)));
    }

    @Test
    public void formatFileSizePicksTheLargestUnitBelowTheSize() {
        // The expected strings are built from the default locale's separators, so the test holds
        // in any locale.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char dot = symbols.getDecimalSeparator();
        // Zero is shown as a bare 0 with no unit.
        assertEquals("0", AppUtils.formatFileSize(0));
        // 1000 is below 1024, so it stays in bytes and gets a grouping separator.
        assertEquals("1" + symbols.getGroupingSeparator() + "000 B", AppUtils.formatFileSize(1000));
        // Units step by 1024: 1536 / 1024 = 1.5 KB.
        assertEquals("1" + dot + "5 KB", AppUtils.formatFileSize(1536));
        // An exact megabyte is shown without a fraction digit.
        assertEquals("1 MB", AppUtils.formatFileSize(1024 * 1024));
        assertEquals("2" + dot + "5 MB", AppUtils.formatFileSize((int) (2.5 * 1024 * 1024)));
        // 1.2 * 1024^3 = 1288490188 after the cast, which is still below Integer.MAX_VALUE.
        assertEquals("1" + dot + "2 GB", AppUtils.formatFileSize((int) (1.2 * 1024 * 1024 * 1024)));
    }

    @Test
    public void buildFilePathMakesTheFolderAndKeepsOnlyLettersAndDigits() {
        // The nested folder does not exist beforehand, so buildFilePath has to create every level
        // of it.
        File folder = new File(Environment.getExternalStorageDirectory(), "out/deeper");
        String path = SafeFilePath.buildFilePath(folder.getPath(), "My song! #2_\u00e9-(live).", ".mp3");
        assertTrue(folder.isDirectory());
        // Spaces, punctuation, the underscore, the hyphen, the brackets and the trailing dot are
        // all removed, while the accented letter is kept; the extension is then appended.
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
        // Saving a language also raises the pending-update flag. Clearing the flag afterwards
        // leaves the stored language in place.
        SettingsPrefs.saveLanguage("fr");
        assertEquals("fr", SettingsPrefs.getLanguage());
        assertTrue(SettingsPrefs.isUpdateScreenPending());
        SettingsPrefs.clearUpdateScreenFlag();
        assertFalse(SettingsPrefs.isUpdateScreenPending());
        assertEquals("fr", SettingsPrefs.getLanguage());
    }

    @Test
    public void shareTrackBelowApi24SendsAFileUriAndDeleteTracksDeletesEveryTrack() {
        TestMedia.install();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        File a = TestMedia.audio(new File(StoragePaths.trimmedSongDir), "a.mp3", 1);
        File b = TestMedia.audio(new File(StoragePaths.trimmedSongDir), "b.mp3", 1);
        long[] ids = {TestMedia.addSong(a, "A", "Me"), TestMedia.addSong(b, "B", "Me")};
        // SDK_INT is a static shared by the whole run, so it is forced to 23 only around the
        // shareTrack call.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // With the API level below 24, the shared stream is expected to be a plain file: URI
            // for b.
            AppUtils.shareTrack(app, ids[1]);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The started activity is a chooser; the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // deleteTracks must remove both the files and their MediaStore rows, which leaves the
        // audio table empty.
        AppUtils.deleteTracks(app, ids);
        assertFalse(a.exists());
        assertFalse(b.exists());
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void theStorageChooserOpensWhenStorageCannotBeListed() {
        TestMedia.install();
        // This host has no /storage, so listing it gives null.
        Mp3FilePickerActivity picker = Robolectric.buildActivity(Mp3FilePickerActivity.class).setup().get();
        // Because the storage list is null, tapping the storage icon must show the chooser dialog.
        picker.findViewById(R.id.storageSettingImageView).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
    }
}
