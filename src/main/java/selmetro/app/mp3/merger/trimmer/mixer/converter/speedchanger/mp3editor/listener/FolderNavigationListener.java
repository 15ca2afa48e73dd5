/*
 * Callback through which a folder browser reports the folder it has moved to.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import java.io.File;

public interface FolderNavigationListener {
    void onFolderChanged(File folder);
}
