/*
 * Listener receives each process output line, then end notice.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

public final class ProcessCallbacks {
    public interface ProcessListener {
        void onEnd();

        void onOutput(String line);
    }
}
