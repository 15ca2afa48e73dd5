/*
 * Runs SongSelector's convert and reverse actions end to end. A three-second tone is written and
 * registered in MediaStore, and the selector, opened with the ACTION extra, lists it. Tapping the
 * song opens the save dialog, and saving hands the built command to PerformCommand. ran passes the
 * input and output checks to TestMedia.ran and also requires that PerformCommand received the
 * song's full duration.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.util.List;

/** Convert (SongSelector action 6) and reverse (action 8), each saved from its dialog and run. */
@RunWith(RobolectricTestRunner.class)
public class EditorConvertReverseTest {
    private File song;

    @Before
    public void setUp() {
        TestMedia.install();
        song = TestMedia.audio(new File(Environment.getExternalStorageDirectory(), "Music"), "tone.mp3", 3);
        TestMedia.addSong(song, "Tone", "Tester");
    }

    /** Taps the song in the SongSelector and returns the save dialog it shows. */
    private static Dialog tapSong(SongSelector selector) {
        // Queued main-thread work loads the list first; the layout step then gives it child views
        // to tap.
        TestMedia.idle();
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        TestMedia.layout(list);
        list.getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static SongSelector selector(int action) {
        return Robolectric.buildActivity(SongSelector.class, new Intent().putExtra("ACTION", action)).setup().get();
    }

    /** Checks the command's input and output and that PerformCommand ran it to its end. */
    private List<String> ran(SongSelector selector, File out) {
        List<String> args = TestMedia.ran(selector, song, out);
        // Neither action cuts the song, so the job length equals the whole song.
        assertEquals(TestMedia.durationMillis(song), PerformCommand.durationMillis);
        return args;
    }

    @Test
    public void convertHandsTheChosenFormatAndRateToPerformCommand() {
        SongSelector selector = selector(6);
        Dialog dialog = tapSong(selector);
        ((EditText) dialog.findViewById(R.id.filename)).setText("conv");
        Spinner format = dialog.findViewById(R.id.FileTypeSpinner);
        Spinner rate = dialog.findViewById(R.id.SampleRateSpinner);
        // The expectations below read the selected format and rate back from the spinners instead
        // of repeating the indices.
        format.setSelection(3);
        rate.setSelection(1);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(2);
        dialog.findViewById(R.id.save).performClick();

        // The output is the typed name plus the chosen format as extension, placed in
        // converterDir.
        List<String> args = ran(selector, new File(StoragePaths.converterDir, "conv." + format.getSelectedItem()));
        assertTrue(args.toString(), args.contains(rate.getSelectedItem().toString()));
        // Ringtone-type position 2 is stored as saveAsType 3, one more than the spinner position;
        // the reverse test shows position 1 giving 2.
        assertEquals(3, PerformCommand.saveAsType);
    }

    @Test
    public void reverseHandsTheAreverseFilterToPerformCommand() {
        SongSelector selector = selector(8);
        Dialog dialog = tapSong(selector);
        ((EditText) dialog.findViewById(R.id.filename)).setText("back");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(1);
        dialog.findViewById(R.id.save).performClick();

        List<String> args = ran(selector, new File(StoragePaths.reverserDir, "back.mp3"));
        // The argument right after -af is the audio filter.
        assertEquals("areverse", args.get(args.indexOf("-af") + 1));
        assertEquals(2, PerformCommand.saveAsType);
    }
}
