/*
 * Lets the user hear two chosen songs played together, set a level for each, choose whether the
 * mix lasts as long as the shorter or the longer song, and then save it. onCreate reads a song
 * list from the intent, starts one MediaPlayer per song and wires the sliders, radio buttons and
 * save dialog. Saving releases the players and builds an ffmpeg Command from the paths, slider
 * levels and mode. It also computes a play time, and writes these, the output path and the chosen
 * save type into PerformCommand's static fields before starting that screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.MusicVisualizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PreviewMixing extends AppCompatActivity {
    private ImageView firstImage, secondImage, backImage;
    private TextView firstTitle, secondTitle, firstDuration, secondDuration;
    private SeekBar firstVolume, secondVolume;
    private AudioManager audioManager;
    private MediaPlayer firstPlayer, secondPlayer;
    /**
     * Read from the "MixerList" extra. Indexes 0 and 1 are used throughout, so the list needs at
     * least two entries, and only the first two reach the command even though every path is
     * collected.
     */
    private ArrayList<SongModel> songs;
    private MusicVisualizer visualizer;
    private LinearLayout mixLayout, cancelLayout;
    private RadioButton shortRadio, longestRadio;
    /**
     * Holds "Shortest Audio" or "Longest Audio"; the save handler compares it with contentEquals,
     * so it must be set before a save.
     */
    private String mixMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(PreviewMixing.this);
        setContentView(R.layout.activity_preview_mixing);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The same list feeds album art, titles, durations, players and the command, all in the
        // same order.
        songs = getIntent().getParcelableArrayListExtra("MixerList");
        firstImage = (ImageView) findViewById(R.id.previewImageFirst);
        secondImage = (ImageView) findViewById(R.id.PreviewSecondImageView);
        firstTitle = (TextView) findViewById(R.id.FirstSong_title);
        secondTitle = (TextView) findViewById(R.id.SecondSong_title);
        firstVolume = (SeekBar) findViewById(R.id.FirstVolumeSeekbar);
        secondVolume = (SeekBar) findViewById(R.id.SecondVolumeSeekbar);
        visualizer = (MusicVisualizer) findViewById(R.id.visualizer);
        mixLayout = (LinearLayout) findViewById(R.id.mixLinearlayout);
        cancelLayout = (LinearLayout) findViewById(R.id.CancelLinearlayout);
        shortRadio = (RadioButton) findViewById(R.id.ShortRadioButton);
        longestRadio = (RadioButton) findViewById(R.id.LongestRadioButton);
        backImage = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        firstDuration = (TextView) findViewById(R.id.FirstSongDurationTextView);
        secondDuration = (TextView) findViewById(R.id.SecondSongDurationTextView);
        visualizer.setColor(getResources().getColor(R.color.colorAccent));
        final Typeface face = Typeface.createFromAsset(getAssets(), "Regular.ttf");
        shortRadio.setTypeface(face);
        longestRadio.setTypeface(face);
        // Each song's album art loads by id and albumId; the default image shows while loading and
        // when no art is found.
        Glide.with(PreviewMixing.this).load(AppUtils.getAlbumArtUri(songs.get(0).id, songs.get(0).albumId).toString()).placeholder(getResources().getDrawable(R.drawable.ic_default_image)).error(getResources().getDrawable(R.drawable.ic_default_image)).into(firstImage);
        Glide.with(PreviewMixing.this).load(AppUtils.getAlbumArtUri(songs.get(1).id, songs.get(1).albumId).toString()).placeholder(getResources().getDrawable(R.drawable.ic_default_image)).error(getResources().getDrawable(R.drawable.ic_default_image)).into(secondImage);
        firstTitle.setText(songs.get(0).getTitle());
        secondTitle.setText(songs.get(1).getTitle());
        // Both sliders start at the midpoint. The listeners act only on user changes, so the
        // players keep their default volume until a slider moves. Saving without moving them puts
        // 0.5 for each input into the command.
        firstVolume.setProgress(50);
        secondVolume.setProgress(50);
        // Durations are in milliseconds, the unit used later for the play time and for
        // PerformCommand's percentage.
        firstDuration.setText("" + AppUtils.formatDuration(songs.get(0).duration));
        secondDuration.setText("" + AppUtils.formatDuration(songs.get(1).duration));
        if (AppUtils.isNetworkAvailable(this)) {
            AppInitializer.loadAds(PreviewMixing.this);
        }
        firstPlayer = AppUtils.createMediaPlayer(this);
        secondPlayer = AppUtils.createMediaPlayer(this);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A partial wake lock keeps the CPU running while a player plays, even if the screen turns
        // off.
        firstPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        firstPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        // The visualizer follows only the first player, and only once it is prepared, when its
        // audio session exists. Each player starts once it is prepared, so both play together.
        firstPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.start();
                if (visualizer != null) {
                    visualizer.setPlayer(firstPlayer.getAudioSessionId());
                }
            }
        });

        secondPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        secondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        secondPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.start();
            }
        });

        // prepare() blocks until each file is ready, so an unreadable path throws here. Any
        // exception from either song is logged and the rest of onCreate still runs. Audio focus is
        // requested, as a transient gain with no listener, only when both prepares succeed.
        try {
            firstPlayer.setDataSource(songs.get(0).getPath());
            secondPlayer.setDataSource(songs.get(1).getPath());
            firstPlayer.prepare();
            secondPlayer.prepare();
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
        firstVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Logarithmic volume curve for the preview player. max is one above the
                    // slider's top of 100, so the log stays finite: 0 is silent, 100 is full.
                    final int max = 101;
                    // This curve affects only the preview. The mixed file takes the raw progress
                    // divided by 100. Example: progress 25 gives 1 - ln 76 / ln 101 ≈ 0.06 here
                    // but 0.25 in the file.
                    final float volume = (float) (1 - (Math.log(max - progress) / Math.log(max)));
                    if (firstPlayer != null) {
                        firstPlayer.setVolume(volume, volume);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        secondVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same curve as the first slider; progress 50 gives 1 - ln 51 / ln 101 ≈ 0.15
                    // on this player.
                    final int max = 101;
                    final float volume = (float) (1 - (Math.log(max - progress) / Math.log(max)));
                    if (secondPlayer != null) {
                        secondPlayer.setVolume(volume, volume);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each radio listener unchecks the other button and sets mixMode. The setChecked calls
        // re-enter the other listener, but the outer call sets mixMode last, so the mode ends up
        // matching the button just checked.
        shortRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                longestRadio.setChecked(false);
                shortRadio.setChecked(isChecked);
                mixMode = "Shortest Audio";
            }
        });
        longestRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shortRadio.setChecked(false);
                longestRadio.setChecked(isChecked);
                mixMode = "Longest Audio";
            }
        });
        // Runs the longest listener before any save can happen, which sets mixMode to "Longest
        // Audio" as the default.
        longestRadio.setChecked(true);
        mixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PreviewMixing.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.merge_filesavedialog);
                final EditText filename = (EditText) dialog.findViewById(R.id.filename);
                Button save = (Button) dialog.findViewById(R.id.save);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                final Spinner dropdown = (Spinner) dialog.findViewById(R.id.ringtone_type);
                // The item order fixes the save type passed on: music 1, alarm 2, notification 3,
                // ringtone 4 (position plus one).
                ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(R.string.type_music));
                items.add(getResources().getString(R.string.type_alarm));
                items.add(getResources().getString(R.string.type_notification));
                items.add(getResources().getString(R.string.type_ringtone));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PreviewMixing.this, R.layout.spinner_view_one, items);
                adapter.setDropDownViewResource(R.layout.spinner_view_second);
                dropdown.setAdapter(adapter);
                String string = songs.get(1).getTitle();
                // The suggested file name is built from the second song's title and "mixer".
                filename.setText(AppUtils.buildTimestampedName(string, "mixer"));
                final TextView textView = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String songName = filename.getText().toString().trim();
                        final int dropdownId = dropdown.getSelectedItemPosition();
                        // A name that is empty after trimming shows the error text and keeps the
                        // dialog open.
                        if (songName.length() == 0) {
                            textView.setText(getResources().getString(R.string.filename_validation));
                            filename.requestFocus();
                        } else {
                            dialog.dismiss();
                            // The players are stopped and released before this screen leaves;
                            // setting them to null makes the same checks in onBackPressed and
                            // onDestroy skip them.
                            if (firstPlayer != null) {
                                firstPlayer.stop();
                                firstPlayer.reset();
                                firstPlayer.release();
                                firstPlayer = null;
                            }
                            if (secondPlayer != null) {
                                secondPlayer.stop();
                                secondPlayer.reset();
                                secondPlayer.release();
                                secondPlayer = null;
                            }
                            int playTime = 0;
                            final String firstSongVolume = String.valueOf(firstVolume.getProgress());
                            final String secondSongVolume = String.valueOf(secondVolume.getProgress());
                            final ArrayList<String> inputMedias = new ArrayList<>();
                            // Defaults that the parsed slider levels below replace.
                            float first = 0, second = 0.5f;
                            for (int i = 0; i < songs.size(); i++) {
                                inputMedias.add(songs.get(i).getPath());
                            }
                            String type = "";
                            // Shortest mode takes the smaller duration; on a tie, the first song's
                            // is used. Example: 180000 and 240000 give 180000 here and 240000 in
                            // longest mode.
                            if (mixMode.contentEquals("Shortest Audio")) {
                                if (songs.get(0).duration <= songs.get(1).duration) {
                                    playTime = songs.get(0).duration;
                                }
                                if (songs.get(1).duration < songs.get(0).duration) {
                                    playTime = songs.get(1).duration;
                                }
                                type = "shortest";
                            }
                            if (mixMode.contentEquals("Longest Audio")) {
                                if (songs.get(0).duration >= songs.get(1).duration) {
                                    playTime = songs.get(0).duration;
                                }
                                if (songs.get(1).duration > songs.get(0).duration) {
                                    playTime = songs.get(1).duration;
                                }
                                type = "longest";
                            }
                            // Both trims are 0, so each input is cut from second 0.
                            final int firstTrimDuration = 0;
                            final int secondTrimDuration = 0;
                            final String completeFileName = SafeFilePath.buildFilePath(StoragePaths.mixedSongDir, songName, ".mp3");
                            int firstSongDuration = songs.get(0).duration;
                            int secondSongDuration = songs.get(1).duration;
                            // Each input is trimmed from its start to its full length, in seconds.
                            int seek1StartTime = firstTrimDuration / 1000;
                            int seek2StartTime = secondTrimDuration / 1000;
                            // Integer division drops partial seconds, so a 185500 ms song ends at
                            // second 185.
                            int firstSongEndTime = firstSongDuration / 1000;
                            int secondSongEndTime = secondSongDuration / 1000;
                            // Slider progress 37 becomes "37", then 37.0, then 0.37 after division
                            // and rounding.
                            try {
                                final float firstSongVolumePercent = Float.parseFloat(firstSongVolume);
                                final float secondSongVolumePercent = Float.parseFloat(secondSongVolume);
                                first = roundToHundredths(firstSongVolumePercent / 100);
                                second = roundToHundredths(secondSongVolumePercent / 100);
                            } catch (Exception ex) {
                                first = 0.5f;
                            }
                            // The command starts with -y and the two inputs in list order. The
                            // remaining option names and filter pieces come from getSecureKey
                            // lookups. The filter string joins a trim segment for each input
                            // (start:end in seconds) and a volume segment for each input (first,
                            // then second), then a mode-specific ending.
                            final Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                            commandBuilder.addFlag("-y");
                            commandBuilder.addOption("-i", inputMedias.get(0));
                            commandBuilder.addOption("-i", inputMedias.get(1));
                            // The two branches differ only in the key that ends the filter string
                            // and in the order of the title and year metadata options.
                            if (!type.equals("longest")) {
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_first"), Mp3EditorApplication.getSecureKey("mixer_atrim_cmd") + "=" + seek1StartTime + ":" + firstSongEndTime + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd") + ";" + Mp3EditorApplication.getSecureKey("mixer_atrim_cmd_second") + "=" + seek2StartTime + ":" + secondSongEndTime + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd_second") + ";" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd") + "=" + first + "[a0];" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd_second") + "=" + second + Mp3EditorApplication.getSecureKey("mixer_shortest_cmd"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_second"), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
                                commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_accmd"), "2");
                                // The year is taken from the calendar at save time, and the title
                                // is the name entered in the dialog.
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + songName);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Mixer");
                            } else {
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_first"), Mp3EditorApplication.getSecureKey("mixer_atrim_cmd") + "=" + seek1StartTime + ":" + firstSongEndTime + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd") + ";" + Mp3EditorApplication.getSecureKey("mixer_atrim_cmd_second") + "=" + seek2StartTime + ":" + secondSongEndTime + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd_second") + ";" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd") + "=" + first + "[a0];" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd_second") + "=" + second + Mp3EditorApplication.getSecureKey("mixer_longest_cmd"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_second"), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
                                commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_accmd"), "2");
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + songName);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Mixer");
                            }
                            // The output path is added last, after every option.
                            commandBuilder.addText(completeFileName);
                            // These statics must be set before startActivity, because
                            // PerformCommand reads them when it starts. With a play time of
                            // 240000, an output time of 00:02:00.00 shows there as 50%.
                            PerformCommand.command = commandBuilder.build();
                            PerformCommand.outputPath = completeFileName;
                            PerformCommand.title = "Mixing...";
                            PerformCommand.saveAsType = dropdownId + 1;
                            PerformCommand.durationMillis = playTime;
                            // This screen finishes, so the user returns past it once the mix
                            // screen closes.
                            startActivity(new Intent(PreviewMixing.this, PerformCommand.class));
                            finish();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Formatting with Locale.US always writes a dot, which parseFloat needs; a locale that writes
     * a comma would make the parse throw. Example: 0.3333 becomes "0.33" and then 0.33f.
     */
    private static float roundToHundredths(final float input) {
        return Float.parseFloat(String.format(Locale.US, "%.2f", input));
    }

    /**
     * Shared by the system Back key, the toolbar back image and the cancel layout: it releases any
     * player still held and closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        finish();
    }

    /**
     * Releases players still held when the activity is destroyed by other means; after a save or
     * Back they are already null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
    }
}
