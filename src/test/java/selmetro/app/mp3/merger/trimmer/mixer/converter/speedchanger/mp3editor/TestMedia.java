/*
 * Prepares the device side of the Robolectric tests and offers helpers that make real media with
 * the host's ffmpeg and ffprobe, register it in an in-memory MediaStore, and inspect what the app
 * did. install() must run before anything that writes files or rows, since it empties the storage
 * root, resets FileProvider's cache and registers a new MediaProvider under "media". The media
 * helpers go through run(), which starts a host process and fails the test on a nonzero exit.
 * args() and ran() read a Command's arguments back out of a Parcel, while next(), layout() and
 * idle() drive activities and the main looper so taps reach real views.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The host's part in the tests: a MediaStore provider for the "media" authority holding the songs
 * and videos a test made with the machine's ffmpeg, granted storage permissions, AsyncTasks run
 * in place, and a MediaPlayer that accepts any file. StoragePaths keeps the external storage
 * folder of the first test in the JVM, so every test keeps that folder (and FileProvider forgets
 * its cached roots), emptied as on a new device.
 */
public final class TestMedia {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private TestMedia() {
    }

    /** Installs the host's part for the current test. */
    public static void install() {
        // Points external storage at StoragePaths.rootDir, then deletes everything below it;
        // -mindepth 1 keeps the root folder itself.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.rootDir));
        new File(StoragePaths.rootDir).mkdirs();
        run("find", StoragePaths.rootDir, "-mindepth", "1", "-delete");
        // Clearing the cache makes FileProvider build its roots again against this test's storage.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new provider instance has its own empty in-memory database, so no rows survive from an
        // earlier test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Every data source reports a 1000 ms length and no preparation delay, whether or not the
        // file exists.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run synchronously on the thread that executes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A sine tone of the given length, made by ffmpeg. */
    public static File audio(File dir, String name, int seconds) {
        File file = new File(dir, name);
        dir.mkdirs();
        // -y overwrites a file left from before, and the 440 Hz sine source is generated by lavfi;
        // the output format follows the file extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /** A small test-pattern video with a tone, made by ffmpeg. */
    public static File video(File dir, String name, int seconds) {
        File file = new File(dir, name);
        dir.mkdirs();
        // A 64x48 pattern at 5 frames a second plus a sine track; -shortest ends the file with the
        // shorter stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", file.getPath());
        return file;
    }

    /** The file's length in milliseconds, as ffprobe reads it. */
    public static long durationMillis(File file) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        // csv=p=0 prints bare seconds, so "10.005000" becomes 10005 ms.
        return Math.round(Double.parseDouble(out.trim()) * 1000);
    }

    /** Adds the file to MediaStore's audio table, as the scanner would; returns its id. */
    public static long addSong(File file, String title, String artist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        // The measured length, so screens that read it work on the file's real duration.
        values.put(MediaStore.Audio.Media.DURATION, durationMillis(file));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // MediaProvider.insert appends the new row id to the Uri, which parseId reads back.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** Adds the file to MediaStore's video table; returns its id. */
    public static long addVideo(File file, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMillis(file));
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** The arguments a Command holds, one per line, as FfmpegRunner splits them. */
    public static List<String> args(Command command) {
        Parcel parcel = Parcel.obtain();
        // Only the first string the Command writes is read back; splitting it on newlines gives
        // one argument each.
        command.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        List<String> args = Arrays.asList(parcel.readString().split("\n"));
        parcel.recycle();
        return args;
    }

    /** Starts PerformCommand from the screen, checks the command's input and output and that it ran to its end. */
    public static List<String> ran(Activity screen, File in, File out) {
        // Building PerformCommand runs the command, as its static fields were set by the screen.
        next(screen, PerformCommand.class);
        List<String> args = args(PerformCommand.command);
        assertEquals(in.getAbsolutePath(), args.get(args.indexOf("-i") + 1));
        assertEquals(out.getAbsolutePath(), args.get(args.size() - 1));
        assertEquals(out.getAbsolutePath(), PerformCommand.outputPath);
        // The ffmpeg binary the application prepared must exist and be executable.
        assertTrue(new File(Mp3EditorApplication.ffmpeg.binaryPath).canExecute());
        // The output went to the media scanner, which happens only once the command ran to its
        // end.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        return args;
    }

    /** Lays the list out on a 480 x 800 screen, so its rows exist to be tapped. */
    public static RecyclerView layout(RecyclerView list) {
        // Both specs are EXACTLY, so the list takes 480 x 800 whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Lets queued main-thread work run. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Removes the next started intent from the shadow, so each call consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String run(String... command) {
        try {
            // Merging stderr into stdout puts the tool's error text in the exception message; the
            // output is read in full before waitFor.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A nonzero exit fails the test with the command line and its output.
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + ": " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MediaStore for the tests: one table each for audio and video, in memory. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database; column names follow MediaStore's. album_id defaults to 0 and
            // is_music to 1, while the ringtone, notification and alarm flags start null.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                    + " album_id INTEGER DEFAULT 0, _display_name TEXT, duration INTEGER, is_music INTEGER DEFAULT 1,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, mime_type TEXT, _size INTEGER)");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, _size INTEGER,"
                    + " duration INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            // Any Uri with a "video" segment goes to the video table, everything else to audio.
            return uri.getPathSegments().contains("video") ? "video" : "audio";
        }

        /** A Uri ending in an id selects that row. */
        private static String where(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                String byId = "_id = " + Long.parseLong(last);
                return selection == null ? byId : "(" + selection + ") AND " + byId;
            }
            return selection;
        }

        /** As across Binder, the cursor holds its rows before the caller goes on. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
            cursor.getCount();
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned Uri carries the new row id, which addSong and addVideo parse.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update(table(uri), values, where(uri, selection), selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete(table(uri), where(uri, selection), selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
