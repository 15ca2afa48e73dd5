/*
 * Callback reporting a chosen SongModel together with its position in the list it was shown in.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

public interface SongSelectListener {
    void onSongSelected(SongModel song, int position);
}
