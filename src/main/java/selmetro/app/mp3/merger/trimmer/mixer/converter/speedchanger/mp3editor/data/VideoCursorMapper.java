/*
 * Converts a media cursor into AudioItem objects in cursor order and takes ownership of the
 * cursor: callers must not use it after this returns.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.data;

import android.database.Cursor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;

import java.util.ArrayList;

/**
 * Turns the rows of a MediaStore.Video query (_id, _data, title, _size, duration) into AudioItems.
 */
public final class VideoCursorMapper {

    /**
     * Reads every row and closes the cursor. A null cursor gives an empty list.
     */
    public static ArrayList<AudioItem> toVideoList(Cursor cursor) {
        ArrayList<AudioItem> videos = new ArrayList<>();
        if (cursor == null) {
            return videos;
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent; the
            // finally block still closes the cursor and the exception reaches the caller.
            int pathCol = cursor.getColumnIndexOrThrow("_data");
            int titleCol = cursor.getColumnIndexOrThrow("title");
            int sizeCol = cursor.getColumnIndexOrThrow("_size");
            int durationCol = cursor.getColumnIndexOrThrow("duration");
            while (cursor.moveToNext()) {
                // Duration is read as an int of milliseconds, and size stays the column's text,
                // unparsed.
                videos.add(new AudioItem(cursor.getString(titleCol), cursor.getString(pathCol),
                        cursor.getInt(durationCol), cursor.getString(sizeCol)));
            }
        } finally {
            cursor.close();
        }
        return videos;
    }
}
