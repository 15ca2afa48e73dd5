/*
 * Covers Mp3Mixer and PreviewMixing. The mixer lists the registered songs, lets the user search
 * and pick them, and starts PreviewMixing with the chosen ones. PreviewMixing plays both songs,
 * attaches a Visualizer and finally starts PerformCommand with a mix command. A Visualizer shadow
 * records the audio session it was set up on, a MediaPlayer create listener collects players in
 * creation order, and an ActivityMonitor stores a parcelled copy of every started Intent, from
 * which the preview is built. A last test checks that a permanently refused permission leads to
 * the app settings screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MixTest.SessionVisualizer.class)
public class MixTest {
    /** The host's audio effect: remembers which audio session a Visualizer was opened on. */
    @Implements(Visualizer.class)
    public static class SessionVisualizer extends ShadowVisualizer {
        /**
         * Static so the test can read it without the shadow instance. setUp resets it to -1 so a
         * value left by an earlier test cannot pass the session check.
         */
        static int session;

        @Implementation
        protected int native_setup(Object ref, int audioSession, int[] id, Parcel attribution) {
            session = audioSession;
            return Visualizer.SUCCESS;
        }
    }

    private File alpha, beta;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestMedia.install();
        SessionVisualizer.session = -1;
        // Each created MediaPlayer is appended, so index 0 is the first player, which the test
        // expects to play alpha.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        alpha = TestMedia.audio(music, "alpha.mp3", 2);
        beta = TestMedia.audio(music, "beta.mp3", 3);
        TestMedia.addSong(alpha, "Alpha", "Tester");
        TestMedia.addSong(beta, "Beta", "Tester");
        // Registered before any activity starts, so every startActivity call is copied.
        ShadowInstrumentation.getInstrumentation().addMonitor(marshaller);
    }

    private static RecyclerView list(Mp3Mixer mixer) {
        return TestMedia.layout(mixer.findViewById(R.id.MixSongRecyclerView));
    }

    private static Mp3Mixer openMixer() {
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class, new Intent()).setup().get();
        TestMedia.idle();
        return mixer;
    }

    /**
     * Android copies an Intent's extras when startActivity is called (Robolectric keeps the
     * caller's objects, which Mp3Mixer clears right after), so the host keeps a marshalled copy.
     */
    private final List<Intent> delivered = new ArrayList<>();

    /**
     * Writing the Intent to a Parcel and reading it back copies the extras as a real start would.
     * Returning null leaves the start itself to go ahead unchanged.
     */
    private final Instrumentation.ActivityMonitor marshaller = new Instrumentation.ActivityMonitor() {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Intent intent) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // The read position must go back to 0 after writing, or createFromParcel would read
            // from the end.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Bundle extras are unparcelled lazily, so the class loader that knows SongModel must
            // be set before the MixerList extra is read.
            copy.setExtrasClassLoader(SongModel.class.getClassLoader());
            delivered.add(copy);
            return null;
        }
    };

    /** Starts the PreviewMixing that Mp3Mixer asked for, with the Intent as Android delivers it. */
    private PreviewMixing preview(Mp3Mixer mixer) {
        // Consumes the Intent from Robolectric's queue after checking its target, but builds the
        // activity from the last marshalled copy.
        assertEquals(PreviewMixing.class.getName(), shadowOf(mixer).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(PreviewMixing.class, delivered.get(delivered.size() - 1)).setup().get();
    }

    /**
     * The paths of the last copied MixerList, in the order the mixer sent them.
     */
    private List<String> mixerListPaths() {
        Intent intent = delivered.get(delivered.size() - 1);
        List<String> paths = new ArrayList<>();
        for (SongModel song : intent.<SongModel>getParcelableArrayListExtra("MixerList")) {
            paths.add(song.getPath());
        }
        return paths;
    }

    @Test
    public void mixingTwoSongsRunsTheirCommandWithTheUsersVolumesAndMode() {
        Mp3Mixer mixer = openMixer();
        // Rows 0 and 1 pick alpha, then beta.
        list(mixer).getChildAt(0).performClick();
        list(mixer).getChildAt(1).performClick();
        mixer.findViewById(R.id.MixNowImageView).performClick();
        assertEquals(List.of(alpha.getPath(), beta.getPath()), mixerListPaths());

        PreviewMixing preview = preview(mixer);
        View visualizer = preview.findViewById(R.id.visualizer);
        assertTrue(visualizer.isShown());
        // The Visualizer must sit on the first player's audio session, and that player must be
        // playing alpha's file.
        assertEquals(players.get(0).getAudioSessionId(), SessionVisualizer.session);
        assertEquals(DataSource.toDataSource(alpha.getPath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());
        // Dragging either slider to the middle or the top keeps its player's volume within 0..1.
        for (int k = 0; k < 2; k++) {
            SeekBar bar = preview.findViewById(k == 0 ? R.id.FirstVolumeSeekbar : R.id.SecondVolumeSeekbar);
            for (int p : new int[]{50, 100}) {
                // Calls the listener directly with fromUser true, as a drag would, then reads the
                // left volume it set on the player.
                shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, p, true);
                float v = shadowOf(players.get(k)).getLeftVolume();
                assertTrue(p + " gives " + v, v >= 0 && v <= 1);
            }
        }

        ((SeekBar) preview.findViewById(R.id.FirstVolumeSeekbar)).setProgress(30);
        ((SeekBar) preview.findViewById(R.id.SecondVolumeSeekbar)).setProgress(80);
        // Progress 30 and 80 should reach the filter as volumes 0.3 and 0.8, and the Short button
        // selects shortest mode.
        preview.findViewById(R.id.ShortRadioButton).performClick();
        preview.findViewById(R.id.mixLinearlayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("mixed");
        dialog.findViewById(R.id.save).performClick();

        TestMedia.next(preview, PerformCommand.class);
        String out = new File(StoragePaths.mixedSongDir, "mixed.mp3").getAbsolutePath();
        List<String> args = TestMedia.args(PerformCommand.command);
        int i = args.indexOf("-i");
        assertEquals(List.of("-i", alpha.getPath(), "-i", beta.getPath()), args.subList(i, i + 4));
        // The filter is two arguments past the second input path.
        String filter = args.get(i + 5);
        long a = TestMedia.durationMillis(alpha), b = TestMedia.durationMillis(beta);
        // Each song's length appears in whole seconds after "=0:", e.g. 2500 ms gives "=0:2,".
        assertTrue(filter, filter.contains("=0:" + a / 1000 + ",") && filter.contains("=0:" + b / 1000 + ","));
        // 0.3 must be followed by the [a0] label, which ties it to the first input.
        assertTrue(filter, filter.contains("=0.3[a0];") && filter.contains("=0.8"));
        // Shortest mode: the job lasts as long as the shorter song.
        assertEquals(Math.min(a, b), PerformCommand.durationMillis);
        assertEquals(out, args.get(args.size() - 1));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
    }

    @Test
    public void searchKeepsTheMatchOneSongWarnsAndAnEmptyNameKeepsTheDialogOpen() {
        Mp3Mixer mixer = openMixer();
        ((EditText) mixer.findViewById(R.id.SearchEditText)).setText("none");
        // No title contains "none", so the adapter is left empty.
        assertEquals(0, list(mixer).getAdapter().getItemCount());
        for (String key : List.of("beta", "Beta")) { // as a phone keyboard capitalises it
            ((EditText) mixer.findViewById(R.id.SearchEditText)).setText(key);
            // Both spellings keep only Beta, so matching ignores case.
            assertEquals(1, list(mixer).getAdapter().getItemCount());
            assertEquals("Beta", ((TextView) list(mixer).getChildAt(0).findViewById(R.id.SongTitleTextView)).getText());
        }
        ((EditText) mixer.findViewById(R.id.SearchEditText)).setText("");
        // Clearing the search brings both songs back.
        assertEquals(2, list(mixer).getAdapter().getItemCount());

        list(mixer).getChildAt(0).performClick();
        mixer.findViewById(R.id.MixNowImageView).performClick();
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With a single song picked, Mix Now shows the warning and starts nothing.
        assertTrue(warning.getText().toString().contains(mixer.getString(R.string.minimun_track_error_mix)));
        assertNull(shadowOf(mixer).getNextStartedActivity());

        // After the warning, adding the second song mixes the two chosen songs.
        list(mixer).getChildAt(1).performClick();
        mixer.findViewById(R.id.MixNowImageView).performClick();
        assertEquals(List.of(alpha.getPath(), beta.getPath()), mixerListPaths());

        PreviewMixing preview = preview(mixer);
        preview.findViewById(R.id.mixLinearlayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(" ");
        dialog.findViewById(R.id.save).performClick();
        // A single space counts as empty: the dialog stays open, shows the filename_validation
        // text and starts nothing.
        assertTrue(dialog.isShowing());
        assertEquals(preview.getString(R.string.filename_validation),
                ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void aPermissionRefusedForGoodOpensTheAppSettingsInsteadOfAskingAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Mp3Mixer mixer = openMixer();
        ShadowActivity.PermissionsRequest request = shadowOf(mixer).getLastRequestedPermission();
        mixer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        // assertSame proves the positive button made no new request; instead the mixer finishes
        // and opens its application details settings.
        assertSame(request, shadowOf(mixer).getLastRequestedPermission());
        assertTrue(mixer.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(mixer).getNextStartedActivity().getAction());
    }
}
