/*
 * Lists one directory in a RecyclerView and lets the user walk the folder tree and pick an audio
 * file. Each listed entry has a SongModel at the same index in songs, which supplies album art for
 * file rows. The constructor lists the start folder on the calling thread. Later moves go through
 * navigateTo, which runs LoadFilesTask on the thread pool and swaps both lists in onPostExecute.
 * While loading is set, taps, navigation and section names are ignored; folder taps are reported
 * to folderListener and file taps to songSelectListener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.FolderNavigationListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.storage.FileLister;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderBrowserAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    private Activity activity;
    private File currentDir;
    private List<File> files;
    public FolderNavigationListener folderListener;
    /**
     * Indexed 0 folder, 1 parent-folder, 2 music file, 3 wait; onBindViewHolder uses 0 and 1,
     * onClick uses 3.
     */
    private final Drawable[] icons;
    private boolean loading;
    public SongSelectListener songSelectListener;
    private List<SongModel> songs;
    private int viewMode;

    /**
     * loading is set on the main thread before the worker starts. files and songs are replaced
     * only in onPostExecute, also on the main thread.
     */
    private final class LoadFilesTask extends AsyncTask<File, Void, List<File>> {
        /**
         * Owned by this task, so the worker fills a fresh list instead of the one the adapter is
         * binding from; it is handed over whole in onPostExecute.
         */
        private final List<SongModel> songs = new ArrayList();

        private LoadFilesTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            FolderBrowserAdapter.this.loading = true;
        }

        @Override
        protected final List<File> doInBackground(File... dir) {
            // Only the first argument is used; navigateTo always passes exactly one folder.
            List<File> list = FileLister.listFiles(dir[0]);
            // Runs on the worker thread and fills this task's songs in the same order as list,
            // which keeps the two lists index-aligned. Both reach the adapter in onPostExecute.
            FolderBrowserAdapter.this.populateSongs(list, this.songs);
            return list;
        }

        @Override
        protected final void onPostExecute(List<File> folders) {
            super.onPostExecute(folders);
            FolderBrowserAdapter.this.files = folders;
            FolderBrowserAdapter.this.songs = this.songs;
            FolderBrowserAdapter.this.notifyDataSetChanged();

            FolderBrowserAdapter.this.loading = false;
        }
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView iconView;
        protected TextView titleView;

        public FolderViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.folder_title);
            this.iconView = (ImageView) v.findViewById(R.id.album_art);
            v.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Taps during a load are dropped, because files is about to be replaced, and so are
            // taps on a row whose position is unknown until the new listing is laid out.
            if (!FolderBrowserAdapter.this.loading && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Looked up by adapter position, so the row maps to the same entry the last bind
                // showed.
                final File file = FolderBrowserAdapter.this.files.get(getAdapterPosition());
                // True only when a real directory (not "..") started loading; "..", files and taps
                // during a load give false.
                boolean hasNavigated = FolderBrowserAdapter.this.navigateTo(file);
                if (file.isDirectory() && hasNavigated) {
                    System.out.println("================1==============");
                    // The wait icon stays until the new listing replaces this row's binding.
                    this.iconView.setImageDrawable(FolderBrowserAdapter.this.icons[3]);
                    if (FolderBrowserAdapter.this.folderListener != null) {
                        FolderBrowserAdapter.this.folderListener.onFolderChanged(file);
                        return;
                    }
                    return;
                } else if (file.isFile()) {
                    System.out.println("================2==============");
                    // The Handler belongs to the main thread, where onClick runs, so loadSong and
                    // the listener run there about 10 ms later; songSelectListener must be set
                    // before any file can be tapped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            SongModel songModel = SongLoader.loadSong(file.getAbsolutePath(), FolderBrowserAdapter.this.activity);
                            FolderBrowserAdapter.this.songSelectListener.onSongSelected(songModel, 0);
                        }
                    }, 10);
                    return;
                } else if (!hasNavigated) {
                    System.out.println("================3==============");
                    if (FolderBrowserAdapter.this.folderListener != null) {
                        FolderBrowserAdapter.this.folderListener.onFolderChanged(FolderBrowserAdapter.this.currentDir);
                        return;
                    }
                    return;
                } else {

                    return;
                }
            }


        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderHolder = (FolderViewHolder) holder;
        // files and songs share indices, so position selects both the entry and its SongModel.
        File file = this.files.get(position);
        folderHolder.titleView.setText(file.getName());
        if (file.isDirectory()) {
            Drawable[] drawableArr = this.icons;
            if ("..".equals(file.getName())) {
                // position is reused as the icon index: 1 for the parent entry, 0 for any other
                // folder.
                position = 1;
            } else {
                position = 0;
            }
            folderHolder.iconView.setImageDrawable(drawableArr[position]);
        } else if (this.songs != null && this.songs.size() > 0) {
            try {
                // Throws if songs is shorter than files or holds a null entry; the catch below
                // then leaves the icon as it was.
                SongModel s = this.songs.get(position);
                Glide.with(this.activity).load(AppUtils.getAlbumArtUri(s.id, s.albumId).toString()).placeholder(this.activity.getResources().getDrawable(R.drawable.ic_default_image)).error(this.activity.getResources().getDrawable(R.drawable.ic_default_image)).into(folderHolder.iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false));
    }

    /**
     * Lists root synchronously, loading a SongModel for every entry, so the first frame already
     * has data.
     */
    public FolderBrowserAdapter(Activity activity, File root) {
        this.loading = false;
        this.activity = activity;
        this.viewMode = 1;
        Drawable[] drawableArr = new Drawable[4];
        drawableArr[0] = ContextCompat.getDrawable(activity, R.drawable.ic_folder);
        drawableArr[1] = ContextCompat.getDrawable(activity, R.drawable.ic_folder_parent);
        drawableArr[2] = ContextCompat.getDrawable(activity, R.drawable.ic_file_music);
        drawableArr[3] = ContextCompat.getDrawable(activity, R.drawable.ic_timer_wait);
        this.icons = drawableArr;
        this.songs = new ArrayList();
        // currentDir is still null here, so a root named ".." lists nothing.
        loadDirectory(root);

    }

    @Override
    public final int getItemCount() {
        return this.files != null ? this.files.size() : 0;
    }

    @Deprecated
    private void loadDirectory(File dir) {

        // Runs at most two passes: a ".." entry swaps dir for the parent of currentDir and loops,
        // the next pass lists it. For example currentDir /a/b and ".." list /a; a missing or
        // unreadable parent returns without changes.
        while (!this.loading) {
            if ("..".equals(dir.getName())) {
                if (this.currentDir != null && !this.loading) {
                    File parent = this.currentDir.getParentFile();
                    if (parent != null) {
                        if (parent.canRead()) {
                            dir = parent;
                        } else {

                            return;
                        }
                    } else {

                        return;
                    }


                } else {
                    return;
                }


            } else {
                this.currentDir = dir;
                this.files = FileLister.listFiles(dir);
                populateSongs(this.files, this.songs);

                return;
            }
        }


    }

    /**
     * Moves to a folder asynchronously, setting currentDir before the worker starts so a later
     * ".." resolves against it.
     */
    public final boolean navigateTo(File dir) {
        if (dir.isDirectory() && !this.loading) {
            if ("..".equals(dir.getName())) {
                if (this.currentDir != null && !this.loading) {
                    File parent = this.currentDir.getParentFile();
                    if (parent != null && parent.canRead()) {
                        // The recursive call starts the load of the parent, if it exists and is
                        // readable; otherwise nothing changes.
                        navigateTo(parent);
                    }
                }
                // Going up is reported as not navigated, so the caller reports the new current folder
                return false;
            }
            this.currentDir = dir;
            new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.currentDir);
            return true;
        }
        return false;
    }

    /**
     * Replaces the contents of songs with one SongModel per entry, in list order; a null list
     * leaves songs untouched.
     */
    private void populateSongs(List<File> list, List<SongModel> songs) {
        if (list != null) {
            songs.clear();
            for (File f : list) {
                SongModel song = SongLoader.loadSong(f.getAbsolutePath(), this.activity);
                songs.add(song);
            }
        }
    }

    @Override
    public final String getSectionName(int position) {
        // Blank while a load is running or the folder is empty, so the fast-scroll bubble never
        // reads a list being swapped.
        if (this.loading || this.files.size() == 0) {
            return "";
        }
        String val = "";
        try {
            File file = this.files.get(position);
            // Folders and files both give the first character of the name; an empty name or bad
            // position falls to the catch and returns blank.
            if (file.isDirectory()) {
                return "" + file.getName().charAt(0);
            }
            return Character.toString(file.getName().charAt(0));
        } catch (Exception ex) {

            return val;
        }
    }
}
