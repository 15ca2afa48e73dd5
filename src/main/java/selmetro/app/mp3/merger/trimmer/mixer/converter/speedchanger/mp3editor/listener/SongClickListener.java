/*
 * Callback invoked with the AudioItem of a row the user tapped.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;

public interface SongClickListener {
    void onSongClick(AudioItem audioItem);
}
