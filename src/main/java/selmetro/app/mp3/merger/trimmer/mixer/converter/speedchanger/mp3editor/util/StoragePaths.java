/*
 * Builds fixed save-folder paths under the external storage root, one folder per editing feature,
 * all inside "Mp3Editor". Each value is computed once, when the class loads.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    /**
     * Root directory
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + (File.separator);

    /**
     * directories for saved files
     */
    public static final String trimmedSongDir = rootDir + "Mp3Editor/TrimmedSong";
    /**
     * rootDir ends with a separator but none of these folder paths do, so a file name needs
     * File.separator before it.
     */
    public static final String mergedSongDir = rootDir + "Mp3Editor/MergedSong";
    public static final String mixedSongDir = rootDir + "Mp3Editor/MixedSong";
    public static final String converterDir = rootDir + "Mp3Editor/Mp3Converter";
    public static final String reverserDir = rootDir + "Mp3Editor/Mp3Reverser";
    public static final String speedDir = rootDir + "Mp3Editor/Mp3Speed";
    public static final String muteDir = rootDir + "Mp3Editor/Mp3Mute";
    public static final String videoToAudioDir = rootDir + "Mp3Editor/Video to Audio";
    public static final String splitMp3Dir = rootDir + "Mp3Editor/Split Mp3";

}
