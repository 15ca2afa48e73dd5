/*
 * Drives the MP3 folder picker through Robolectric. Each test builds the picker activity,
 * sometimes from the Intent a SongSelector starts for a result. It then taps rows of the picker's
 * RecyclerView by their shown title and reads the current-path TextView to see which folder is
 * open. The rows and tap helpers at the bottom lay the list out first, so that getChildAt matches
 * the titles they read. One test compares the storage chooser dialog with /storage on the host,
 * and another calls FileLister directly on a temporary folder to pin its sort and filter rules.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.storage.FileLister;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** File picker: browsing, picking a track for the caller, the storage chooser; FileLister's order. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /**
     * Gives the FileLister test a fresh directory for each test and deletes it afterwards, so the
     * listing holds only the entries the test creates.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void browsingIntoAFolderAndBackThenPickingHandsTheTrackToTheCaller() {
        TestMedia.install();
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        File song = TestMedia.audio(music, "tone.mp3", 1);
        // The id addSong returns is the one the picked SongModel must carry at the end.
        long id = TestMedia.addSong(song, "Tone", "Tester");
        // The selector is started with ACTION set to 1. With that extra, the result it receives
        // below is expected to start Mp3Trimmer.
        SongSelector selector = Robolectric.buildActivity(SongSelector.class, new Intent().putExtra("ACTION", 1)).setup().get();
        selector.findViewById(R.id.AppSettingImageView).performClick();
        // The selector's request Intent is used twice: first to build the picker, later to route
        // the picker's result back to the selector.
        Intent request = shadowOf(selector).getNextStartedActivityForResult().intent;
        Mp3FilePickerActivity picker = Robolectric.buildActivity(Mp3FilePickerActivity.class, request).setup().get();
        TestMedia.idle();
        TextView path = picker.findViewById(R.id.CurrentPathTextView);
        RecyclerView list = picker.findViewById(R.id.FolderSongRecyclerView);

        // Opening Music replaces the rows with a '..' parent entry followed by the folder's audio
        // file, and the path label follows.
        tap(list, "Music");
        assertEquals(music.getAbsolutePath(), path.getText().toString());
        assertEquals(Arrays.asList("..", "tone.mp3"), rows(list));
        tap(list, "..");
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        tap(list, "Music");
        tap(list, "tone.mp3");
        // The main looper is advanced 10 ms so work posted by the pick has run before the result
        // code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        SongModel picked = result.getParcelableExtra("selectedtrack");
        assertEquals(id, picked.id);
        // Handing the picker's result back with the original request should make the selector
        // start Mp3Trimmer with the song's absolute path under 'key'.
        shadowOf(selector).receiveResult(request, Activity.RESULT_OK, result);
        Intent trim = shadowOf(selector).getNextStartedActivity();
        assertEquals(Mp3Trimmer.class.getName(), trim.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), trim.getStringExtra("key"));
    }

    @Test
    public void theStorageButtonListsTheFoldersUnderStorageAndEmulatedOpensTheExternalStorage() {
        TestMedia.install();
        File external = Environment.getExternalStorageDirectory();
        new File(external, "Music").mkdirs();
        File storage = new File("/storage");
        File emulated = new File(storage, "emulated");
        // mkdirs returns true only if it created the folders, and only then does the finally block
        // remove them, so an existing /storage is left as it was.
        boolean made = emulated.mkdirs();
        try {
            Mp3FilePickerActivity picker = Robolectric.buildActivity(Mp3FilePickerActivity.class).setup().get();
            TestMedia.idle();
            picker.findViewById(R.id.storageSettingImageView).performClick();
            ListView roots = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            List<String> expected = new ArrayList<>();
            // The expected list holds the readable entries of /storage in listFiles order, so the
            // dialog must skip unreadable ones and keep that order.
            for (File f : storage.listFiles()) {
                if (f.canRead()) {
                    expected.add(f.getName());
                }
            }
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < roots.getAdapter().getCount(); i++) {
                shown.add(roots.getAdapter().getItem(i).toString());
            }
            assertEquals(expected, shown);
            int pick = shown.indexOf("emulated"); // the app shows and lists the primary storage for it
            roots.performItemClick(null, pick, pick);
            TestMedia.idle();
            // Choosing emulated must open the external storage directory itself, not
            // /storage/emulated.
            assertEquals(external.getAbsolutePath(), ((TextView) picker.findViewById(R.id.CurrentPathTextView)).getText().toString());
            assertTrue(rows(picker.findViewById(R.id.FolderSongRecyclerView)).contains("Music"));
        } finally {
            if (made) {
                emulated.delete();
                storage.delete();
            }
        }
    }

    @Test
    public void aSavedFolderOpensWithItsPathBackGoesUpAndAtTheTopCloses() {
        TestMedia.install();
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        music.mkdirs();
        // commit writes synchronously, so last_folder is already stored when the picker's onCreate
        // reads it, and the picker opens in Music instead of the root.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("last_folder", music.getPath()).commit();
        Mp3FilePickerActivity picker = Robolectric.buildActivity(Mp3FilePickerActivity.class).setup().get();
        TestMedia.idle();
        TextView path = picker.findViewById(R.id.CurrentPathTextView);
        assertEquals(music.getAbsolutePath(), path.getText().toString());
        // Back goes up one folder while a parent exists, so the activity stays open.
        picker.onBackPressed();
        TestMedia.idle();
        assertFalse(picker.isFinishing());
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        // The name count is the number of path segments, e.g. 3 for /storage/emulated/0, so that
        // many '..' taps end at '/'.
        for (int up = root.toPath().getNameCount(); up > 0; up--) {
            tap(picker.findViewById(R.id.FolderSongRecyclerView), "..");
        }
        assertEquals("/", path.getText().toString());
        // At '/' there is no parent left, and Back finishes the picker.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void fileListerPutsParentThenFoldersThenAudioFilesByNameLeavingOutHiddenAndOtherFiles() throws IOException {
        File dir = temp.newFolder("dir");
        for (String folder : new String[]{"b_dir", "A_dir", ".hidden"}) {
            new File(dir, folder).mkdir();
        }
        // Two audio files whose extensions differ in case, a text file and a hidden mp3.
        for (String file : new String[]{"z.MP3", "a.wav", "notes.txt", ".h.mp3"}) {
            new File(dir, file).createNewFile();
        }
        List<String> names = new ArrayList<>();
        for (File f : FileLister.listFiles(dir)) {
            names.add(f.getName());
        }
        // '..' comes first and folders come before files. Names compare ignoring case (A_dir
        // before b_dir), .MP3 counts as audio, and hidden entries and non-audio files are dropped.
        assertEquals(Arrays.asList("..", "A_dir", "b_dir", "a.wav", "z.MP3"), names);
    }

    @Test
    public void aTapAfterAListingEndsAndBeforeItIsLaidOutIsDropped() {
        TestMedia.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Mp3FilePickerActivity picker = Robolectric.buildActivity(Mp3FilePickerActivity.class).setup().get();
        TestMedia.idle();
        RecyclerView list = picker.findViewById(R.id.FolderSongRecyclerView);
        list.getChildAt(rows(list).indexOf("Music")).performClick();
        // Runs main-looper tasks one at a time, at most nine, until the adapter holds Music's
        // single row, and stops before the list is laid out again.
        for (int n = 0; n < 9 && list.getAdapter().getItemCount() != 1; n++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // until Music's listing is in
        }
        // Child 0 is still a row view from the root listing, so this tap must be ignored and the
        // picker must stay in Music with only '..'.
        list.getChildAt(0).performClick();
        TestMedia.idle();
        assertEquals(music.getAbsolutePath(), ((TextView) picker.findViewById(R.id.CurrentPathTextView)).getText().toString());
        assertEquals(Arrays.asList(".."), rows(list));
    }

    /**
     * Only attached child views are read, so the names are the rows currently laid out, in screen
     * order.
     */
    private static List<String> rows(RecyclerView list) {
        TestMedia.layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.folder_title)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the row whose title matches, then idles so the next read sees the listing the tap
     * loaded. A name that is not shown makes indexOf return -1, getChildAt then gives null and the
     * click throws.
     */
    private static void tap(RecyclerView list, String name) {
        list.getChildAt(rows(list).indexOf(name)).performClick();
        TestMedia.idle();
    }
}
