/*
 * Drives the song screens under Robolectric against TestMedia's in-memory MediaStore, checking
 * that each list-menu and preview action changes the song's row, the system default sounds or the
 * file on disk, or starts a share chooser. setUp gives every test one fresh one-second tone in
 * StoragePaths.trimmedSongDir with a MediaStore row whose id the assertions query by. Tests reach
 * that row through creations(), which builds MyCollectionActivity and lays out its first tab.
 * menu() and confirm() then tap the row's popup and the latest dialog's positive button, and
 * flag(), path() and assertSharesTheSong() read the outcome back through the content resolver.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Song actions from the song list menu and from SongPreviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    /**
     * Application context used for every content resolver query and every default-sound lookup in
     * this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private File song;
    /**
     * Id of the song's MediaStore row; flag() selects by it.
     */
    private long id;

    @Before
    public void setUp() {
        // install() must come first: it empties the storage root and registers a fresh provider,
        // so the file and row made next are the only ones present.
        TestMedia.install();
        // Adds WRITE_SETTINGS to the storage permissions install() granted; the default-sound
        // assertions depend on the app writing system settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        song = TestMedia.audio(new File(StoragePaths.trimmedSongDir), "cut.mp3", 1);
        id = TestMedia.addSong(song, "Cut", "Me");
    }

    @Test
    public void listMenuSetsEachSoundTypeOnTheRowAndAsTheDefault() {
        // Each row pairs a menu item id, the MediaStore flag column that item should set, and the
        // RingtoneManager type whose default should then name the song.
        Object[][] actions = {{R.id.RingtoneTextView, MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE},
                {R.id.NotificationTextView, MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION},
                {R.id.AlarmTextView, MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM}};
        RecyclerView list = creations();
        for (Object[] action : actions) {
            // Checked before each tap, so earlier taps in the loop are shown to have left this
            // column unset; a column never written is null, and getInt reads null as 0.
            assertFalse(flag((String) action[1]));
            menu(list).findViewById((Integer) action[0]).performClick();
            assertTrue(flag((String) action[1]));
            // The default Uri is queried for _data through the test provider, so this holds only
            // if the default names the song's own MediaStore row.
            assertEquals(song.getAbsolutePath(), path(RingtoneManager.getActualDefaultRingtoneUri(app, (Integer) action[2])));
        }
    }

    @Test
    public void listMenuDeleteRemovesTheFileAndItsRow() {
        RecyclerView list = creations();
        menu(list).findViewById(R.id.DeleteTextView).performClick();
        // Delete waits for confirmation; confirm() taps it and idles so the deletion and the list
        // refresh queued on the main looper both run.
        confirm();
        assertFalse(song.exists());
        // Querying the whole audio table gives null only when no row is left, since setUp added
        // just this one.
        assertEquals(null, path(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        // The row also leaves the adapter without the screen being rebuilt.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void listMenuShareSendsTheFilesContentUri() {
        RecyclerView list = creations();
        menu(list).findViewById(R.id.ShareTextView).performClick();
        // The list's context is the hosting MyCollectionActivity, whose started intents its shadow
        // records.
        assertSharesTheSong(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void previewMarksTheTypeChosenAtSaveAndSetsAsDefaultAndShares() {
        // PerformCommand takes its work from static fields, so all three must be set before the
        // activity is built.
        PerformCommand.outputPath = song.getAbsolutePath();
        PerformCommand.saveAsType = 2; // "alarm" in the save dialogs
        PerformCommand.command = new Command.CommandBuilder().addOption("-i", song.getAbsolutePath()).build();
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        // Completing the scan by hand is what moves PerformCommand on to SongPreviewActivity,
        // which next() then requires to have been started.
        perform.scanClient.onScanCompleted(song.getAbsolutePath(), Uri.fromFile(song));
        SongPreviewActivity preview = TestMedia.next(perform, SongPreviewActivity.class);
        assertTrue(flag(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(flag(MediaStore.Audio.Media.IS_RINGTONE));

        // Unlike the list menu, the preview's notification action waits for a confirmation before
        // it writes.
        preview.findViewById(R.id.NotificationTextView).performClick();
        confirm();
        assertTrue(flag(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(song.getAbsolutePath(), path(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION)));

        preview.findViewById(R.id.ShareMp3TextView).performClick();
        assertSharesTheSong(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void aTapInMyCreationsPlaysTheSongUntilItsDialogCloses() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player shadow as it is created, so the last one is the player the most
        // recent screen made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RecyclerView list = creations();
        // A tap on the row itself, not on its popup, opens playback.
        list.getChildAt(0).performClick();
        // Lets the fragment transaction commit so the dialog can be found by its tag.
        TestMedia.idle();
        PlaybackDialogFragment playback = (PlaybackDialogFragment) ((FragmentActivity) list.getContext())
                .getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertEquals("Cut", ((TextView) playback.getView().findViewById(R.id.PlaybackTitleTextView)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playback.getDialog().getWindow().getAttributes().width);
        // The last player created belongs to the playback dialog; TestMedia's media info provider
        // lets it play any path.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        playback.getView().findViewById(R.id.PlaybackPlayPauseImageView).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Dismissing the dialog, not pausing, is what releases the player to END.
        playback.dismiss();
        TestMedia.idle();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void leavingThePreviewReleasesItsPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The cast selects putExtra's Serializable overload for the SongModel.
        Intent intent = new Intent(app, SongPreviewActivity.class).putExtra("songmodel",
                (Serializable) new SongModel(id, 0, "Cut", "Me", "", song.getAbsolutePath(), song.getName(), 1000));
        // The first instance closes through a back press, the second below through destroy() alone
        // after play was pressed.
        Robolectric.buildActivity(SongPreviewActivity.class, intent).setup().get().onBackPressed();
        ActivityController<SongPreviewActivity> preview = Robolectric.buildActivity(SongPreviewActivity.class, intent).setup();
        preview.get().findViewById(R.id.PlayButton).performClick();
        preview.destroy();
        // Exactly two players over both instances: pressing play on the second did not create
        // another, and both end released whichever way the screen closed.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /** The song list of the first tab of My creations, which holds the song. */
    private RecyclerView creations() {
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // Lets the song loading queued on the main looper finish before the list is read.
        TestMedia.idle();
        ViewPager pager = collection.findViewById(R.id.CollectionViewPager);
        // The fragment at tab 0 has the RecyclerView itself as its root view.
        RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Without measure and layout the RecyclerView has no child rows for getChildAt(0) to
        // return.
        TestMedia.layout(list);
        return list;
    }

    /** Opens the menu of the first row. */
    private static Dialog menu(RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.PopupMenu).performClick();
        // The row's popup is shown as a Dialog, so its items are found in the latest one.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the confirmation shown. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button queued, such as deletions and list refreshes.
        TestMedia.idle();
    }

    /**
     * Reads one flag column of the song's row; the row must exist, since moveToFirst is not
     * checked, and any nonzero value counts as set.
     */
    private boolean flag(String column) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            c.moveToFirst();
            return c.getInt(0) != 0;
        }
    }

    /** The file path of the first audio row the uri selects, or null. */
    private String path(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Checks a chooser wrapping ACTION_SEND whose stream Uri belongs to the app's FileProvider,
     * then opens that Uri and compares its display name and size with the song file to show it
     * resolves to that very file.
     */
    private void assertSharesTheSong(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(song.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(song.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
