/*
 * Plain mutable holder for one media file's title, path, duration and size, filled by
 * VideoCursorMapper from cursor columns.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

/**
 * One video file of the device. duration is in milliseconds; size is the byte count as text.
 */
public final class AudioItem {
    public String title;
    public String path;
    public int duration;
    public String size;

    public AudioItem(String title, String path, int duration, String size) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }
}
