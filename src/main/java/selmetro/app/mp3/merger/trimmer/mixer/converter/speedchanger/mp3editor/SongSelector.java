/*
 * Lists the device's songs so the user can pick one for an editing action, then handles the pick
 * according to the integer ACTION extra read in onCreate. Songs load on a background task once
 * storage permissions are held. A search box filters the loaded list into a reused list that the
 * adapter is pointed at. A pick either opens an editor screen, returns the song to the caller, or,
 * for converting and reversing, shows a save dialog. That dialog's Save button fills
 * PerformCommand's static fields with a built command and output path before starting that screen.
 * A banner ad view, when one is made, follows this activity's pause, resume and destroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list.SongListAdapter2;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Row taps from SongListAdapter2 reach onSongSelected because onPostExecute sets this activity as
 * the adapter's callback; a track chosen in the file picker reaches the same method through
 * onActivityResult.
 */
public class SongSelector extends AppCompatActivity implements SongSelectListener {


    private RecyclerView songRecyclerView;
    private TextView titleText;
    /**
     * Full list returned by SongLoader. It stays null until SongLoadTask finishes, which is why
     * the search watcher checks it before filtering.
     */
    private ArrayList<SongModel> allSongs;
    private LinearLayout topBannerAdLayout, bottomBannerAdLayout;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Created only in onPostExecute, so it is null while songs are loading; every use in the
     * search watcher is guarded for that.
     */
    private SongListAdapter2 songAdapter;
    /**
     * Action code from the ACTION extra. It picks the title, whether a banner is shown (never for
     * 3), and what onSongSelected does with a chosen song.
     */
    private int action;
    private ImageView toolbarBackImage, settingsImage;
    private EditText searchEditText;
    /**
     * Holder for search matches, created once here in onCreate and then cleared and refilled on
     * each change of the search text.
     */
    private ArrayList<SongModel> filteredSongs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         Mp3EditorApplication.applyLocale(this);
        AppInitializer.initialize();
        setContentView(R.layout.activity_song_selector);
        songRecyclerView = (RecyclerView) findViewById(R.id.SongRecyclerView);
        titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
        toolbarBackImage = (ImageView) findViewById(R.id.ToolbarBackImageView);

        // Each handled code sets its own title string. A code without a branch, such as 2, keeps
        // whatever title the layout gives.
        action = getIntent().getExtras().getInt("ACTION");
        if (action == 1) {
            titleText.setText(getResources().getString(R.string.cut_text));
        }
        if (action == 4) {
            titleText.setText(getResources().getString(R.string.speed_text));
        }
        if (action == 6) {
            titleText.setText(getResources().getString(R.string.convert_text));
        }
        if (action == 3) {
            titleText.setText(getResources().getString(R.string.merge_text));
        }
        if (action == 5) {
            titleText.setText(getResources().getString(R.string.mute_text));
        }
        if (action == 7) {
            titleText.setText(getResources().getString(R.string.split_text));
        }
        if (action == 8) {
            titleText.setText(getResources().getString(R.string.reverse_text));
        }
        topBannerAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomBannerAdLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        searchEditText = (EditText) findViewById(R.id.SearchEditText);
        settingsImage = (ImageView) findViewById(R.id.AppSettingImageView);
        filteredSongs = new ArrayList<>();
        // Action 3 gets no banner, and neither does a failed network check; adView then stays null
        // and the lifecycle methods skip it.
        if (action != 3) {
            if (AppUtils.isNetworkAvailable(SongSelector.this)) {
                adView = AdHelper.createBannerAd(SongSelector.this);
                if (adView != null) {
                    // Place the banner either at the top or at the bottom
                    if (AdHelper.getBannerCounter() % 2 == 0)
                        topBannerAdLayout.addView(adView);
                    else
                        bottomBannerAdLayout.addView(adView);
                }
            }
        }

