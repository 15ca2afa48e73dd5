/*
 * Builds an ordered list of audio tracks and turns it into one merge job. Tracks come back from
 * two picker activities (request codes 999 and 978) and are appended to one list that the
 * RecyclerView adapter also holds, so drag reordering and remove taps change the same list the
 * merge later reads. Merging needs at least two tracks: the save dialog collects a name and a
 * save-as type, sums the track durations, builds a concat filter string and passes it all to
 * startMergeCommand. That method fills PerformCommand's static fields, launches it and closes this
 * screen, while a banner ad, when shown, follows the activity's pause, resume and destroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.DragSortHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick several audio files and merge them into one
 */
public class MergeMp3 extends AppCompatActivity implements SongSelectListener {

    private LinearLayout mergeAudioLayout, addAudioLayout;
    private RecyclerView recyclerView;

    /**
     * Counts taps on the add button, not tracks actually added; onActivityResult uses it to show
     * an interstitial on every third tap.
     */
    private int pickCount = 0;
    /**
     * After onCreate this is the same list object as adapter.songs; onActivityResult and
     * onSongSelected keep handing it back to the adapter, so both fields stay on one list.
     */
    ArrayList<SongModel> songs;
    SongAdapter adapter;

    private TextView titleText;
    private ImageView backImage;
    private LinearLayout topBannerLayout, bottomBannerLayout;
    /**
     * Stays null when there is no network or no banner was created, which is why the lifecycle
     * methods check it.
     */
    private AdView adView;
    private ImageView settingsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the strings inflated by the layout use the saved
        // language.
        Mp3EditorApplication.applyLocale(MergeMp3.this);
        AppInitializer.initialize();
        setContentView(R.layout.activity_merge_mp3);
        titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleText.setText("" + getResources().getString(R.string.merge_text) + "" );
        mergeAudioLayout = (LinearLayout) findViewById(R.id.MergeAudioLayout);
        addAudioLayout = (LinearLayout) findViewById(R.id.AddAudioLayout);
        recyclerView = (RecyclerView) findViewById(R.id.AudioContainerRecyclerView);

        backImage = (ImageView)findViewById(R.id.ToolbarBackImageView);
        settingsImage = (ImageView)findViewById(R.id.AppSettingImageView);

        // Initialize
        songs = new ArrayList<SongModel>();
        adapter = new SongAdapter(this, songs);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows call back into onSongSelected through this listener when their cancel icon is
        // tapped.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        DragSortHelper mDragSortHelper = new DragSortHelper();
        mDragSortHelper.dragHandleId = R.id.DragImageView;
        // Reorders the shared list in place by taking the item out at from and inserting it at to:
        // [A, B, C] with from 0 and to 2 becomes [B, C, A]. Because the list is shared, this new
        // order is the order the merge uses.
        mDragSortHelper.moveListener = new DragSortHelper.OnItemMoveListener() {
            @Override
            public void onItemMoved(int from, int to) {
                Log.d("Audio", "onItemMoved " + from + " to " + to);
                // Forward to adapter
                SongModel item = adapter.songs.get(from);
                adapter.songs.remove(from);
                adapter.songs.add(to, item);
                adapter.notifyDataSetChanged();
            }
        };
        recyclerView.addItemDecoration(mDragSortHelper);
        recyclerView.addOnItemTouchListener(mDragSortHelper);

