/*
 * Plays back one finished audio file passed in the intent as a SongModel and offers actions on it:
 * setting it as ringtone, notification or alarm sound after a confirmation dialog, sharing it,
 * and, depending on a save-as type, updating its media flags at start-up. onCreate wires every
 * view, builds and synchronously prepares a single MediaPlayer, and attaches all listeners. The
 * play button, togglePlayback, onPause and the completion listener move playback between states
 * held in the playing and paused flags. A self-reposting Runnable advances the seek bar and time
 * text every 500 ms while playing and is removed whenever playback stops. The player is released
 * on back or on destroy, and the field is then null.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import java.io.File;
import java.io.IOException;

public class SongPreviewActivity extends AppCompatActivity {

    private SeekBar seekBar;
    private ImageView playButton;
    private MediaPlayer mediaPlayer;
    private TextView currentTimeText, totalTimeText, alarmText, notificationText, setAsRingtoneText, songNameText, shareText;
    private ImageView backButton;

    private AudioManager audioManager;
    private SongModel songModel;
    private LinearLayout bottomAdLayout, topAdLayout;
    private AdView adView;
    /**
     * Both false means not started yet or finished, so the next tap takes the fresh-start branch;
     * playing true means the player is running; paused true means it was paused by the button or
     * by onPause and can be resumed.
     */
    private boolean playing, paused;

    /**
     * Stays 0 when the intent has no extras; only 2, 3 and 4 lead to a media-flag update at the
     * end of onCreate.
     */
    private int saveAsType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated.
        Mp3EditorApplication.applyLocale(this);
        // Initialization runs only when an instance already exists and its billing helper reports
        // ready; otherwise nothing is started here.
        if (AppInitializer.instance!=null && AppInitializer.instance.billingHelper.isReady())
            AppInitializer.initialize();
        setContentView(R.layout.activity_song_preview);

        //read values passed in the intent
        if (getIntent().getExtras()!=null) {
            // getInt yields 0 when the key is absent, keeping the default save-as type.
            saveAsType =  getIntent().getExtras().getInt("saveastype");
            // Everything after this in onCreate dereferences songModel, so the intent is expected
            // to carry it.
            songModel = (SongModel) getIntent().getSerializableExtra("songmodel");
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        playButton = (ImageView) findViewById(R.id.PlayButton);
        seekBar = (SeekBar) findViewById(R.id.SongDurationSeekBar);
        currentTimeText = (TextView) findViewById(R.id.CurrentTimeTextView);
        totalTimeText = (TextView) findViewById(R.id.TotaltimeTextview);
        songNameText = (TextView) findViewById(R.id.CreatedSongNameTextView);
        setAsRingtoneText = (TextView) findViewById(R.id.SetasRingtoneTextView);
        notificationText = (TextView) findViewById(R.id.NotificationTextView);
        alarmText = (TextView) findViewById(R.id.AlarmTextView);
        shareText = (TextView) findViewById(R.id.ShareMp3TextView);

        totalTimeText.setText("" +AppUtils.formatDuration(songModel.duration));
        songNameText.setText(songModel.getName());
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));

        //AD INITIALIZATION
        bottomAdLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        topAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);

        if (AppUtils.isNetworkAvailable(this)){
            adView = AdHelper.createBannerAd(SongPreviewActivity.this);
            if (adView != null) {
                // The counter's parity picks the slot: for example, 4 puts the banner at the top
                // and 3 at the bottom.
                if (AdHelper.getBannerCounter() % 2 == 0)
                    topAdLayout.addView(adView);
                else bottomAdLayout.addView(adView);
            }
        }

        backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        setAsRingtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three set-as dialogs differ only in the message suffix and the
                // RingtoneManager type passed on. They are not cancelable, so the user must answer
                // yes or no, and only yes calls AppUtils.setAsDefaultSound with the song path.
                AlertDialog.Builder builder = new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle);
                builder.setTitle(getResources().getString(R.string.set_as_text))
                        .setMessage("\n"+getResources().getString(R.string.confirm_set_text) + songModel.getName() + getResources().getString(R.string.as_ringtone) +" \n")
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.no_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.yes_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        AppUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);
                                    }
                                }).show();
            }
        });

        notificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle);
                // Same flow as the ringtone dialog, passing TYPE_NOTIFICATION.
                builder.setTitle(getResources().getString(R.string.set_as_text))
                        .setMessage("\n"+getResources().getString(R.string.confirm_set_text) + songModel.getName() + getResources().getString(R.string.as_notification) +" \n")
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.no_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.yes_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        AppUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
                                    }
                                }).show();
            }
        });

        alarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle);
                // Same flow as the ringtone dialog, passing TYPE_ALARM.
                builder.setTitle(getResources().getString(R.string.set_as_text))
                        .setMessage("\n"+getResources().getString(R.string.confirm_set_text) + songModel.getName() + getResources().getString(R.string.as_alaram) +" \n")
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.no_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.yes_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        AppUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
                                    }
                                }).show();
            }
        });


        // The bar's range is 0 to songModel.duration; progress is passed unchanged to seekTo and
        // is set from getCurrentPosition, so no scaling happens either way.
        seekBar.setMax(songModel.duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by progressUpdater arrives with fromUser false, so only a drag by
                // the user seeks and the periodic update does not seek back into the player.
                if (fromUser && mediaPlayer!=null)
                    mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        try {
            //setting media player
            mediaPlayer = new MediaPlayer();
            // prepare blocks until the source is ready, so the player can be started straight from
            // the play button without a prepared callback.
            mediaPlayer.setDataSource(songModel.getPath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            // Resets to the not-started state, so the next tap goes through the fresh-start
            // branch; start after completion plays the song again from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    seekBar.removeCallbacks(progressUpdater);
                    playing = false;
                    paused = false;
                    currentTimeText.setText("00:00");
                    seekBar.setProgress(0);
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A song that cannot be prepared cannot play: its player is released, not kept.
            mediaPlayer.release();
            // With the field null, every later null check skips playback, so the play button does
            // nothing for this song.
            mediaPlayer = null;
        }


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //updating audio focus
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Audio focus is requested on every tap with no listener. Only when neither flag
                // is set does the player start here; a playing or paused player is handled by
                // togglePlayback instead.
                if (!playing && !paused) {
                    //fresh start of the song
                    if (mediaPlayer!=null){
                        try {
                            playing = true;
                            paused = false;
                            mediaPlayer.start();
                            // The first progress update comes 500 ms after start; the Runnable
                            // then reposts itself.
                            seekBar.postDelayed(progressUpdater, 500);
                            updatePlayButton();
                        } catch (Exception ignored){
                        }
                    }
                }
                else
                    togglePlayback();
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                File audiofile = new File(songModel.getPath());

                // From KitKat on, the file is exposed as a content URI through the FileProvider
                // whose authority is the package name plus ".fileprovider"; older versions get a
                // plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SongPreviewActivity.this, getApplicationContext().getPackageName() + ".fileprovider", audiofile));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audiofile));
                }

                // Lets the app chosen in the chooser read the content URI without holding its own
                // storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_audio)));

            }
        });

        // The save-as type maps to a different flag value: 2 (alarm) gives 4, 3 (notification)
        // gives 2, and 4 (ringtone) gives 1. Any other value, 1 (music) too, leaves the flags unchanged.
        if (saveAsType == 2)
            AppUtils.updateMediaFlags(this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
        else
            if (saveAsType == 3)
                AppUtils.updateMediaFlags(this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
            else
                if (saveAsType == 4)
                    AppUtils.updateMediaFlags(this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);

    }


    /**
     * A running player is paused and its updates stopped; a paused one is resumed and updates
     * restart. If it is neither running nor flagged paused, only the icon is refreshed. Example:
     * playing, tap, then paused true; tap again, then playing true.
     */
    private synchronized void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
                playing = false;
                seekBar.removeCallbacks(progressUpdater);
            } else if (paused) {
                mediaPlayer.start();
                playing = true;
                paused = false;
                seekBar.postDelayed(progressUpdater, 500);
            }

            updatePlayButton();

        }
    }

    /**
     * The icon follows only the playing flag: pause image while playing, play image otherwise.
     */
    private void updatePlayButton() {
        if (playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_paus_player));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
        }
    }

    /**
     * Reposts itself on the seek bar every 500 ms, so it keeps running until a removeCallbacks
     * call in pause, completion, onPause, onDestroy or onBackPressed stops it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long currentPosition = mediaPlayer.getCurrentPosition();
            if (seekBar != null) {
                // Setting progress from code reports fromUser false, which the seek listener
                // ignores.
                seekBar.setProgress((int) currentPosition);
                seekBar.postDelayed(progressUpdater, 500);
                if (currentTimeText != null) {
                    currentTimeText.setText(AppUtils.formatDuration(currentPosition));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources along with the activity.
        if (adView != null) {
            adView.destroy();
        }

        // stop is called only while playing; release then frees the player in any state, and the
        // null field keeps later checks from touching it.
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // Removing the callback keeps the Runnable from firing after the player has been released.
        seekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer!=null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        //pause playback while the activity is not in the foreground
        if (mediaPlayer!=null){
            // Pausing here sets paused, so when the user returns, a tap resumes through
            // togglePlayback at the same position instead of restarting.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
                playing = false;
                seekBar.removeCallbacks(progressUpdater);
            }

            // Runs even when nothing was playing, so the icon always matches the flags after the
            // activity leaves the foreground.
            updatePlayButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner paused in onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is torn down the same way as in onDestroy before leaving, so the song stops as
        // soon as back is pressed.
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        seekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer!=null)
            mediaPlayer.release();
        mediaPlayer = null;

        // Instead of the default back handling, DashboardActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which, if a DashboardActivity is already in the task, finishes
        // the activities above it, this one included.
        Intent backIntent = new Intent(this, DashboardActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backIntent);
    }
}
