/*
 * Drives the trim flow end to end: setUp writes and registers one song, the test picks it in
 * SongSelector, cuts the 1000 to 4000 ms range in Mp3Trimmer and saves it as "cut". It then checks
 * the file PerformCommand wrote, found through the static outputPath, and fires the media scan
 * callback by hand to reach the preview. Each screen is taken from the one before it with
 * TestMedia.next, so the steps must run in this order.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    private File song;

    @Before
    public void setUp() {
        TestMedia.install();
        song = TestMedia.audio(new File(Environment.getExternalStorageDirectory(), "Music"), "tone.mp3", 5);
        TestMedia.addSong(song, "Tone", "Tester");
    }

    @Test
    public void savingARangeWritesAnMp3OfThatLengthAndOpensThePreview() {
        // With ACTION set to 1, a tap on a song must lead to Mp3Trimmer, which TestMedia.next
        // takes below.
        SongSelector selector = Robolectric.buildActivity(SongSelector.class,
                new Intent().putExtra("ACTION", 1)).setup().get();
        TestMedia.idle();
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView has no child views until it is laid out, so getChildAt(0) needs this call
        // first.
        TestMedia.layout(list);
        list.getChildAt(0).performClick();

        Mp3Trimmer trimmer = TestMedia.next(selector, Mp3Trimmer.class);
        RangeSeekBar range = trimmer.findViewById(R.id.TrimPointSeekbar);
        range.setSelectedMinValue(1000);
        // Selecting 1000 to 4000 ms gives a 3000 ms cut, which the duration check below allows to
        // be off by up to 100.
        range.setSelectedMaxValue(4000);
        trimmer.findViewById(R.id.CutAudioTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("cut");
        dialog.findViewById(R.id.save).performClick();

        PerformCommand perform = TestMedia.next(trimmer, PerformCommand.class);
        File out = new File(PerformCommand.outputPath);
        assertEquals(new File(StoragePaths.trimmedSongDir, "cut.mp3").getAbsolutePath(), out.getAbsolutePath());
        assertTrue(out.exists());
        assertEquals(3000, TestMedia.durationMillis(out), 100);

        // The scan callback is fired by hand, and the preview activity is expected to start from
        // it.
        perform.scanClient.onScanCompleted(out.getPath(), Uri.fromFile(out));
        SongPreviewActivity preview = TestMedia.next(perform, SongPreviewActivity.class);
        assertEquals(out.getAbsolutePath(), ((SongModel) preview.getIntent().getSerializableExtra("songmodel")).getPath());
    }
}
