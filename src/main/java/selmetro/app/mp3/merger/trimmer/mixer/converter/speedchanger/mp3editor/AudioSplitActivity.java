/*
 * Lets the user pick one split point in a song, previews the song with a MediaPlayer, and runs one
 * ffmpeg command that writes the audio before the point and the audio after it as two files. The
 * RangeSeekBar's selected max value is the split point in milliseconds. The step buttons, the drag
 * listener and updateSplitPosition keep that value, its label and the playback seek bar in step.
 * Tapping the split text stops playback, builds the command and hands it to SplitTask, whose end
 * callback asks the media scanner to index both outputs. The second scan's callback closes the
 * loading dialog and shows a success dialog whose OK button returns to DashboardActivity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.ProcessCallbacks;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.LoadingDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

public class AudioSplitActivity extends AppCompatActivity {
    private TextView titleText, songNameText, songSubtitleText,
            currentTimeText, totalTimeText, splitDurationText,
            splitAudioText;
    private ImageView playPauseButton, backButton,
            splitDownButton, splitUpButton,
            albumArt;

    private RangeSeekBar splitPointSeekBar;
    private SeekBar progressSeekBar;
    LoadingDialog progressDialog;
    private SongModel songModel;
    private LinearLayout topAdLayout, bottomAdLayout;

    // Set when the source has no extension; the split then re-encodes instead of copying streams
    private boolean forceReencode = false;


    private MediaPlayer mediaPlayer = null;
    /**
     * True only after pausePlayback, and cleared when playback resumes or the player is released;
     * the play/pause handler reads it to resume the existing player instead of building a new one.
     */
    private boolean isPaused;
    private AudioManager audioManager;

    /**
     * Only a permanent focus loss pauses; transient losses are ignored. Going through
     * pausePlayback sets isPaused, so the next tap resumes rather than restarts.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                        pausePlayback();
                    }
                }
            };


    private AdView adView;

    /**
     * Gets the scan result for the first output file and does nothing with it; only the second
     * file's scan drives the UI.
     */
    MediaScannerConnection.MediaScannerConnectionClient silentScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {

        }

        public void onScanCompleted(String path, Uri uri) {

        }
    };
    /**
     * onScanCompleted is not called on the UI thread, so the dialog work is posted with
     * runOnUiThread. The loading dialog is closed first, and the success dialog is built only
     * while the activity is not finishing.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanCompletionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {

        }

        public void onScanCompleted(String path, Uri uri) {

            AudioSplitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (!isFinishing()) {


                        String message = "" + AudioSplitActivity.this.getResources()
                                .getString(R.string.sucess_message);
                        AlertDialog alert = new AlertDialog
                                .Builder(AudioSplitActivity.this, R.style.MyAlertDialogStyle)

                                .setTitle("" + getResources().getString
                                        (R.string.alert_title_success))
                                .setMessage("\n" + message).
                                        setCancelable(false)
                                .setPositiveButton("" + getResources().getString(R.string.alert_ok_button),
                                        new SuccessOkClickListener(AudioSplitActivity.this)).show();
                        // Fonts are applied after show() because the alert's title, message and
                        // button views are looked up on the shown dialog.
                        Typeface regular, light;
                        regular = Typeface.createFromAsset(getAssets(), "Regular.ttf");
                        light = Typeface.createFromAsset(getAssets(), "Light.ttf");
                        TextView textView = (TextView) alert.findViewById(android.R.id.message);
                        TextView titleText = (TextView) alert.findViewById(R.id.alertTitle);
                        Button button1 = (Button) alert.getWindow().findViewById(android.R.id.button1);
                        Button button2 = (Button) alert.getWindow().findViewById(android.R.id.button2);
                        textView.setTypeface(light);
                        titleText.setTypeface(regular);
                        button2.setTypeface(regular);
                        button1.setTypeface(regular);

                    }

                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_audio_split);

        titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.split_text));


        // Later code reads songModel with no null check, so the caller must put a SongModel under
        // "songmodel".
        songModel = (SongModel) getIntent().getParcelableExtra("songmodel");
        splitPointSeekBar = (RangeSeekBar) findViewById(R.id.SplitPointProgressSeekbar);
        albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
        progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        currentTimeText = (TextView) findViewById(R.id.currentplaytime);
        totalTimeText = (TextView) findViewById(R.id.totaltime);
        songNameText = (TextView) findViewById(R.id.SongNameTextView);
        songSubtitleText = (TextView) findViewById(R.id.SongSubTitleTextView);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        splitDurationText = (TextView) findViewById(R.id.SplitPointDurationTextview);
        splitAudioText = (TextView) findViewById(R.id.SplitAudioTextView);
        topAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomAdLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        splitDownButton = (ImageView) findViewById(R.id.SplitPointDownImageView);
        splitUpButton = (ImageView) findViewById(R.id.SplitPointUpImageView);
        backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (AppUtils.isNetworkAvailable(AudioSplitActivity.this)) {
            // Banner ad goes above or below the content, alternating
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                // The counter picks the slot: a counter of 4 gives 0 and a top banner, 5 gives 1
                // and a bottom banner. adView stays null when offline or when creation returns
                // null, which the lifecycle methods check.
                int adPosition = AdHelper.getBannerCounter() % 2;
                if (adPosition == 0) {
                    topAdLayout.addView(adView);
                } else {
                    bottomAdLayout.addView(adView);
                }
            }
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The bar spans 0 to the song length in milliseconds; only the selected max is used as the
        // split point. It starts at half the length, so a 180000 ms song starts split at 90000 ms.
        splitPointSeekBar.setRangeValues(0, songModel.duration);
        splitPointSeekBar.setNotifyWhileDragging(true);
        splitPointSeekBar.setSelectedMaxValue(songModel.duration / 2);

        songNameText.setText(songModel.getTitle());
        songSubtitleText.setText(songModel.getArtist());
        splitDurationText.setText("" + AppUtils.formatDuration(songModel.duration / 2L));

        splitPointSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(Number min_value, Number max_value) {
                // The label, progress bar and player are updated before both thumbs are written
                // back to the bar.
                AudioSplitActivity.this.updateSplitPosition(max_value);
                AudioSplitActivity.this.splitPointSeekBar.setSelectedMinValue(min_value);
                AudioSplitActivity.this.splitPointSeekBar.setSelectedMaxValue(max_value);
            }
        });
        // Moves the split point back 1000 ms, not below 0, and only while it is above 0. Text that
        // is not a whole number makes parseLong throw a NumberFormatException, an
        // IllegalArgumentException, so the tap does nothing.
        splitDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = splitPointSeekBar.getSelectedMaxValue().toString();
                long newPos;
                try {
                    if (!value.isEmpty()) {
                        if (!value.isEmpty() && ((newPos = Long.parseLong(value)) > 0)) {
                            // Example: a split point of 2500 ms becomes 1500 ms; 600 ms is clamped
                            // to 0.
                            newPos = Math.max(newPos - 1000, 0);
                            updateSplitPosition(newPos);
                            splitPointSeekBar.setSelectedMaxValue(newPos);
                        }
                    }
                } catch (IllegalArgumentException iae) {
                }
            }
        });
        // Moves the split point forward 1000 ms, not past the song duration, and only while it is
        // below it.
        splitUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = splitPointSeekBar.getSelectedMaxValue().toString();
                long newPos;
                try {
                    if (!value.isEmpty()) {
                        if (!value.isEmpty() && ((newPos = Long.parseLong(value)) < songModel.duration)) {
                            // Example: with a 200000 ms song, 199500 ms becomes 200000 ms rather
                            // than 200500 ms.
                            newPos = Math.min(newPos + 1000, songModel.duration);
                            updateSplitPosition(newPos);
                            splitPointSeekBar.setSelectedMaxValue(newPos);
                        }
                    }
                } catch (IllegalArgumentException iae) {
                }
            }
        });
        try {
            // Glide loads the art asynchronously; onResourceReady shows the sharp bitmap and then
            // starts AlbumArtTask to blur it. The catch only sees exceptions thrown while the
            // request is set up.
            Glide.with(AudioSplitActivity.this)
                    .load(AppUtils.getAlbumArtUri(songModel.id,
                            songModel.albumId)
                            .toString())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            albumArt.setImageBitmap(bitmap);
                            new AlbumArtTask().execute(bitmap);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

        }
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. setProgress calls from progressUpdater and
                // updateSplitPosition report fromUser as false, so they do not seek the player
                // back.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not paused and playing: pause and give up focus. Not paused and stopped or with
                // no player: startPlayback builds a fresh player from the start. Paused: regain
                // focus and resume where the player was left.
                if (!isPaused) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            startPlayback();
                        } else {
                            pausePlayback();
                            audioManager.abandonAudioFocus(audioFocusListener);
                        }
                    } else {
                        startPlayback();
                    }
                } else {
                    audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    mediaPlayer.start();
                    isPaused = false;
                    // The updater chain ends itself once the player stops playing, so resuming
                    // must post it again.
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });
        totalTimeText.setText(AppUtils.formatDuration(songModel.duration));
        splitAudioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback and the updater are stopped before splitting, and isPaused is cleared
                // so the next play tap goes through startPlayback.
                progressDialog = LoadingDialog.show(AudioSplitActivity.this, "");
                progressSeekBar.removeCallbacks(progressUpdater);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPaused=false;
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
                String extension;
                try {
                    // Takes everything from the last dot to the end, e.g. "/music/song.m4a" gives
                    // ".m4a". With no dot, lastIndexOf returns -1 and substring throws, which
                    // selects ".mp3" and re-encoding.
                    extension = songModel.getPath().substring(songModel.getPath().lastIndexOf("."), songModel.getPath().length());
                } catch (IndexOutOfBoundsException e) {
                    extension = ".mp3";
                    forceReencode = true;
                    e.printStackTrace();
                }
                // Both outputs go to splitMp3Dir with the base name "BESplit " plus the title, and
                // the suffixes "_1" and "_2" before the source extension.
                String firstFilePath = SafeFilePath.buildFilePath(StoragePaths.splitMp3Dir, "BESplit "
                        + songModel.getTitle(), "_1" + extension);
                String secondFilePath = SafeFilePath.buildFilePath(StoragePaths.splitMp3Dir, "BESplit "
                        + songModel.getTitle(), "_2" + extension);
                // The split point in milliseconds as text, parsed back to a long for both time
                // options.
                String splitValue = String.valueOf(splitPointSeekBar.getSelectedMaxValue());
                // One ffmpeg run with two outputs: options written before each output path apply
                // only to that output. The first gets -t, so it runs from the start up to the
                // split point; the second gets -ss, so it runs from the split point to the end.
                // With a 90000 ms split, the same formatted value of 90000 ms is passed to both.
                Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
                commandBuilder.addOption("-i", songModel.getPath());
                commandBuilder.addOption("-t", "" + AppUtils.formatDuration(Long.valueOf(splitValue)));
                // Stream copy skips re-encoding; it is left out only when forceReencode was set by
                // the missing extension.
                if (!forceReencode) commandBuilder.addOption("-c", "copy");
                // Copies the global metadata of input 0 into this output; the next option, whose
                // name comes from getSecureKey, then sets the output's title.
                commandBuilder.addOption("-map_metadata", "0");
                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=BESplit" + songModel.getTitle() + "_1");
                commandBuilder.addText(firstFilePath);
                commandBuilder.addOption("-ss", "" + AppUtils.formatDuration(Long.valueOf(splitValue)));
                if (!forceReencode) commandBuilder.addOption("-codec", "copy");
                commandBuilder.addOption("-map_metadata", "0");
                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=BESplit" + songModel.getTitle() + "_2");
                commandBuilder.addText(secondFilePath);
                Command command = commandBuilder.build();

                // The task also needs both output paths, because the scans that end the process
                // are run on them.
                new SplitTask(AudioSplitActivity.this, command, firstFilePath, secondFilePath).execute();
            }
        });
        // Playback starts as soon as the screen opens.
        startPlayback();
        if(AppUtils.isNetworkAvailable(AudioSplitActivity.this)) {

            AppInitializer.loadAds(AudioSplitActivity.this);
        }
    }

    /**
     * Moves the label, the progress bar and the player to the given split point. The value goes
     * through String.valueOf and is parsed again; Integer.parseInt throws if it is not a whole
     * number or exceeds the int range. A playing player is paused, so the next tap resumes from
     * the new point.
     */
    public void updateSplitPosition(Number max_value) {
        String time = String.valueOf(max_value);
        splitDurationText.setText("" + AppUtils.formatDuration(Long.valueOf(time)));
        int seekTime = Integer.parseInt(time);
        progressSeekBar.setProgress(seekTime);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekTime);
            currentTimeText.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }

    /**
     * Blurs the album art off the UI thread. onPostExecute layers the blurred image over the
     * current one in a TransitionDrawable; startTransition(0) has zero duration, so the blurred
     * layer shows at once. A null result from a failed blur leaves the sharp art in place.
     */
    private final class AlbumArtTask extends AsyncTask<Bitmap, Void, Drawable> {
        protected void onPreExecute() {
        }

        protected Drawable doInBackground(Bitmap... params) {
            Drawable blurred = null;
            try {
                blurred = AppUtils.blurBitmap(params[0], AudioSplitActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blurred;

        }

        protected void onPostExecute(Drawable result) {
            if (result != null) {
                if (albumArt.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            albumArt.getDrawable(),
                            result});
                    albumArt.setImageDrawable(td);
                    td.startTransition(0);
                } else {
                    albumArt.setImageDrawable(result);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adView) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != adView) {
            adView.pause();
        }
    }

    /**
     * Stopping the updater and releasing the player here keeps posted callbacks from reaching a
     * released player after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != adView) {
            adView.destroy();
        }
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Runs on the UI thread through progressSeekBar's handler. While the player is playing it
     * reposts itself every 1000 ms and refreshes the bar and time; once the player is paused or
     * finished, the chain stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }

        }
    };

    /**
     * Dereferences mediaPlayer, so callers check it for null first. It does not give up audio
     * focus; callers that need that do it themselves.
     */
    public void pausePlayback() {
        isPaused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    /**
     * Releases the old player and creates a new one on every call. Removing pending callbacks
     * first keeps only one updater chain running. Errors from setDataSource or prepare are only
     * logged.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = AppUtils.createMediaPlayer(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A chain already posted by an earlier call is removed, so two chains would not refresh
        // the bar twice per second.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1000);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        // The bar's max is the song duration in milliseconds, the same unit as getCurrentPosition
        // and the split point.
        progressSeekBar.setMax(songModel.duration);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(songModel.getPath());
            mediaPlayer.prepare();
            // Focus is requested only after setDataSource and prepare succeed; if either throws,
            // the request is skipped.
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    /**
     * Releases the player, gives up audio focus and stops the updater before finishing, so none
     * outlives the screen.
     */
    @Override
    public void onBackPressed() {
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPaused = false;
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        finish();
    }

    /**
     * Static, so it holds the activity only through its own field. doInBackground hands the
     * command to the shared ffmpeg instance along with a listener; scanning of the outputs starts
     * only from that listener's onEnd.
     */
    static final class SplitTask extends AsyncTask<Void, Void, Void> {
        final AudioSplitActivity activity;
        final Command command;
        final String audioPath1;
        final String audioPath2;

        SplitTask(final AudioSplitActivity activity, final Command command, final String audioPath1, final String audioPath2) {
            super();
            this.activity = activity;
            this.command = command;
            this.audioPath1 = audioPath1;
            this.audioPath2 = audioPath2;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // ffmpeg's output lines are ignored.
                Mp3EditorApplication.ffmpeg.execute(this.command, new ProcessCallbacks.ProcessListener() {
                    @Override
                    public void onOutput(final String output) {
                    }

                    @Override
                    public void onEnd() {
                        // The first file uses the silent client and the second the completion
                        // client, so the success dialog waits only on the second file's scan.
                        AppUtils.scanMediaFile(SplitTask.this.activity, SplitTask.this.audioPath1, activity.silentScanClient);
                        AppUtils.scanMediaFile(SplitTask.this.activity, SplitTask.this.audioPath2, activity.scanCompletionClient);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // No scan follows to close the loading dialog, so it is closed here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.progressDialog.dismiss();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Closes the success dialog and opens DashboardActivity with FLAG_ACTIVITY_CLEAR_TOP; when a
     * dashboard is already in the task, the activities above it, including this one, are cleared.
     */
    static final class SuccessOkClickListener implements DialogInterface.OnClickListener {
        final AudioSplitActivity activity;

        SuccessOkClickListener(final AudioSplitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            final Intent homeIntent = new Intent(this.activity, DashboardActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(homeIntent);
        }
    }
}
