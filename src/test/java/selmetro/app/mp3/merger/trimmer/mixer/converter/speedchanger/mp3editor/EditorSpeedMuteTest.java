/*
 * Follows the speed and mute editors from SongSelector through to PerformCommand, and checks how
 * the editors handle their players and audio focus. setUp writes a real 48 kHz tone with the
 * host's ffmpeg and registers the same format with ShadowMediaExtractor, so the editor sees that
 * sample rate. openEditor taps the listed song and returns the editor activity the tap starts.
 * Each test then sets the seek bars or the range and saves through the name dialog. It inspects
 * the arguments TestMedia.ran reports, together with PerformCommand.durationMillis and saveAsType.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Speed (SongSelector action 4) and mute (action 5): from the editor screen to PerformCommand. */
@RunWith(RobolectricTestRunner.class)
public class EditorSpeedMuteTest {
    private File song;

    @Before
    public void setUp() {
        TestMedia.install();
        song = TestMedia.audio(new File(Environment.getExternalStorageDirectory(), "Music"), "tone.mp3", 3);
        // A 48 kHz song, whose format the host's MediaExtractor reads as Android would.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=sample_rate=48000:duration=3", song.getPath());
        // The track is registered with no sample bytes; only its format is supplied.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 48000, 1), new byte[0]);
        TestMedia.addSong(song, "Tone", "Tester");
    }

    /** Taps the song in SongSelector opened for the action and starts the editor it asks for. */
    private static <T extends Activity> T openEditor(int action, Class<T> editor) {
        SongSelector selector = Robolectric.buildActivity(SongSelector.class,
                new Intent().putExtra("ACTION", action)).setup().get();
        TestMedia.idle();
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        TestMedia.layout(list);
        list.getChildAt(0).performClick();
        return TestMedia.next(selector, editor);
    }

    @Test
    public void speedChangeCarriesTheChosenSpeedAndPitch() {
        SpeedChangerActivity speed = openEditor(4, SpeedChangerActivity.class);
        ((SeekBar) speed.findViewById(R.id.SpeedSeekbar)).setProgress(150);
        ((SeekBar) speed.findViewById(R.id.PitchSeekbar)).setProgress(125);
        // The values are read from the labels after setProgress, so the test follows the
        // activity's own mapping from bar position to speed and pitch.
        float speedValue = Float.parseFloat(((TextView) speed.findViewById(R.id.SpeedValueTextView)).getText().toString());
        float pitchValue = Float.parseFloat(((TextView) speed.findViewById(R.id.PitchValueTextView)).getText().toString());
        speed.findViewById(R.id.ChangeNowTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("fast");
        dialog.findViewById(R.id.save).performClick();

        List<String> args = TestMedia.ran(speed, song, new File(StoragePaths.speedDir, "fast.mp3"));
        int inputRate = Integer.parseInt(TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=sample_rate",
                "-of", "csv=p=0", song.getPath()).trim());
        // Tempo is speed / pitch and the rate is input rate × pitch. For example, labels reading
        // 1.5 and 1.25 at 48000 Hz give a tempo near 1.2 and a rate of 60000.0.
        String tempo = String.valueOf(speedValue / pitchValue);
        String rate = String.valueOf(inputRate * pitchValue);
        // One argument has to hold both values: it contains the tempo and ends with the rate.
        assertTrue(args.toString(), args.stream().anyMatch(a -> a.contains(tempo) && a.endsWith(rate)));
        // Faster playback shortens the job: the song's duration divided by the speed, within 1 ms.
        assertEquals(TestMedia.durationMillis(song) / speedValue, PerformCommand.durationMillis, 1);
    }

    @Test
    public void speedBarsAtZeroSaveAFiniteJob() {
        SpeedChangerActivity speed = openEditor(4, SpeedChangerActivity.class);
        ((SeekBar) speed.findViewById(R.id.SpeedSeekbar)).setProgress(0);
        ((SeekBar) speed.findViewById(R.id.PitchSeekbar)).setProgress(0);
        speed.findViewById(R.id.ChangeNowTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("slow");
        dialog.findViewById(R.id.save).performClick();
        List<String> args = TestMedia.ran(speed, song, new File(StoragePaths.speedDir, "slow.mp3"));
        // Even at zero, no argument may contain Infinity or NaN.
        assertFalse(args.toString(), args.toString().matches("(?s).*(Infinity|NaN).*"));
        // A job 100 times the song's length fits duration / speed with the lowest speed at 0.01.
        assertEquals(TestMedia.durationMillis(song) * 100, PerformCommand.durationMillis, 1);
    }

    @Test
    public void speedGivesUpAudioFocusOnLeaving() {
        SpeedChangerActivity speed = openEditor(4, SpeedChangerActivity.class);
        speed.onBackPressed();
        // Leaving must abandon audio focus with the same listener the activity registered.
        assertEquals(speed.audioFocusListener, shadowOf(speed.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void mutePlayerIsReleasedOnReplayAndOnDestroy() {
        AudioMuteActivity mute = openEditor(5, AudioMuteActivity.class);
        MediaPlayer first = ReflectionHelpers.getField(mute, "mediaPlayer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // plays to its end
        mute.findViewById(R.id.playpausefloating).performClick();
        // Replaying creates a new player, and the finished first player must be released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(mute, "mediaPlayer");
        // recreate destroys the activity, which must release the second player too.
        mute.recreate();
        TestMedia.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void muteCarriesTheSelectedRangeAndNeedsAName() {
        AudioMuteActivity mute = openEditor(5, AudioMuteActivity.class);
        mute.findViewById(R.id.MuteAudioTextView).performClick(); // the whole song is selected at first
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With the whole song still selected, the mute button shows a warning instead of the save
        // dialog.
        assertEquals(mute.getString(R.string.warning_mute_1), warning.getText().toString().trim());
        RangeSeekBar range = mute.findViewById(R.id.MutePointProgressSeekbar);
        // The range is set in milliseconds: 1.2 s to 2.7 s of the 3 s song.
        range.setSelectedMinValue(1200);
        range.setSelectedMaxValue(2700);
        mute.findViewById(R.id.MuteAudioTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        // A blank name keeps the dialog open, shows error text and starts no activity.
        name.setText("  ");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString().isEmpty());
        assertNull(shadowOf(mute).peekNextStartedActivity());

        name.setText("quiet");
        dialog.findViewById(R.id.save).performClick();
        List<String> args = TestMedia.ran(mute, song, new File(StoragePaths.muteDir, "quiet.mp3"));
        // The bounds are converted to seconds from the bar's own values: 1200 becomes 1.2 and 2700
        // becomes 2.7, giving between(t,1.2,2.7).
        double start = range.getSelectedMinValue().longValue() / 1000.0;
        double end = range.getSelectedMaxValue().longValue() / 1000.0;
        assertEquals("volume=enable='between(t," + start + "," + end + ")':volume=0", args.get(args.indexOf("-af") + 1));
        // Muting keeps the song's full length, and the default ringtone-type position 0 becomes
        // saveAsType 1.
        assertEquals(TestMedia.durationMillis(song), PerformCommand.durationMillis);
        assertEquals(1, PerformCommand.saveAsType); // music
    }
}
