/*
 * Runs the split flow end to end under Robolectric: a ten-second tone picked in SongSelector opens
 * AudioSplitActivity, the split point is moved, and the ffmpeg command SplitTask built is taken
 * apart and checked, followed by the scan-completion and success-dialog path. A second test
 * follows the screen's MediaPlayer through playback completion, replay and destruction. setUp
 * installs TestMedia and then replaces its executor, so every AsyncTask still runs at once on the
 * calling thread while the object behind it is kept in tasks for inspection.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.LoadingDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplitTest {
    private File song;
    /** The AsyncTasks the app started, each run in place. */
    private final List<Object> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        TestMedia.install();
        // Set after install(), so it replaces the plain Runnable::run executor installed there.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> {
            // Records the object the runnable's this$0 field refers to; the first test picks the
            // SplitTask out of these by type.
            tasks.add(ReflectionHelpers.getField(runnable, "this$0"));
            runnable.run();
        });
        // Ten seconds, so the split point lands well inside the song.
        song = TestMedia.audio(new File(Environment.getExternalStorageDirectory(), "Music"), "tone.mp3", 10);
        TestMedia.addSong(song, "Tone", "Tester");
    }

    @Test
    public void splittingAtThePointRunsBothOutputsAndShowsSuccess() {
        SongSelector selector = Robolectric.buildActivity(SongSelector.class,
                new Intent().putExtra("ACTION", 7)).setup().get();
        TestMedia.idle();
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        TestMedia.layout(list);
        list.getChildAt(0).performClick();
        AudioSplitActivity split = TestMedia.next(selector, AudioSplitActivity.class);

        // One step past the middle.
        split.findViewById(R.id.SplitPointUpImageView).performClick();
        long at = ((RangeSeekBar) split.findViewById(R.id.SplitPointProgressSeekbar)).getSelectedMaxValue().longValue();
        // The split point starts at half the measured length and one up step adds 1000 ms: a 10000
        // ms tone gives 5000 + 1000 = 6000.
        assertEquals(TestMedia.durationMillis(song) / 2 + 1000, at);

        split.findViewById(R.id.SplitAudioTextView).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog stays up while the task works and is checked again after the scan
        // completes.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        // Keeps the last SplitTask in case other tasks ran alongside it.
        AudioSplitActivity.SplitTask task = null;
        for (Object t : tasks) {
            if (t instanceof AudioSplitActivity.SplitTask) task = (AudioSplitActivity.SplitTask) t;
        }
        List<String> args = TestMedia.args(task.command);
        String first = new File(StoragePaths.splitMp3Dir, "BESplitTone_1.mp3").getAbsolutePath();
        String second = new File(StoragePaths.splitMp3Dir, "BESplitTone_2.mp3").getAbsolutePath();
        // Whole seconds after "00:", so 6000 ms gives "00:06"; the format only fits points under
        // 60 s.
        String point = String.format("00:%02d", at / 1000);
        // The argument layout checked is: input after -i, the point after -t, the first output
        // just before -ss, the point after -ss, and the second output last.
        assertEquals(song.getPath(), args.get(args.indexOf("-i") + 1));
        assertEquals(point, args.get(args.indexOf("-t") + 1));
        assertEquals(point, args.get(args.indexOf("-ss") + 1));
        assertEquals(first, args.get(args.indexOf("-ss") - 1));
        assertEquals(second, args.get(args.size() - 1));
        // FfmpegRunner ran it to its end: both outputs went to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(List.of(first, second)));

        // Completing the scan of the second output is what closes the loading dialog and shows
        // success.
        split.scanCompletionClient.onScanCompleted(second, Uri.fromFile(new File(second)));
        TestMedia.idle();
        assertFalse(loading.isShowing());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertEquals("\n" + split.getString(R.string.sucess_message),
                ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button of the success dialog.
        success.findViewById(android.R.id.button1).performClick();
        TestMedia.idle();
        assertEquals(DashboardActivity.class.getName(), shadowOf(split).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playingAgainAfterTheEndAndClosingTheScreenReleaseThePlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The cast selects putExtra's Parcelable overload; the model's duration is 10000 ms.
        ActivityController<AudioSplitActivity> split = Robolectric.buildActivity(AudioSplitActivity.class, new Intent().putExtra(
                "songmodel", (Parcelable) new SongModel(1, 0, "Tone", "Tester", "", song.getPath(), song.getName(), 10000))).setup();
        // The player the screen created during setup.
        ShadowMediaPlayer first = players.get(players.size() - 1);
        // install() gives every data source a 1000 ms length, so two seconds of looper time carry
        // playback past its end.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the song plays to its end
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, first.getState());
        // Play after completion releases the finished player and creates a new one rather than
        // restarting it.
        split.get().findViewById(R.id.playpausefloating).performClick();
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        // Lets the new player's start, queued on the main looper, run.
        TestMedia.idle();
        ShadowMediaPlayer second = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
        split.destroy(); // no back press, as when the system closes the screen
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
    }
}