        // The settings icon opens Mp3FilePickerActivity with request code 978; onActivityResult
        // then routes the picked track through onSongSelected as if it came from the list.
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent filePickerIntent = new Intent(SongSelector.this, Mp3FilePickerActivity.class);
                startActivityForResult(filePickerIntent, 978);


            }
        });


        // Called after the views above are found, because onPostExecute attaches the adapter to
        // songRecyclerView. Without permissions it asks for them instead, and loading then starts
        // from onRequestPermissionsResult.
        loadSongs();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                String afterText = editable.toString();
                // filteredSongs is one list that is reused on every keystroke. When the adapter
                // already points at it, clearing it here changes what the adapter holds before
                // notifyDataSetChanged runs. The adapter shows it even when nothing matches.
                filteredSongs.clear();
                // Non-empty text points the adapter at filteredSongs and fills it with songs whose
                // title, artist or album contains the text, ignoring case. For example, "lov"
                // matches a title "Love Song" and an album "Lovely".
                if (!afterText.isEmpty()) {
                    if (filteredSongs == null)
                        filteredSongs = new ArrayList<>();
                    if (songAdapter != null)
                        songAdapter.songs = filteredSongs;
                    if (allSongs != null) {
                        for (int i = 0; i < allSongs.size(); i++) {
                            SongModel songModel = allSongs.get(i);

                            // Both sides are lower-cased, so case never matters, but the text is
                            // compared as typed, including spaces. A trailing space only matches
                            // fields that contain that space.
                            if (songModel.getTitle().toLowerCase().contains(afterText.toLowerCase())
                                    || songModel.getArtist().toLowerCase().contains(afterText.toLowerCase())
                                    || songModel.getAlbum().toLowerCase().contains(afterText.toLowerCase())) {
                                filteredSongs.add(songModel);
                            }
                        }
                    }
                } else {
                    // Empty text points the adapter back at allSongs, so clearing the box shows
                    // every loaded song again.
                    if (songAdapter != null)
                        songAdapter.songs = allSongs;
                }
                // Repaints the list after either branch swapped or refilled the adapter's data.
                if (songAdapter != null)
                    songAdapter.notifyDataSetChanged();

            }
        });


        // The back arrow only closes this screen without calling setResult, so a caller that
        // opened it for a result receives the default cancelled result.
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * On API 23 and above, loading needs both the write and read storage permissions already
     * granted. Otherwise it asks for both under request code 101 and returns, and
     * onRequestPermissionsResult takes over. Below API 23 it loads at once.
     */
    private void loadSongs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                SongLoadTask loadTask = new SongLoadTask();
                loadTask.execute("");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 101);
            }
        } else {
            SongLoadTask loadTask = new SongLoadTask();
            loadTask.execute("");
        }
    }


    /**
     * Handles request 101 from loadSongs. Only grantResults[0] decides whether loading starts,
     * which is the write permission since loadSongs lists it first.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Granted", "hurray");
                    SongLoadTask loadTask = new SongLoadTask();
                    loadTask.execute("");

                } else {

                    // The dialog cannot be cancelled, and its only button calls loadSongs again,
                    // which asks for the permissions again. The screen keeps asking until they are
                    // granted. Once the user has refused them for good, Android no longer asks, so
                    // the button opens this app's settings page instead and closes this screen.
                    final boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setTitle(getResources().getString(R.string.permission_text))
                            .setMessage("\n" + getResources().getString(R.string.permission_message_text) + "\n")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if (canAskAgain) {
                                        loadSongs();
                                    } else {
                                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                                        finish();
                                    }
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * doInBackground runs off the UI thread and only loads the songs. allSongs and the adapter
     * are set, and the adapter attached to the RecyclerView, in onPostExecute, which runs on the
     * UI thread, where the search watcher reads them.
     */
    private final class SongLoadTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] objects) {


            // The list comes back as a plain Object because the task is untyped; onPostExecute
            // casts it back to ArrayList<SongModel>.
            return SongLoader.getAllSongs(SongSelector.this);
        }

        @Override
        protected void onPostExecute(Object o) {
            allSongs = (ArrayList<SongModel>) o;
            songAdapter = new SongListAdapter2(SongSelector.this, allSongs);
            // With an empty list nothing is attached to the RecyclerView and no callback is set,
            // though songAdapter still exists for the search watcher to update.
            if (allSongs.size() > 0) {

                songRecyclerView.setAdapter(songAdapter);
                // Row taps reach onSongSelected through this callback, which is set only when at
                // least one song was loaded.
                songAdapter.callback = SongSelector.this;
                songRecyclerView.setLayoutManager(new LinearLayoutManager(SongSelector.this));
                songRecyclerView.addItemDecoration(new DividerItemDecoration(SongSelector.this, DividerItemDecoration.VERTICAL));


            }
        }
    }

    /**
     * Acts on the chosen song by action code, one branch per code. Codes 1, 4, 5 and 7 open an
     * editor and leave this screen open. Code 3 hands the song back and finishes, and codes 6 and
     * 8 show a save dialog. position is never read, which lets onActivityResult pass 0.
     */
    @Override
    public void onSongSelected(final SongModel model, int position) {

        if (action == 1) {
            // The trimmer receives only the file path under "key", while the speed, mute and split
            // screens receive the whole model under "songmodel".
            Intent cutIntent = new Intent(SongSelector.this, Mp3Trimmer.class);
            cutIntent.putExtra("key", model.getPath());
            startActivity(cutIntent);
            // Zero resource ids turn off the enter and exit animations for the new screen.
            overridePendingTransition(0, 0);

        }

        if (action == 3) {
            // The model goes back as the Serializable extra "selectedaudio" with RESULT_OK. finish
            // then delivers it to the activity that started this one for a result.
            Intent intent = new Intent();
            intent.putExtra("selectedaudio", (Serializable) model);
            setResult(RESULT_OK, intent);
            finish();
        }
        if (action == 4) {
            Intent speedIntent = new Intent(SongSelector.this, SpeedChangerActivity.class);
            speedIntent.putExtra("songmodel", (Serializable) model);
            startActivity(speedIntent);
            overridePendingTransition(0, 0);


        }
        if (action == 5) {
            Intent muteIntent = new Intent(SongSelector.this, AudioMuteActivity.class);
            muteIntent.putExtra("songmodel", (Serializable) model);
            startActivity(muteIntent);
            overridePendingTransition(0, 0);


        }
        if (action == 7) {
            Intent splitIntent = new Intent(SongSelector.this, AudioSplitActivity.class);
            splitIntent.putExtra("songmodel", (Serializable) model);
            startActivity(splitIntent);
            overridePendingTransition(0, 0);


        }

        if (action == 6) {
            // The interstitial is shown only when the network check passes; the save dialog below
            // opens either way.
            if (AppUtils.isNetworkAvailable(SongSelector.this)) {
                AppInitializer.showInterstitial(SongSelector.this);
            }
            final Dialog progressSaveDialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);
            progressSaveDialog.setContentView(R.layout.mp3_converter_savedialog);

            final EditText fileNameText = (EditText) progressSaveDialog.findViewById(R.id.filename);
            final Spinner fileTypeSpinner = (Spinner) progressSaveDialog.findViewById(R.id.FileTypeSpinner);
            final Spinner bitrateSpinner = (Spinner) progressSaveDialog.findViewById(R.id.SampleRateSpinner);
            String pushedName = model.getTitle();
            // The suggested name is built from the song title and the "convert" tag by
            // AppUtils.buildTimestampedName. The user may edit it before pressing Save.
            String timeStampedName = AppUtils.buildTimestampedName(pushedName, "convert");
            fileNameText.setText(timeStampedName);

            Button saveButton = (Button) progressSaveDialog.findViewById(R.id.save);
            Button cancelButton = (Button) progressSaveDialog.findViewById(R.id.cancel);

            final TextView errorText = (TextView) progressSaveDialog.findViewById(R.id.mp3CutnameError);

            final Spinner ringtoneTypeSpinner = (Spinner) progressSaveDialog.findViewById(R.id.ringtone_type);
            // Order matters: the selected position + 1 is stored in PerformCommand.saveAsType,
            // giving music 1, alarm 2, notification 3, ringtone 4. The reverse dialog builds the
            // same list in the same order.
            ArrayList<String> ringtoneTypes = new ArrayList<>();
            ringtoneTypes.add(getResources().getString(R.string.type_music));
            ringtoneTypes.add(getResources().getString(R.string.type_alarm));
            ringtoneTypes.add(getResources().getString(R.string.type_notification));
            ringtoneTypes.add(getResources().getString(R.string.type_ringtone));
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    R.layout.spinner_view_one, ringtoneTypes);
            adapter2.setDropDownViewResource(R.layout.spinner_view_second);

            ringtoneTypeSpinner.setAdapter(adapter2);


            // The chosen entry becomes the output file's extension and selects which option set
            // the Save handler builds.
            ArrayList<String> fileTypes = new ArrayList<>();
            fileTypes.add("mp3");
            fileTypes.add("wav");
            fileTypes.add("aac");
            fileTypes.add("m4a");

            // These strings are passed as given to the bitrate option, which only the aac and m4a
            // branches add.
            ArrayList<String> bitrates = new ArrayList<>();
            bitrates.add("32k");
            bitrates.add("64k");
            bitrates.add("128k");
            bitrates.add("192k");

            setupSpinner(fileTypeSpinner, fileTypes);
            setupSpinner(bitrateSpinner, bitrates);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressSaveDialog.dismiss();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All choices are read when Save is pressed rather than when the dialog opens,
                    // so the latest edits and selections count.
                    String fileName = fileNameText.getText().toString().trim();
                    String fileType = fileTypeSpinner.getSelectedItem().toString();
                    String bitrate = bitrateSpinner.getSelectedItem().toString();
                    // Kept 0-based here; the +1 is added only when the value is stored in
                    // PerformCommand.saveAsType.
                    int ringtoneType = ringtoneTypeSpinner.getSelectedItemPosition();

                    // Because of the trim, a name of only spaces counts as empty. The dialog then
                    // stays open with the validation message and focus on the name field.
                    if (fileName.length() != 0) {
                        progressSaveDialog.dismiss();

                        // The output lands in StoragePaths.converterDir with the chosen extension.
                        // For example, name "song" with type "wav" builds a path ending in ".wav"
                        // there.
                        String filePath = SafeFilePath.buildFilePath(StoragePaths.converterDir, fileName, "." + fileType);

                        // Every branch adds -y and the -i input first, then its options, and
                        // finally the output path as the last text. The option names come from
                        // Mp3EditorApplication.getSecureKey with a leading dash added here.
                        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();

                        // Both m4a and aac enter here and receive the same option list, bitrate
                        // included; only the extension inside filePath differs between them.
                        if (fileType.equals("m4a") || fileType.equals("aac")) {
                            if (fileType.equals("mp3")) {

                                commandBuilder.addFlag("-y");
                                commandBuilder.addOption("-i", model.getPath());
                                commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                commandBuilder.addText(filePath);
                            } else if (fileType.equals("m4a")) {
                                commandBuilder.addFlag("-y");
                                commandBuilder.addOption("-i", model.getPath());
                                commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), bitrate);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                commandBuilder.addText(filePath);

                            } else {
                                commandBuilder.addFlag("-y");
                                commandBuilder.addOption("-i", model.getPath());
                                commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), bitrate);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                commandBuilder.addText(filePath);

                            }

                        } else {
                            // mp3 and wav take this branch, which uses a different option pair and
                            // adds no bitrate option, so the bitrate spinner has no effect on
                            // them.
                            commandBuilder.addFlag("-y");
                            commandBuilder.addOption("-i", model.getPath());
                            commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                            commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
                            commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
                            commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                            commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");
                            commandBuilder.addText(filePath);

                        }


                        Command command = commandBuilder.build();

                        // The command, title, output path, save type and duration go to
                        // PerformCommand through its static fields rather than intent extras. That
                        // is why they are all set before that activity is started.
                        PerformCommand.command = command;
                        PerformCommand.title = "Converting...";
                        PerformCommand.outputPath = filePath;
                        // Example: picking the third entry, notification, gives position 2 and
                        // stores saveAsType 3.
                        PerformCommand.saveAsType = ringtoneType + 1;
                        PerformCommand.durationMillis = model.duration;

                        Intent intent = new Intent(SongSelector.this, PerformCommand.class);
                        startActivity(intent);

                        // Finishing takes this screen out of the back stack, so leaving
                        // PerformCommand does not return to this song list.
                        SongSelector.this.finish();
                    } else {
                        errorText.setText(getResources().getString(R.string.filename_validation));
                        fileNameText.requestFocus();
                    }
                }
            });

            progressSaveDialog.show();


        }
        // Reversing always writes an mp3 into StoragePaths.reverserDir. From the merge save dialog
        // layout only the name field, ringtone type spinner, buttons and error text are used.
        if (action == 8) {

            final Dialog progressSaveDialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);
            progressSaveDialog.setContentView(R.layout.merge_filesavedialog);
            final EditText fileNameText = (EditText) progressSaveDialog.findViewById(R.id.filename);
            Button saveButton = (Button) progressSaveDialog.findViewById(R.id.save);
            Button cancelButton = (Button) progressSaveDialog.findViewById(R.id.cancel);

            final Spinner ringtoneTypeSpinner = (Spinner) progressSaveDialog.findViewById(R.id.ringtone_type);
            ArrayList<String> ringtoneTypes = new ArrayList<>();
            ringtoneTypes.add(getResources().getString(R.string.type_music));
            ringtoneTypes.add(getResources().getString(R.string.type_alarm));
            ringtoneTypes.add(getResources().getString(R.string.type_notification));
            ringtoneTypes.add(getResources().getString(R.string.type_ringtone));

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(SongSelector.this,
                    R.layout.spinner_view_one, ringtoneTypes);
            adapter2.setDropDownViewResource(R.layout.spinner_view_second);

            ringtoneTypeSpinner.setAdapter(adapter2);

            String title = model.getTitle();
            // Same naming helper as the convert dialog, with " reverse " as the tag mixed into the
            // suggested name.
            String generatedFileName = AppUtils.buildTimestampedName(title, " reverse ");


            fileNameText.setText(generatedFileName);
            final TextView errorText = (TextView) progressSaveDialog.findViewById(R.id.mp3CutnameError);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressSaveDialog.dismiss();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fileName = fileNameText.getText().toString().trim();
                    // Unlike the convert dialog, the +1 is added as the position is read, so
                    // saveAsType still ends up 1 to 4 in the same order.
                    int ringtoneType = ringtoneTypeSpinner.getSelectedItemPosition() + 1;

                    if (fileName.length() != 0) {
                        progressSaveDialog.dismiss();


                        String filePath = SafeFilePath.buildFilePath(StoragePaths.reverserDir, fileName, ".mp3");

                        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                        commandBuilder.addFlag("-y");
                        commandBuilder.addOption("-i", model.getPath());
                        // The FFmpeg audio filter areverse plays the whole input backwards, which
                        // is what this command produces.
                        commandBuilder.addOption("-af", "areverse");

                        commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");

                        commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
                        commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                        commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Reverser");
                        // The year tag is the current calendar year at the moment Save is pressed.
                        commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));


                        commandBuilder.addText(filePath);
                        Command command = commandBuilder.build();

                        PerformCommand.command = command;
                        PerformCommand.title = "Reversing...";
                        PerformCommand.outputPath = filePath;
                        PerformCommand.saveAsType = ringtoneType;
                        PerformCommand.durationMillis = model.duration;

                        Intent intent = new Intent(SongSelector.this, PerformCommand.class);
                        startActivity(intent);

                        SongSelector.this.finish();
                    } else {
                        errorText.setText("* required filed.");
                        fileNameText.requestFocus();
                    }
                }
            });

            progressSaveDialog.show();


        }

    }

    /**
     * Code 978 comes back from the file picker opened by the settings icon.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == 103) {
            if (data != null) {
                if (data.getData() != null) {
                    Uri uri = data.getData();

                    String[] projection = {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME
                    };

                    Cursor c = getContentResolver()
                            .query(uri, projection, null, null, null);

                    c.moveToFirst();
                    String selectedContactId = c
                            .getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String selectedContactName = c
                            .getString(c
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


                    Uri selectedContactUri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI, selectedContactId);

                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
                            uri.toString());
                    getContentResolver().update(selectedContactUri, values,
                            null, null);

                    Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + " " +
                            selectedContactName, Toast.LENGTH_SHORT)
                            .show();

                }


            }
        }
        // Only RESULT_OK is acted on for 978, so a cancelled picker leaves this screen unchanged.
        if (resultCode == RESULT_OK) {


            if (requestCode == 978) {
                // The picked track arrives as a Parcelable under "selectedtrack" and goes through
                // onSongSelected. It gets the same handling as a list tap for the current action,
                // and the 0 position is not read there.
                onSongSelected((SongModel) data.getParcelableExtra("selectedtrack"), 0);

            }
        }
    }


    /**
     * Gives a spinner an adapter over arrayList in which both the closed view and the drop-down
     * rows use the accent colour. The casts expect every row view from the two spinner layouts to
     * be a TextView.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> arrayList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_view_one, arrayList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_view_second);

        spinner.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null)
            adView.destroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
