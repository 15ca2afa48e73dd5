/*
 * Checks that Command.CommandBuilder turns options, flags and text into one argument each. It then
 * checks that FfmpegRunner.execute launches its own copy of the ffmpeg binary, reporting through
 * ProcessListener, and that PerformCommand closes when it has no command or gets no output.
 * Recorder keeps the reported lines in a list that is safe to read while the runner's reader
 * threads still append to it. The tests expect the first reported line to be the whole command
 * line, and onEnd to fire only once ffmpeg has finished writing its output.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.ProcessCallbacks;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Command.CommandBuilder's argument rules and FfmpegRunner.execute on the installed res/raw/ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {

    /** Records what the runner reports; onEnd notes the output file's length at that moment. */
    private static class Recorder implements ProcessCallbacks.ProcessListener {
        /**
         * A CopyOnWriteArrayList lets sawLine iterate over the lines while reader threads keep
         * adding to them.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        final File output;
        /**
         * Volatile so that the test thread sees values written by the runner's threads.
         */
        volatile boolean ended;
        /**
         * -1 means onEnd never ran with an output file.
         */
        volatile long outputLengthAtEnd = -1;

        Recorder(File output) {
            this.output = output;
        }

        @Override
        public void onOutput(String line) {
            lines.add(line);
        }

        @Override
        public void onEnd() {
            // Taking the length inside onEnd, not after execute returns, shows whether the
            // callback came before the file was complete.
            if (output != null) outputLengthAtEnd = output.length();
            ended = true;
        }

        /** The reader threads are not joined, so wait briefly for a line starting with prefix. */
        boolean sawLine(String prefix) throws InterruptedException {
            // 500 rounds of 10 ms give up after about five seconds.
            for (int i = 0; i < 500; i++) {
                for (String line : lines) {
                    if (line.startsWith(prefix)) return true;
                }
                Thread.sleep(10);
            }
            return false;
        }
    }

    @Test
    public void builderAddsMissingDashesTrimsAndKeepsOneArgumentPerLine() {
        // A dash is added to option names only when it is missing. Values and text are trimmed,
        // and inner spaces stay inside a single argument.
        Command command = new Command.CommandBuilder()
                .addOption("i", " /music/My Song.mp3 ")
                .addOption("-ss ", " 5 ")
                .addFlag("y")
                .addFlag("-vn")
                .addText(" out file.mp3 ")
                .build();
        assertEquals(Arrays.asList("-i", "/music/My Song.mp3", "-ss", "5", "-y", "-vn", "out file.mp3"),
                TestMedia.args(command));
    }

    @Test
    public void executeRunsTheInstalledBinaryWithHideBannerAndYOnce() throws Exception {
        FfmpegRunner runner = Mp3EditorApplication.ffmpeg;
        String bin = runner.binaryPath;
        // The runner works with its own copy of res/raw/ffmpeg.
        try (InputStream raw = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.ffmpeg)) {
            // Byte-for-byte comparison of the runner's binary with the raw resource.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(bin).toPath()));
        }
        assertTrue(new File(bin).canExecute());

        // No binary, no -y: both are added; a path with a space stays one argument.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two words.wav");
        String source = "sine=frequency=440:duration=1";
        Recorder made = new Recorder(out);
        runner.execute(new Command.CommandBuilder().addOption("f", "lavfi").addOption("i", source)
                .addText(out.getPath()).build(), made);
        // The first line is every argument followed by a space: the binary, then -hide_banner and
        // -y, then the caller's arguments in order.
        assertEquals(bin + " -hide_banner -y -f lavfi -i " + source + " " + out.getPath() + " ", made.lines.get(0));
        assertTrue(made.ended);
        assertEquals("onEnd came before ffmpeg finished the file", out.length(), made.outputLengthAtEnd);
        // One second of tone, allowing 50 ms either way.
        assertEquals(1000, TestMedia.durationMillis(out), 50);
        assertTrue(made.sawLine("Input #0, lavfi"));

        // Already starting with the binary and holding -y: neither is added again.
        Recorder version = new Recorder(null);
        runner.execute(new Command.CommandBuilder().addText(bin).addFlag("version").addFlag("y").build(), version);
        // The binary is already first and -y is already present, so only -hide_banner is inserted
        // after the binary.
        assertEquals(bin + " -hide_banner -version -y ", version.lines.get(0));
        assertTrue(version.ended);
        assertTrue(version.sawLine("ffmpeg version"));

        // A null command fails with IOException instead of reaching the listener.
        assertThrows(IOException.class, () -> runner.execute(null, version));
    }

    @Test
    public void performCommandClosesWhenTheCommandCannotRunOrMakesNoSong() {
        TestMedia.install();
        PerformCommand.command = null; // as after the app was restarted on this screen
        // With no command, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PerformCommand.class).setup().get().isFinishing());

        File out = new File(StoragePaths.trimmedSongDir, "cut.mp3");
        PerformCommand.outputPath = out.getAbsolutePath();
        PerformCommand.command = new Command.CommandBuilder().addOption("i", StoragePaths.rootDir + "gone.mp3")
                .addText(out.getAbsolutePath()).build();
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        assertFalse(out.exists());
        perform.scanClient.onScanCompleted(out.getAbsolutePath(), null); // as the scanner reports a missing file
        // No result screen is started for the missing song, and the activity closes.
        assertNull(shadowOf(perform).getNextStartedActivity());
        assertTrue(perform.isFinishing());
    }
}
