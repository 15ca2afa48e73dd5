/*
 * Four Robolectric tests of the video-to-audio screens, where setUp writes one video under Movies
 * and registers it as "Clip". The search and permission tests check what the chooser lists. The
 * extraction test walks the chooser, VideoToAudioActivity and the save dialog, then reads the
 * command and static fields left on PerformCommand. The last test opens the screen on its own
 * through its static mediaInfo to follow audio focus.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;
import java.util.List;

/** Video to audio: pick a video from the list, choose format and range, save, run. */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {
    private File video;

    @Before
    public void setUp() {
        TestMedia.install();
        video = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "Movies"), "clip.mp4", 5);
        TestMedia.addVideo(video, "Clip");
    }

    @Test
    public void searchListsTheMatchingVideoInAnyCaseAndAnEmptyBoxListsAll() {
        // The same file is registered again under a second title, so two entries exist while only
        // one matches "city".
        TestMedia.addVideo(video, "City Clip");
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        TestMedia.idle();
        RecyclerView list = chooser.findViewById(R.id.VideoRecyclerView);
        EditText search = chooser.findViewById(R.id.SearchEditText);
        // Counts are read straight after setText with no idle, so filtering is expected to take
        // effect at once.
        search.setText("none");
        assertEquals(0, list.getAdapter().getItemCount());
        // Both spellings must give the single "City Clip" row, so the match ignores case.
        for (String key : List.of("city", "CITY")) {
            search.setText(key);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("City Clip", ((TextView) TestMedia.layout(list).getChildAt(0).findViewById(R.id.SongTitleTextView)).getText());
        }
        search.setText("");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void grantingTheAskedPermissionsLoadsTheVideos() {
        // With both storage permissions denied at start, the chooser is expected to ask for them
        // rather than load.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
        // Robolectric does not call back on its own, so the asked permissions are granted and the
        // callback is called by hand with one GRANTED entry for each denied permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        chooser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestMedia.idle();
        assertEquals(1, ((RecyclerView) chooser.findViewById(R.id.VideoRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void extractingARangeHandsVideoFormatAndRangeToPerformCommand() {
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        TestMedia.idle();
        RecyclerView list = chooser.findViewById(R.id.VideoRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        TestMedia.layout(list);
        list.getChildAt(0).performClick();

        VideoToAudioActivity screen = TestMedia.next(chooser, VideoToAudioActivity.class);
        // The length is measured from the file, so the range and the expected -t value follow the
        // real clip.
        long length = TestMedia.durationMillis(video);
        RadioButton mp3 = screen.findViewById(R.id.mp3RadioButton);
        mp3.performClick();
        screen.findViewById(R.id.ExtractNowTextView).performClick(); // the whole video is selected at first
        // With the whole clip selected, the latest dialog is expected to be the warning_mute_1
        // message instead of the save prompt.
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.warning_mute_1), warning.getText().toString().trim());
        RangeSeekBar range = screen.findViewById(R.id.VideoAudioPointProgressSeekbar);
        range.setSelectedMinValue(1000);
        // Cutting 1000 ms off each end gives -ss 1000 and -t length - 2000; a 5000 ms clip, for
        // example, would give 1000 and 3000.
        range.setSelectedMaxValue(length - 1000);
        screen.findViewById(R.id.ExtractNowTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("sound");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(1);
        dialog.findViewById(R.id.save).performClick();

        TestMedia.next(screen, PerformCommand.class);
        // Each option's value is taken as the entry after its flag and the output as the last
        // entry, so flag order is not checked.
        List<String> args = TestMedia.args(PerformCommand.command);
        // The output name is the typed name with the radio button's label as its extension, inside
        // videoToAudioDir.
        String out = new File(StoragePaths.videoToAudioDir, "sound." + mp3.getText()).getAbsolutePath();
        assertEquals(video.getAbsolutePath(), args.get(args.indexOf("-i") + 1));
        assertEquals(mp3.getText().toString(), args.get(args.indexOf("-acodec") + 1));
        assertEquals(AppUtils.formatDuration(1000L), args.get(args.indexOf("-ss") + 1));
        assertEquals(AppUtils.formatDuration(length - 2000), args.get(args.indexOf("-t") + 1));
        assertEquals(out, args.get(args.size() - 1));
        assertEquals(out, PerformCommand.outputPath);
        assertEquals(length - 2000, PerformCommand.durationMillis);
        assertEquals(2, PerformCommand.saveAsType); // alarm
        TestMedia.idle();
        // Robolectric's media scanner shadow records the paths it is given, so the saved file is
        // expected among them after idling.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
    }

    @Test
    public void stoppingTheScreenGivesUpTheAudioFocusItsPlayerTook() {
        // Setting the static mediaInfo lets the screen open on its own, without the chooser.
        VideoToAudioActivity.mediaInfo = new AudioItem("Clip", video.getAbsolutePath(), 5000, "1");
        ActivityController<VideoToAudioActivity> screen = Robolectric.buildActivity(VideoToAudioActivity.class).setup();
        ShadowAudioManager audio = shadowOf((AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE));
        // Setup alone must request audio focus with the activity's own audioFocusListener.
        assertEquals(screen.get().audioFocusListener, audio.getLastAudioFocusRequest().listener);
        screen.pause().stop();
        assertEquals(screen.get().audioFocusListener, audio.getLastAbandonedAudioFocusListener());
    }
}
