/*
 * Checks how SongLoader reads MediaStore and the file system, and how SongSelector filters its
 * list and handles a permanent storage refusal. addRow() writes path, title, artist and album
 * straight into the provider, so each test controls exactly which rows the loader sees, and
 * titles() reduces the results to their titles in order. NullProvider takes the "media" authority
 * in one test to exercise the loaders' handling of a null cursor. The other tests call
 * TestMedia.install() first to get the in-memory store with its two tables.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list.SongListAdapter2;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** SongLoader's queries and fallbacks, and SongSelector's search filter and permission refusal. */
@RunWith(RobolectricTestRunner.class)
public class SongRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Folder the loader tests put their rows and files in.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /** A media provider that answers every query with a null cursor, as a failing provider does. */
    public static class NullProvider extends ContentProvider {
        /**
         * onCreate must return true for the provider to count as loaded; the write methods change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Unlike TestMedia.addSong, this sets an album and a fixed 1000 ms duration but no display
     * name, and the file named need not exist.
     */
    private void addRow(File file, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, 1000);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static List<String> titles(List<SongModel> songs) {
        List<String> titles = new ArrayList<>();
        for (SongModel song : songs) titles.add(song.getTitle());
        return titles;
    }

    @Test
    public void aNullCursorGivesEmptyLists() {
        // Registered without install(), so this test's "media" authority is served only by
        // NullProvider.
        Robolectric.setupContentProvider(NullProvider.class, "media");
        // Both loaders turn a null cursor into an empty list.
        assertTrue(SongLoader.getAllSongs(context).isEmpty());
        assertTrue(SongLoader.loadSongs(context, music.getPath()).isEmpty());
    }

    @Test
    public void loadSongsKeepsToTheFolderAndLoadSongRefusesWhatIsNotAudio() throws IOException {
        TestMedia.install();
        // Inserted B before A; C sits in a subfolder and D in "Music2", a sibling whose path
        // starts with the Music path.
        addRow(new File(music, "b.mp3"), "B", "x", "y");
        addRow(new File(music, "a.mp3"), "A", "x", "y");
        addRow(new File(music, "sub/c.mp3"), "C", "x", "y");
        addRow(new File(music.getPath() + "2", "d.mp3"), "D", "x", "y");
        // The loader returns A before B although B went in first, and drops both C in the
        // subfolder and D, whose folder only shares the prefix.
        assertEquals(List.of("A", "B"), titles(SongLoader.loadSongs(context, music.getPath())));

        // A directory named with an audio extension, and an empty text file, must both be refused.
        File folder = new File(music, "album.mp3");
        assertTrue(folder.mkdirs());
        File text = new File(music, "notes.txt");
        new FileOutputStream(text).close();
        assertNull(SongLoader.loadSong(folder.getPath(), context));
        assertNull(SongLoader.loadSong(text.getPath(), context));

        // An audio file MediaStore does not know is read from the file itself.
        File loose = TestMedia.audio(new File(music, "new"), "Loose Tone.mp3", 1);
        // Taken from the file itself, the title is its name without the extension.
        SongModel song = SongLoader.loadSong(loose.getPath(), context);
        assertEquals(loose.getAbsolutePath(), song.getPath());
        assertEquals("Loose Tone", song.getTitle());
    }

    @Test
    public void searchMatchesTitleArtistOrAlbumIgnoringCaseAndClearingRestoresAll() {
        TestMedia.install();
        // "Morning" appears in the first title and the third album; "bea" appears only in the
        // second artist.
        addRow(new File(music, "1.mp3"), "Morning Song", "Alpha", "Sunrise");
        addRow(new File(music, "2.mp3"), "Night Tune", "Beatles", "Dark");
        addRow(new File(music, "3.mp3"), "Evening", "Gamma", "Morning Hits");
        SongSelector selector = Robolectric.buildActivity(SongSelector.class,
                new Intent().putExtra("ACTION", 1)).setup().get();
        TestMedia.idle();
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        SongListAdapter2 adapter = (SongListAdapter2) list.getAdapter();
        EditText search = selector.findViewById(R.id.SearchEditText);

        search.setText("MORNING");
        // Upper case still matches both rows, one by title and one by album, in the adapter's
        // order, which puts Evening first.
        assertEquals(List.of("Evening", "Morning Song"), titles(adapter.songs));
        search.setText("bea");
        assertEquals(List.of("Night Tune"), titles(adapter.songs));
        // An empty query shows every row again.
        search.setText("");
        assertEquals(3, adapter.getItemCount());
        search.setText("zzz"); // matches nothing
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void aPermissionRefusedForGoodOpensTheAppSettingsInsteadOfAskingAgain() {
        TestMedia.install();
        // Overrides the grants install() made, so SongSelector requests both permissions during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SongSelector selector = Robolectric.buildActivity(SongSelector.class,
                new Intent().putExtra("ACTION", 1)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(selector).getLastRequestedPermission();
        // No rationale flag is set on the package manager, so the refusal counts as permanent.
        selector.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        // The same request object shows SongSelector did not ask again after the button was
        // tapped.
        assertSame(request, shadowOf(selector).getLastRequestedPermission());
        assertTrue(selector.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(selector).getNextStartedActivity().getAction());
    }
}
