/*
 * Builds SongModel lists from the external audio MediaStore. The public entry points turn their
 * filters into SQL selections and share one query helper that reads a fixed column list, sorts by
 * title and always closes the cursor. loadSong alone falls back to the file's embedded tags when
 * the library has no row for the path. Missing text columns become empty strings rather than null.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.storage.FileLister;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads songs from MediaStore.Audio. A null cursor gives an empty list.
 */
public final class SongLoader {
    /**
     * Order matters: query reads the columns by their position in this array, matching the
     * SongModel constructor's id, album id, title, artist, album, path, name, duration.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION};

    /**
     * All music of the library, by title.
     */
    public static ArrayList<SongModel> getAllSongs(Context context) {
        // Rows whose IS_MUSIC flag is 0 are excluded.
        return query(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    /**
     * The songs whose file lies directly in folder, by title.
     */
    public static ArrayList<SongModel> loadSongs(Context context, String folder) {
        // The second pattern drops deeper files: for folder /sdcard/Music, /sdcard/Music/a.mp3
        // matches while /sdcard/Music/x/b.mp3 is excluded.
        return query(context, MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?",
                new String[]{folder + "/%", folder + "/%/%"});
    }

    /**
     * The song at path: its MediaStore row, else a model read from the file itself. Null for a
     * folder, a missing file or a file that is not audio.
     */
    public static SongModel loadSong(String path, Context context) {
        // Exact path match; if several rows match, only the first is used.
        ArrayList<SongModel> songs = query(context, MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
        if (!songs.isEmpty()) {
            return songs.get(0);
        }
        File file = new File(path);
        // isAudioFile also requires an existing regular file, which rules out folders and missing
        // paths before the retriever is touched.
        if (!FileLister.isAudioFile(file)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title == null || title.isEmpty()) {
                String name = file.getName();
                // isAudioFile guaranteed a dot, so cutting at the last one is safe: track.01.mp3
                // gives track.01.
                title = name.substring(0, name.lastIndexOf('.'));
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Id and album id are 0 because the file has no library row; a non-numeric duration
            // makes parseInt throw NumberFormatException, which the catch turns into null.
            return new SongModel(0, 0, title,
                    orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)),
                    orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)),
                    file.getAbsolutePath(), file.getName(), duration == null ? 0 : Integer.parseInt(duration));
        } catch (RuntimeException e) {
            // The file cannot be read as media.
            return null;
        } finally {
            // Guarded so an exception from release cannot replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static ArrayList<SongModel> query(Context context, String selection, String[] selectionArgs) {
        ArrayList<SongModel> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return songs;
        }
        try {
            int[] col = new int[PROJECTION.length];
            for (int i = 0; i < col.length; i++) {
                col[i] = cursor.getColumnIndexOrThrow(PROJECTION[i]);
            }
            while (cursor.moveToNext()) {
                // Path is the only text column not passed through orEmpty, so it may be null.
                songs.add(new SongModel(cursor.getLong(col[0]), cursor.getLong(col[1]), orEmpty(cursor.getString(col[2])),
                        orEmpty(cursor.getString(col[3])), orEmpty(cursor.getString(col[4])), cursor.getString(col[5]),
                        orEmpty(cursor.getString(col[6])), cursor.getInt(col[7])));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