        //AD
        topBannerLayout = (LinearLayout)findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = (LinearLayout)findViewById(R.id.BottomBannerAdLayout);
        if (AppUtils.isNetworkAvailable(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                // Even counter values put the banner in the top layout and odd ones in the bottom,
                // so 4 goes to the top and 5 to the bottom.
                int adPosition = AdHelper.getBannerCounter();
                if (adPosition % 2 == 0) {//top
                    topBannerLayout.addView(adView);
                } else//bottom
                    bottomBannerLayout.addView(adView);
            }
        }

        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MergeMp3.this, Mp3FilePickerActivity.class);
                // Request code 978 is matched in onActivityResult, which reads the track from the
                // "selectedtrack" extra.
                startActivityForResult(intent, 978);
            }
        });


        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        addAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incremented before the picker opens, so a cancelled pick still counts toward the
                // interstitial cadence.
                pickCount += 1;
                Intent i = new Intent(MergeMp3.this, SongSelector.class);
                // The result for request code 999 comes back with the track in the "selectedaudio"
                // extra.
                i.putExtra("ACTION", 3);
                startActivityForResult(i, 999);
            }
        });

        mergeAudioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // With fewer than two tracks only a warning is shown; no dialog opens and no
                // command is built.
                if (adapter.songs.size() > 1) {
                    final Dialog dialog = new Dialog(MergeMp3.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText text = (EditText) dialog.findViewById(R.id.filename);

                    Button saveButton = (Button)dialog.findViewById(R.id.save);
                    Button cancel = (Button) dialog.findViewById(R.id.cancel);
                    // The same list the adapter shows, in the current drag order.
                    final List<SongModel> selectedItems = adapter.songs;

                    final Spinner ringtone_type = (Spinner)dialog.findViewById(R.id.ringtone_type);
                    List<String> ringtonetypelist = new ArrayList<String>();
                    ringtonetypelist.add(getResources().getString(R.string.type_music));
                    ringtonetypelist.add(getResources().getString(R.string.type_alarm));
                    ringtonetypelist.add(getResources().getString(R.string.type_notification));
                    ringtonetypelist.add(getResources().getString(R.string.type_ringtone));
                    ArrayAdapter<String> ringdataAdapter = new ArrayAdapter<String>(MergeMp3.this, R.layout.spinner_view_one, ringtonetypelist);
                    ringdataAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                    ringtone_type.setAdapter(ringdataAdapter);

                    // The last track's title seeds the default name; indexing the last element
                    // works because the size check above ensures at least two tracks.
                    String defaultname = selectedItems.get(selectedItems.size() - 1).getTitle();
                    text.setText(AppUtils.buildTimestampedName(defaultname, "merge"));
                    final TextView mp3CutnameError = (TextView) dialog.findViewById(R.id.mp3CutnameError);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    saveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final String mp3name = text.getText().toString().trim();
                            // Spinner positions 0 to 3 become 1 to 4 in the order music, alarm,
                            // notification, ringtone, so choosing alarm gives 2.
                            final int audioType = ringtone_type.getSelectedItemPosition() + 1;
                            // An empty or whitespace-only name keeps the dialog open and shows an
                            // error instead.
                            if (mp3name.length() != 0) {
                                dialog.dismiss();

                                String fileName = mp3name;
                                String outputdir = StoragePaths.mergedSongDir;
                                String fileToEncodePath = SafeFilePath.buildFilePath(outputdir, fileName, ".mp3");

                                ArrayList<String> files = new ArrayList<>();
                                // The adapter's list is the same object as songs, so this
                                // reassignment leaves the contents unchanged.
                                songs = (ArrayList<SongModel>) adapter.songs;
                                for (int i = 0; i < songs.size(); i++) {
                                    SongModel audioModel = songs.get(i);
                                    files.add(audioModel.getPath());
                                }

                                String inputLabels = "";
                                String mergecommand = "";
                                // One retriever is reused for every file and released after the
                                // loop.
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                long duration_audio = 0;
                                // Sums every track's duration in milliseconds, so tracks of 180000
                                // and 95000 give 275000. A track whose duration can't be read or
                                // parsed adds nothing, so the total can come out short or even
                                // zero.
                                for (int i = 0; i < files.size(); i++) {
                                    try {
                                        mmr.setDataSource(files.get(i));

                                        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        // If the metadata has no duration, the file is opened in a
                                        // muted MediaPlayer to read it, and the player is released
                                        // right after, also when it fails.
                                        if (duration == null) {
                                            MediaPlayer mp = new MediaPlayer();
                                            try {
                                                mp.setDataSource(files.get(i));
                                                mp.prepare();
                                                mp.setVolume(0, 0);
                                                mp.start();
                                                duration = "" + mp.getDuration();
                                                mp.stop();
                                            } finally {
                                                mp.release();
                                            }
                                        }
                                        // parseLong throws on a non-numeric value, and the catch
                                        // below then counts this track as 0.
                                        long millisec = Long.parseLong(duration);
                                        duration_audio += millisec;
                                    } catch (Exception e) {
                                        duration_audio += 0;
                                    }
                                }
                                try {
                                    // A failure to release is ignored because the durations are
                                    // already collected.
                                    mmr.release();
                                } catch (Exception e) {
                                }
                                try {
                                    // Adds one input label per track in list order, so three
                                    // tracks give [0:a][1:a][2:a].
                                    for (int i = 0; i < files.size(); i++) {
                                        inputLabels = inputLabels + "[" + i + ":a]";
                                    }
                                } catch (Exception e) {
                                }
                                // Completes an FFmpeg concat filter such as
                                // [0:a][1:a][2:a]concat=n=3:v=0:a=1[out]: the audio of each input,
                                // no video, and one audio stream labelled out. n has to equal the
                                // number of -i inputs that startMergeCommand adds.
                                mergecommand = inputLabels + "concat=n=" + files.size() + ":v=0:a=1[out]";
                                startMergeCommand(files, fileToEncodePath, mergecommand, mp3name, duration_audio, audioType);
                            } else {
                                mp3CutnameError.setText("* required filed.");
                                text.requestFocus();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    AppUtils.showWarningDialog(MergeMp3.this, "Minimum 2 tracks are required for merging.");
                }
            }
        });

        if (AppUtils.isNetworkAvailable(this)) {
            AppInitializer.loadAds(this);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MergeMp3.this.finish();
            }
        });

    }

    /**
     * Assembles the FFmpeg arguments and hands the job to PerformCommand through its static
     * fields. Inputs are added with -i in list order, so input index i matches the label [i:a] in
     * mergecommand. The other option names come from getSecureKey and carry the filter string, the
     * output mapping and metadata: the title is the chosen name and the album is the app name. The
     * fields are set before the activity starts, and this screen finishes right after, so the user
     * does not come back to the list.
     */
    final void startMergeCommand(ArrayList<String> files, String fileToEncodePath, String mergecommand, String mp3name, long duration_audio, int audioType) {
        Command.CommandBuilder builder = new Command.CommandBuilder();
        // -y lets FFmpeg overwrite a file that already exists at the output path.
        builder.addFlag("-y");

        for (int i = 0; i < files.size(); i++) {
            builder.addOption("-i", files.get(i));
        }

        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_first"), mergecommand);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_second"), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
        builder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("map_metatdata"), "-1");
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + mp3name);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Audio Merger");
        // The output path goes last, as a bare argument after all options.
        builder.addText(fileToEncodePath);
        Command command = builder.build();

        PerformCommand.title = "Merging...";
        PerformCommand.command = command;
        PerformCommand.outputPath = fileToEncodePath;
        PerformCommand.saveAsType = audioType;
        PerformCommand.durationMillis = duration_audio;
        startActivity(new Intent(MergeMp3.this, PerformCommand.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both result branches append the returned track to the end of the shared list and
            // redraw it.
            if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
                SongModel audio_file = data.getParcelableExtra("selectedaudio");
                songs.add(audio_file);
                adapter.songs = songs;
                adapter.notifyDataSetChanged();
                //ad
                if (pickCount % 3 == 0 && pickCount != 0) {
                    if (AppUtils.isNetworkAvailable(this)) {
                        AppInitializer.showInterstitial(this);
                    }
                }

            }

            // Adds the track chosen in the folder picker; no interstitial is shown on this path.
            if (resultCode == RESULT_OK && requestCode == 978) {
                SongModel audio_file = data.getParcelableExtra("selectedtrack");
                songs.add(audio_file);
                adapter.songs = songs;
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // Any exception in either branch is only logged.
            e.printStackTrace();
            System.out.println("Exception Selecte Audio :" + e.getMessage());
        }
    }

    /**
     * Called from a row's cancel icon with that row's bound position; it removes the track at that
     * index and redraws the whole list.
     */
    @Override
    public void onSongSelected(SongModel song, int position) {
        if (songs.size() > 0 ){
            songs.remove(position);
            adapter.songs = songs;
            adapter.notifyDataSetChanged();
        }
    }

    /** Called when leaving the activity */
    @Override
    protected void onPause() {
        super.onPause();
        // adView stays null without a network, so every lifecycle call checks it first.
        if (adView != null) {
            adView.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Adapter for the merge list. It holds the same list as the activity and reports taps on each
     * row's cancel icon through listener.
     */
    private final class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        List<SongModel> songs;
        SongSelectListener listener;

        public SongAdapter(Context context, ArrayList<SongModel> songs) {
            this.context = context;
            this.songs = songs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With null as the root, the row's own layout_ attributes are not resolved against the
            // RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song_merge, null);
            return new SongViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            final SongModel song = songs.get(position);

            if (song != null) {
                songViewHolder.titleView.setText(song.getTitle());
                // The subtitle shows the formatted duration and then the artist, joined by " - ".
                songViewHolder.subtitleView.setText(AppUtils.formatDuration(song.duration) + " - " + song.getArtist());

                songViewHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured when this row was bound.
                        listener.onSongSelected(song, position);
                    }
                });

                // Cover art URI built from the song and album ids; Glide shows the default image
                // while loading and when loading fails.
                String coverURI = AppUtils.getAlbumArtUri(song.id, song.albumId).toString();
                Glide.with(context)
                        .load(coverURI)
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_default_image))
                        .error(context.getResources().getDrawable(R.drawable.ic_default_image))
                        .into(songViewHolder.artView);
            }
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        private final class SongViewHolder extends RecyclerView.ViewHolder {
            protected RelativeLayout songLayout;
            protected TextView titleView, subtitleView;
            protected ImageView artView, popupMenu;

            public SongViewHolder(View itemView) {
                super(itemView);

                songLayout = (RelativeLayout) itemView.findViewById(R.id.SongListLayout);
                titleView = (TextView) itemView.findViewById(R.id.SongTitleTextView);
                subtitleView = (TextView) itemView.findViewById(R.id.SongSubTitleTextView);
                artView = (ImageView) itemView.findViewById(R.id.SongArtImageView);
                popupMenu = (ImageView) itemView.findViewById(R.id.PopupMenu);

                // Replaces the row's menu icon with a cancel icon, which the adapter wires to
                // removal.
                popupMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel));
            }
        }
    }
}
