/*
 * Browses device folders and returns one chosen track to the caller. The folder adapter is built
 * on a background task starting at the last folder saved in settings, then attached with this
 * activity as its folder and song listener. The folder callbacks and the back key keep currentPath
 * and the path label in step with the adapter. Back climbs one level until it reaches the external
 * storage root or "/", where it closes the screen, and choosing a song returns it under
 * "selectedtrack" and finishes.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.FolderNavigationListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list.FolderBrowserAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StorageChooserDialog;

import java.io.File;
import java.io.Serializable;

/**
 * Lets the user browse folders and pick an audio file.
 */
public class Mp3FilePickerActivity extends AppCompatActivity implements FolderNavigationListener, SongSelectListener, StorageChooserDialog.Listener {

	private TextView titleText;
	private ImageView backImage;
	private TextView pathText;
	private RecyclerView fileList;
	private FolderBrowserAdapter fileAdapter;
	/**
	 * Read once when the activity is created. Back at this path, or at "/", closes the picker.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Replaced by the saved last folder once the loading task runs.
	 */
	private String currentPath = rootPath;
	private ProgressBar progressBar;
	private ImageView storageImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mp3EditorApplication.applyLocale(Mp3FilePickerActivity.this);
		AppInitializer.initialize();
		setContentView(R.layout.activity_file_picker);

		// Initialize GUI
		titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
		backImage = (ImageView)findViewById(R.id.ToolbarBackImageView);
		pathText = (TextView) findViewById(R.id.CurrentPathTextView);
		fileList = (RecyclerView) findViewById(R.id.FolderSongRecyclerView);
		storageImage = (ImageView)findViewById(R.id.storageSettingImageView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The list stays empty, with the progress bar showing, until this task finishes.
		new LoadFilesTask().execute("");

		// References
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Mp3FilePickerActivity.this.finish();
			}
		});

		storageImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StorageChooserDialog chooser = new StorageChooserDialog(Mp3FilePickerActivity.this);
				// The dialog reports back through this activity as its listener.
				chooser.listener = Mp3FilePickerActivity.this;
				chooser.dialog.show();
			}
		});
	}

	/**
	 * Moves the browser to the given folder and ignores null. The adapter check matters because
	 * the storage button can be used before the loading task has built the adapter.
	 */
	@Override
	public void onFolderSelected(File folder) {
		// Add name of folder to textview
		if (folder != null) {
			currentPath = folder.getAbsolutePath();
            // "/storage/emulated" is shown and listed as the external storage directory instead.
            if (currentPath.equals("/storage/emulated"))
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (fileAdapter != null) {
				fileAdapter.navigateTo(new File(currentPath));
			}
			updatePathText();
		}
	}

	private void updatePathText() {
		pathText.setText(currentPath);
	}

    @Override
    public void onSongSelected(SongModel song, int position) {
        // Send selected song as Intent
        Intent data = new Intent();
        // The key "selectedtrack" matches what MergeMp3 reads for request code 978.
        data.putExtra("selectedtrack", (Serializable) song);
        setResult(RESULT_OK, data);
        finish();
    }

	/**
	 * Unlike onFolderSelected, this moves the adapter to the folder object it was given, even when
	 * the label shows the external storage path in its place.
	 */
	@Override
	public void onFolderChanged(File folder) {
		// Add name of folder to textview
		if (folder != null) {
			currentPath = folder.getAbsolutePath();
            if (currentPath.equals("/storage/emulated"))
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            fileAdapter.navigateTo(folder);
			updatePathText();
		}
	}

	/**
	 * Builds the folder adapter off the main thread, then attaches it and sets its listeners on
	 * the main thread in onPostExecute.
	 */
	private final class LoadFilesTask extends AsyncTask {

		@Override
		protected void onPreExecute() { }

		@Override
		protected Object doInBackground(Object[] objects) {
			// Initialize list adapter
			if (Mp3FilePickerActivity.this != null) {
				SettingsPrefs.getInstance(Mp3FilePickerActivity.this);
				String lastDirectory = SettingsPrefs.getLastFolder();
				File lastDirectoryFile = new File(lastDirectory);
				// Sets the starting path so the first back press climbs from the saved folder.
				currentPath = lastDirectoryFile.getAbsolutePath();
                fileAdapter = new FolderBrowserAdapter(Mp3FilePickerActivity.this, lastDirectoryFile);
			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(Object o) {
			if (fileList != null) {
				fileList.setAdapter(fileAdapter);
				if (fileAdapter != null) fileAdapter.notifyDataSetChanged();
			}
			// The listeners are set here, so folder and song taps reach this activity only after
			// loading ends.
			fileAdapter.folderListener = Mp3FilePickerActivity.this;
            fileAdapter.songSelectListener = Mp3FilePickerActivity.this;
            progressBar.setVisibility(View.GONE);
            fileList.setLayoutManager(new LinearLayoutManager(Mp3FilePickerActivity.this));
            fileList.addItemDecoration(new DividerItemDecoration(Mp3FilePickerActivity.this, DividerItemDecoration.VERTICAL));

			updatePathText();
		}
	}

    /**
     * Climbs one folder level per press and closes only at the external storage root or at "/".
     * For example, /storage/emulated/0/Music goes to /storage/emulated/0, which goes to /storage
     * because the /storage/emulated level is skipped. /storage has one slash and goes to /, and a
     * press at / closes the picker.
     */
    @Override
    public void onBackPressed() {
        if (!currentPath.equals(rootPath) && !currentPath.equals("/")) {
            String cp = currentPath;
            String newPath;
            // Counts slashes by comparing the length with and without them: "/storage" has 1 and
            // "/storage/emulated/0" has 3.
            int slashes = cp.length() - cp.replace("/", "").length();

            // Go to root if one directory deep
            if (slashes <= 1) newPath = "/";
            else {
                int lastSlash = cp.lastIndexOf("/");

                // Go up one level
                newPath = cp.substring(0, lastSlash);
                if (newPath.equals("/storage/emulated")) newPath = "/storage";
            }

            currentPath = newPath;
            if (currentPath.equals("/storage/emulated"))
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            // Update the file browser
            if (fileAdapter != null) {
                fileAdapter.navigateTo(new File(currentPath));
                updatePathText();
            }
        } else super.onBackPressed();
    }
}
