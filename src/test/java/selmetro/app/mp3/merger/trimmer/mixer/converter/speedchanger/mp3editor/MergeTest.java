/*
 * Exercises MergeMp3. setUp writes two audio files into Music, registers them and gives the shadow
 * metadata retriever their lengths. Each test then adds songs one by one through SongSelector with
 * the addSong helper. The drag test reorders the rows by touch, confirms the name dialog and
 * checks the static fields PerformCommand is left with: the argument list, the output path and the
 * summed duration. The other test covers the one-track warning and a blank file name.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    private File alpha, beta;

    @Before
    public void setUp() {
        TestMedia.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        alpha = TestMedia.audio(music, "alpha.mp3", 2);
        beta = TestMedia.audio(music, "beta.mp3", 3);
        for (File f : new File[]{alpha, beta}) {
            // Titles follow the file names' first letter, Alpha for alpha.mp3 and Beta for
            // beta.mp3, which are what rows() reports.
            TestMedia.addSong(f, f.getName().startsWith("a") ? "Alpha" : "Beta", "Tester");
            // The media library's reading of each file's length.
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(TestMedia.durationMillis(f)));
        }
    }

    /** Taps Add, then the given row of the SongSelector it opens, and hands its result back. */
    private static void addSong(MergeMp3 merge, int row) {
        merge.findViewById(R.id.AddAudioLayout).performClick();
        SongSelector selector = TestMedia.next(merge, SongSelector.class);
        TestMedia.idle();
        TestMedia.layout(selector.findViewById(R.id.SongRecyclerView)).getChildAt(row).performClick();
        // The tapped row must finish the selector, and its result is then passed to MergeMp3 with
        // the request it was started with.
        assertTrue(selector.isFinishing());
        Intent request = shadowOf(merge).peekNextStartedActivityForResult().intent;
        shadowOf(merge).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Removes this request from the queue so the next addSong call peeks its own request
        // rather than this one.
        shadowOf(merge).getNextStartedActivityForResult();
    }

    /** The titles the list shows, top to bottom. */
    private static String rows(MergeMp3 merge) {
        // Titles are joined by single spaces and trimmed, e.g. "Alpha Beta".
        RecyclerView list = TestMedia.layout(merge.findViewById(R.id.AudioContainerRecyclerView));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.SongTitleTextView)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void draggedOrderIsMergedAndRun() {
        MergeMp3 merge = Robolectric.buildActivity(MergeMp3.class, new Intent()).setup().get();
        addSong(merge, 0);
        addSong(merge, 1);
        assertEquals("Alpha Beta", rows(merge));

        // Drag the first row by its handle onto the second row.
        RecyclerView list = TestMedia.layout(merge.findViewById(R.id.AudioContainerRecyclerView));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        View handle = first.findViewById(R.id.DragImageView);
        // Coordinates are in the list's frame: the row's offset plus the handle's offset inside
        // it, aimed at the handle's centre. The move and the up land on the second row's centre.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float y2 = second.getTop() + second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 50 ms apart, all go through dispatchTouchEvent, so the list's touch
        // handling sees one whole gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
        assertEquals("Beta Alpha", rows(merge));

        merge.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("both");
        dialog.findViewById(R.id.save).performClick();

        assertTrue(merge.isFinishing());
        TestMedia.next(merge, PerformCommand.class);
        String out = new File(StoragePaths.mergedSongDir, "both.mp3").getAbsolutePath();
        // The inputs must follow the dragged order, Beta first, and the output path is the last
        // argument.
        List<String> args = TestMedia.args(PerformCommand.command);
        int i = args.indexOf("-i");
        assertEquals(List.of("-i", beta.getPath(), "-i", alpha.getPath()), args.subList(i, i + 4));
        assertEquals(out, args.get(args.size() - 1));
        assertEquals(out, PerformCommand.outputPath);
        // A merge plays the inputs back to back, so the job lasts the sum of both lengths, and the
        // output path must have been passed to the media scanner.
        assertEquals(TestMedia.durationMillis(alpha) + TestMedia.durationMillis(beta), PerformCommand.durationMillis);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
    }

    @Test
    public void oneTrackWarnsAndAnEmptyNameKeepsTheDialogOpen() {
        MergeMp3 merge = Robolectric.buildActivity(MergeMp3.class, new Intent()).setup().get();
        addSong(merge, 0);
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With one track added, Merge shows a warning instead of the name dialog.
        assertTrue(warning.getText().toString().contains("Minimum 2 tracks"));

        addSong(merge, 1);
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("   ");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("* required filed.", ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertNull(shadowOf(merge).getNextStartedActivity());
    }
}
