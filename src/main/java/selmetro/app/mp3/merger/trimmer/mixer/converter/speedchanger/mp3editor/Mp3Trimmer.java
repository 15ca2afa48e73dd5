/*
 * Lets the user preview a song, pick a start and end in milliseconds with a range bar or
 * one-second step buttons, and hand the cut to PerformCommand as an ffmpeg command. One
 * MediaPlayer backs the preview: startPlayback creates it and releasePlayer drops it, and a null
 * mediaPlayer means the next play tap builds a fresh one. The progress bar is driven by
 * progressUpdater, a self-rescheduling runnable that stops once playback is not running, so it
 * must be posted again whenever playback resumes. Saving releases the player, fills
 * PerformCommand's static fields and only then starts that activity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.ArrayList;

/**
 * Cuts the range picked on the RangeSeekBar (milliseconds, 0 to the song's duration) out of the
 * song whose path SongSelector passes under "key".
 */
public class Mp3Trimmer extends AppCompatActivity {
    private SongModel songModel;
    private RangeSeekBar rangeSeekBar;
    private SeekBar progressSeekBar;
    private TextView startTimeText, endTimeText, currentTimeText;
    private ImageView playPauseButton;
    private AudioManager audioManager;
    /**
     * Null before startPlayback and again after releasePlayer. Every use checks for null, except
     * the play button's resume branch, which runs only when it is set.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Stays null when offline or for premium users, so each lifecycle hook checks it.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_mp3_trimmer);
        // The song comes from the path in the "key" extra. Its duration, title and path drive
        // everything below.
        songModel = SongLoader.loadSong(getIntent().getStringExtra("key"), this);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(getResources().getString(R.string.cut_text));
        ((TextView) findViewById(R.id.SongNameTextView)).setText(songModel.getTitle());
        ((TextView) findViewById(R.id.SongSubTitleTextView)).setText(songModel.getArtist());
        ((TextView) findViewById(R.id.totaltime)).setText(AppUtils.formatDuration(songModel.duration));
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.TrimPointSeekbar);
        progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        startTimeText = (TextView) findViewById(R.id.TrimStartPointTextview);
        endTimeText = (TextView) findViewById(R.id.TrimEndPointTextview);
        currentTimeText = (TextView) findViewById(R.id.currentplaytime);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        findViewById(R.id.ToolbarBackImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (AppUtils.isNetworkAvailable(this)) {
            adView = AdHelper.createBannerAd(this);
            // createBannerAd returns null for premium users, so nothing is added then.
            // getBannerCounter advances on every call, so the first screen that asks gets the top
            // slot (counter 0), the next one the bottom (1), and so on.
            if (adView != null) {
                // Alternate the banner between the top and bottom containers
                if (AdHelper.getBannerCounter() % 2 == 0)
                    ((LinearLayout) findViewById(R.id.TopBannerAdLayout)).addView(adView);
                else
                    ((LinearLayout) findViewById(R.id.BottomBannerAdLayout)).addView(adView);
            }
        }

        // The bar works in milliseconds. A 180000 ms song gives a range of 0 to 180000, fully
        // selected at first, and the two labels are set to match.
        rangeSeekBar.setRangeValues(0, songModel.duration);
        rangeSeekBar.setNotifyWhileDragging(true);
        startTimeText.setText(AppUtils.formatDuration(0L));
        endTimeText.setText(AppUtils.formatDuration(songModel.duration));
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(Number minValue, Number maxValue) {
                updateSelection(minValue.longValue(), maxValue.longValue());
            }
        });

        // One-second steps. The start stays at or above 0, the end at or below the duration, and
        // more than a second stays selected between them.
        View.OnClickListener stepListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long start = rangeSeekBar.getSelectedMinValue().longValue();
                long end = rangeSeekBar.getSelectedMaxValue().longValue();
                int id = view.getId();
                // Example with a 10000 ms song, start 5000 and end 8000: start-up moves start to
                // 6000. A second start-up is refused because 6000 is not below 8000 - 2000, so the
                // return leaves everything as it is. Start-down from 400 clamps to 0 rather than
                // -600.
                if (id == R.id.TrimStartDownImageView && start > 0)
                    start = Math.max(0, start - 1000);
                else if (id == R.id.TrimStartUpImageView && start < end - 2000)
                    start += 1000;
                else if (id == R.id.TrimEndDownImageView && end > start + 2000)
                    end -= 1000;
                else if (id == R.id.TrimEndUpImageView && end < songModel.duration)
                    end = Math.min(songModel.duration, end + 1000);
                else
                    return;
                // updateSelection is called directly so the labels, player and progress bar follow
                // the stepped values.
                rangeSeekBar.setSelectedMinValue(start);
                rangeSeekBar.setSelectedMaxValue(end);
                updateSelection(start, end);
            }
        };
        findViewById(R.id.TrimStartDownImageView).setOnClickListener(stepListener);
        findViewById(R.id.TrimStartUpImageView).setOnClickListener(stepListener);
        findViewById(R.id.TrimEndDownImageView).setOnClickListener(stepListener);
        findViewById(R.id.TrimEndUpImageView).setOnClickListener(stepListener);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player, not the updater's setProgress calls.
                if (fromUser && mediaPlayer != null)
                    mediaPlayer.seekTo(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three states. With no player (never started, or released), one is built and
                // started. While playing, a tap pauses. While paused, a tap resumes, asking for
                // focus again and posting progressUpdater again, because the updater stopped
                // itself during the pause.
                if (mediaPlayer == null) {
                    startPlayback();
                } else if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    mediaPlayer.start();
                    // Removing first leaves a single updater chain even if a run is still pending.
                    progressSeekBar.removeCallbacks(progressUpdater);
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });

        findViewById(R.id.CutAudioTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is paused so it does not play under the dialog. It is released only
                // if the user saves.
                pausePlayback();
                showSaveDialog();
            }
        });
        // Preview playback starts as soon as the screen is created.
        startPlayback();
        if (AppUtils.isNetworkAvailable(this))
            AppInitializer.loadAds(this);
    }

    /**
     * Asks for a file name and a save-as type. The name is prefilled by
     * AppUtils.buildTimestampedName from the song title and "trim".
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(Mp3Trimmer.this, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.merge_filesavedialog);
        final EditText fileName = (EditText) dialog.findViewById(R.id.filename);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
        final TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        Button save = (Button) dialog.findViewById(R.id.save);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        fileName.setText(AppUtils.buildTimestampedName(songModel.getTitle(), "trim"));
        // This order fixes saveAsType below: music is 1, alarm 2, notification 3, ringtone 4.
        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add(getResources().getString(R.string.type_music));
        spinnerList.add(getResources().getString(R.string.type_alarm));
        spinnerList.add(getResources().getString(R.string.type_notification));
        spinnerList.add(getResources().getString(R.string.type_ringtone));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(Mp3Trimmer.this, R.layout.spinner_view_one, spinnerList);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(spinnerAdapter);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fileName.getText().toString().trim();
                // A blank name keeps the dialog open and shows the required-field error.
                if (name.length() == 0) {
                    error.setText("* " + getResources().getString(R.string.required_field));
                    fileName.requestFocus();
                    return;
                }
                dialog.dismiss();
                // Releasing also removes progressUpdater before the screen is finished.
                releasePlayer();
                long start = rangeSeekBar.getSelectedMinValue().longValue();
                // Example: a selection of 65500 to 95250 ms gives start 65500 and length 29750,
                // passed as -ss 65.5 and -t 29.75.
                long length = rangeSeekBar.getSelectedMaxValue().longValue() - start;
                // The same path goes into the command and into PerformCommand.outputPath.
                String outputPath = SafeFilePath.buildFilePath(StoragePaths.trimmedSongDir, name, ".mp3");
                // Times go to ffmpeg in seconds, keeping the milliseconds as a fraction.
                Command.CommandBuilder builder = new Command.CommandBuilder();
                // -y lets ffmpeg overwrite a file already at outputPath without asking.
                builder.addFlag("-y");
                builder.addOption("-i", songModel.getPath());
                // -ss and -t come after -i, so ffmpeg applies them as output options: it reads
                // from the input's beginning and drops the audio before start.
                builder.addOption("-ss", String.valueOf(start / 1000.0));
                builder.addOption("-t", String.valueOf(length / 1000.0));
                builder.addText(outputPath);
                // PerformCommand reads its job from these static fields, so they are all set
                // before it starts.
                PerformCommand.command = builder.build();
                PerformCommand.outputPath = outputPath;
                PerformCommand.title = "Trimming...";
                PerformCommand.saveAsType = spinner.getSelectedItemPosition() + 1;
                // This is the length of the cut, not the song's duration.
                PerformCommand.durationMillis = length;
                startActivity(new Intent(Mp3Trimmer.this, PerformCommand.class));
                // Finishing the trimmer means that going back from PerformCommand does not return
                // to it.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Refreshes both time labels and moves the player and progress bar to the new start, pausing
     * the preview if it was playing.
     */
    private void updateSelection(long start, long end) {
        startTimeText.setText(AppUtils.formatDuration(start));
        endTimeText.setText(AppUtils.formatDuration(end));
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) start);
            // A setProgress call from code reports fromUser as false, so the seek bar listener
            // does not seek a second time.
            progressSeekBar.setProgress((int) start);
            currentTimeText.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            if (mediaPlayer.isPlaying())
                pausePlayback();
        }
    }

    private void startPlayback() {
        // A new player on each call. The only callers are onCreate and the null branch of the play
        // button, so no earlier player is replaced while still held.
        mediaPlayer = AppUtils.createMediaPlayer(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1000);
        // Max is the song's duration in ms, the same scale as the positions progressUpdater
        // writes.
        progressSeekBar.setMax(songModel.duration);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        // prepare runs synchronously. A failure is only logged, and the icon and updater set above
        // stay as they are.
        try {
            mediaPlayer.setDataSource(songModel.getPath());
            mediaPlayer.prepare();
            // Focus is requested only after prepare has succeeded.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    /**
     * progressUpdater is not removed here. On its next run it sees that the player is not playing
     * and stops.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    /**
     * After this, mediaPlayer is null, so the next play tap goes through startPlayback again.
     */
    private void releasePlayer() {
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only a permanent focus loss pauses playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // AUDIOFOCUS_LOSS_TRANSIENT and AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK fall through, so
            // the preview keeps playing through them.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
                pausePlayback();
        }
    };

    /**
     * Reschedules itself every 1000 ms while playing; it stops once playback is not running.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // The next tick is queued before the bar and label move to the current position.
                progressSeekBar.postDelayed(progressUpdater, 1000);
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTimeText.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity's lifecycle. adView is null
        // when no banner was made.
        if (adView != null)
            adView.resume();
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
    public void onBackPressed() {
        // Back, from the toolbar or the system, stops the preview and removes the updater before
        // finishing, without calling super.
        releasePlayer();
        finish();
    }
}
