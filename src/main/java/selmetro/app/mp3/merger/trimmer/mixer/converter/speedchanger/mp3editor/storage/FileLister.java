/*
 * Builds the folder browser's entry list and decides what counts as an audio file. listFiles sorts
 * folders and songs separately, then joins them after an optional parent entry.
 * SongLoader.loadSong relies on isAudioFile as well.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists a folder the way the folder browser shows it: ".." first when the folder has a readable
 * parent, then the sub-folders, then the audio files, each group by name. Hidden entries are left
 * out.
 */
public final class FileLister {
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "wma");

    /**
     * Case-insensitive, so b.mp3 sorts before C.mp3, an order plain compareTo would reverse.
     */
    private static final Comparator<File> BY_NAME = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    /**
     * An unreadable folder gives an empty list.
     */
    public static List<File> listFiles(File dir) {
        List<File> result = new ArrayList<>();
        // listFiles returns null when dir is not a directory or cannot be read.
        File[] entries = dir.listFiles();
        if (entries == null) {
            return result;
        }
        List<File> folders = new ArrayList<>();
        List<File> songs = new ArrayList<>();
        for (File f : entries) {
            // On Android, isHidden means the name starts with a dot.
            if (f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                folders.add(f);
            } else if (isAudioFile(f)) {
                songs.add(f);
            }
        }
        Collections.sort(folders, BY_NAME);
        Collections.sort(songs, BY_NAME);
        File parent = dir.getParentFile();
        if (parent != null && parent.canRead()) {
            // A literal dir/.. path rather than the parent itself, so the entry's name is "..".
            result.add(new File(dir, ".."));
        }
        result.addAll(folders);
        result.addAll(songs);
        return result;
    }

    /**
     * A file counts as audio by its extension.
     */
    public static boolean isAudioFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Compares the text after the last dot, lower-cased with Locale.ROOT: song.MP3 matches,
        // while a name with no dot or a directory never does.
        return file.isFile() && dot >= 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
