/*
 * Lets the user hear a song at a chosen speed and pitch, then writes a new .mp3 by handing an
 * ffmpeg command to PerformCommand. onCreate wires two seek bars and their step buttons. Their
 * percent values are kept in speed and pitch and passed to the live player on every change.
 * onCreate also reads the file's sample rate once, for the save command. preparePlayer creates the
 * player and requests audio focus, and releasePlayer tears it down. A comparison against
 * Build.VERSION_CODES.M picks which lifecycle pair does this. Saving copies the current values,
 * builds the command, stores it in PerformCommand's static fields and starts that screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.f.c;
import com.google.android.exoplayer2.g.d;
import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.g.j;
import com.google.android.exoplayer2.g.l;
import com.google.android.exoplayer2.g.r;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.u;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.w;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.IOException;
import java.util.ArrayList;

public class SpeedChangerActivity extends AppCompatActivity {
    /**
     * Sample rate of the source's first track, or 44100 when it cannot be read; the save command
     * multiplies it by pitch.
     */
    int sampleRate;
    SongModel songModel;
    private AudioManager audioManager;
    private SimpleExoPlayerView playerView;
    private c trackSelector;
    private v player;
    /**
     * Passed to the player when preparePlayer builds it. Focus loss sets it to false and
     * releasePlayer overwrites it, so the value carries over when the player is rebuilt.
     */
    private boolean playWhenReady;
    private d bandwidthMeter;
    private f.a dataSourceFactory;
    private w.b playerBuilder;
    private LinearLayout topBannerLayout;
    private LinearLayout bottomBannerLayout;

    private SeekBar speedSeekBar;
    private SeekBar pitchSeekBar;
    private TextView speedValueText;
    private TextView pitchValueText;
    private TextView changeNowText;
    private TextView titleText;
    private ImageView backImage;
    private ImageView speedDownImage;
    private ImageView speedUpImage;
    private ImageView pitchUpImage;
    private ImageView pitchDownImage;
    /**
     * Current factors, where 1.0 means unchanged. The seek bar listeners keep them in step with
     * the bars, and the save dialog reads them.
     */
    private float speed = 1.0f;
    private float pitch = 1.0f;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        // Keeps the display on while the preview is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_speed_changer);
        titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.speed_text));
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        songModel = getIntent().getParcelableExtra("songmodel");
        playWhenReady = true;
        bandwidthMeter = new j();
        changeNowText = (TextView) findViewById(R.id.ChangeNowTextView);
        speedValueText = (TextView) findViewById(R.id.SpeedValueTextView);
        topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        speedSeekBar = (SeekBar) findViewById(R.id.SpeedSeekbar);
        pitchSeekBar = (SeekBar) findViewById(R.id.PitchSeekbar);
        pitchValueText = (TextView) findViewById(R.id.PitchValueTextView);
        speedDownImage = (ImageView) findViewById(R.id.SpeedvalueDownImageView);
        speedUpImage = (ImageView) findViewById(R.id.SpeedvalueUpImageView);
        pitchDownImage = (ImageView) findViewById(R.id.PitchvalueDownImageView);
        pitchUpImage = (ImageView) findViewById(R.id.PitchvalueUpImageView);
        if (AppUtils.isNetworkAvailable(SpeedChangerActivity.this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                // alternate the banner between the top and the bottom slot
                if ((AdHelper.getBannerCounter() % 2) == 0)
                    topBannerLayout.addView(adView);
                else
                    bottomBannerLayout.addView(adView);
            }
        }
        backImage = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // These must exist before preparePlayer first runs, because it reads bandwidthMeter and
        // dataSourceFactory; audioManager and songModel are likewise set above.
        dataSourceFactory = new l(this, u.a(this, "mediaPlayerSample"), (r) bandwidthMeter);
        playerBuilder = new w.b();
        // Above this version the player lives from onStart to onStop, otherwise from onResume to
        // onPause. preparePlayer's null check turns the following onStart call into a no-op.
        if (u.a_4 > Build.VERSION_CODES.M) {
            preparePlayer();
        }
        pitchUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress clamps to the bar's range, so a press at either end changes nothing.
                // Otherwise the bar's listener updates the label, the field and the player.
                int progress = pitchSeekBar.getProgress() + 1;
                pitchSeekBar.setProgress(progress);
            }
        });
        pitchDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = pitchSeekBar.getProgress() - 1;
                pitchSeekBar.setProgress(progress);

            }
        });
        speedDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = speedSeekBar.getProgress() - 1;
                speedSeekBar.setProgress(progress);
            }
        });
        speedUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = speedSeekBar.getProgress() + 1;
                speedSeekBar.setProgress(progress);
            }
        });
        try {
            if (songModel.getPath() != null) {
                if (!songModel.getPath().isEmpty()) {
                    // Only track 0 is read. A null or empty path, an IllegalArgumentException, or
                    // any other exception caught by the outer block leaves sampleRate at 44100.
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    try {
                        mediaExtractor.setDataSource(songModel.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
                        if (mediaFormat != null)
                            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        sampleRate = 44100;
                    }
                    mediaExtractor.release();
                } else {
                    sampleRate = 44100;
                }
            } else {
                sampleRate = 44100;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sampleRate = 44100;
        }
        // Both bars start at 100, which is factor 1.0. The listeners are attached only afterwards,
        // so this step does not touch the player, and speed and pitch keep their initial 1.0.
        speedSeekBar.setProgress(100);
        pitchSeekBar.setProgress(100);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a percentage. For example, 150 gives 1.5 and 75 gives 0.75. Position 0
                // gives 0.01, as a speed or pitch of 0 cannot play or be saved.
                float value = ((float) (Math.max(progress, 1))) / 100;
                speedValueText.setText(String.valueOf(value));
                speed = value;
                // The player is null between releasePlayer and preparePlayer, and then only the
                // label and the field change. Each update sends both current factors, so moving
                // one bar keeps the other bar's effect.
                if (player != null) {
                    p p = new p(speed, pitch);
                    player.a(p);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the speed bar: progress 80 gives 0.8, and 0 gives 0.01.
                float value = ((float) (Math.max(progress, 1))) / 100;
                pitchValueText.setText(String.valueOf(value));
                pitch = value;
                if (player != null) {
                    p p = new p(speed, pitch);
                    player.a(p);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        changeNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies taken when the dialog opens; the save handler builds its command from
                // these rather than from the live fields.
                final float speedValue = speed;
                final float pitchValue = pitch;
                final Dialog dialog = new Dialog(SpeedChangerActivity.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.merge_filesavedialog);
                final EditText fileName = (EditText) dialog.findViewById(R.id.filename);
                Button save = (Button) dialog.findViewById(R.id.save);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                final Spinner spinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                ArrayList<String> spinnerList = new ArrayList<>();
                spinnerList.add(getResources().getString(R.string.type_music));
                spinnerList.add(getResources().getString(R.string.type_alarm));
                spinnerList.add(getResources().getString(R.string.type_notification));
                spinnerList.add(getResources().getString(R.string.type_ringtone));
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(SpeedChangerActivity.this, R.layout.spinner_view_one, spinnerList);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                spinner.setAdapter(spinnerAdapter);
                // Default name built from the song title and the "change_speed" tag; the user may
                // edit it.
                fileName.setText(AppUtils.buildTimestampedName(songModel.getTitle(), "change_speed"));
                final TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String inputText = fileName.getText().toString().trim();
                        // Spinner positions 0 to 3 become types 1 to 4, in the order the list was
                        // filled: music 1, alarm 2, notification 3, ringtone 4.
                        int ringtoneType = spinner.getSelectedItemPosition() + 1;
                        // A name that is empty or only whitespace keeps the dialog open, shows the
                        // validation message and puts focus back on the field.
                        if (inputText.length() != 0) {
                            dialog.dismiss();
                            int finalFreq = sampleRate;
                            String outputName = SafeFilePath.buildFilePath(StoragePaths.speedDir, inputText, ".mp3");
                            // ffmpeg command: tempo from speed/pitch, sample rate scaled by pitch
                            Command.CommandBuilder builder = new Command.CommandBuilder();
                            builder.addFlag("-y");
                            builder.addOption("-i", songModel.getPath());
                            // Example: speed 1.5 and pitch 0.75 with a 44100 Hz source give 2.0
                            // for the speed/pitch value and 33075.0 for the rate value. Both are
                            // appended as float text after their configured keys.
                            builder.addOption("-" + Mp3EditorApplication.getSecureKey("pitch_filter"), Mp3EditorApplication.getSecureKey("tempo_tag") + (speedValue / pitchValue)
                                    + Mp3EditorApplication.getSecureKey("pitch_tag") + (finalFreq * pitchValue));
                            builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
                            builder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                            builder.addText(outputName);
                            // PerformCommand gets its job from these static fields, so all of them
                            // must be set before the intent starts it. finish() then drops this
                            // screen, so back does not return here.
                            PerformCommand.command = builder.build();
                            PerformCommand.outputPath = outputName;
                            PerformCommand.title = "Processing...";
                            PerformCommand.saveAsType = ringtoneType;
                            // Expected output length, which pitch does not affect: a duration of
                            // 120000 at speed 1.5 gives 80000.
                            PerformCommand.durationMillis = (long) ((songModel.duration) / (speedValue));
                            startActivity(new Intent(SpeedChangerActivity.this, PerformCommand.class));
                            finish();
                        } else {
                            error.setText(getResources().getString(R.string.filename_validation));
                            fileName.requestFocus();
                        }
                    }
                });
                dialog.show();
            }
        });
        if (AppUtils.isNetworkAvailable(SpeedChangerActivity.this)) {
            AppInitializer.loadAds(SpeedChangerActivity.this);
        }
    }

    /**
     * Does nothing while a player exists, so calls from onCreate, onStart and onResume produce at
     * most one player. It requests transient audio focus and attaches the new player to the view.
     * It then passes the player playWhenReady, followed by a source built from the song path with
     * dataSourceFactory.
     */
    private void preparePlayer() {
        if (player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            playerView.requestFocus();
            com.google.android.exoplayer2.f.a.a_2 trackSelectionFactory = new com.google.android.exoplayer2.f.a.a_2(bandwidthMeter);
            trackSelector = new c(trackSelectionFactory);
            player = g_2.a(this, new c(), new com.google.android.exoplayer2.c_2());
            player.a(new q.a() {
                @Override
                public void d() {

                }

                @Override
                public void b() {

                }

                @Override
                public void a(boolean isLoading) {
                    // Requests focus again whenever this callback receives true, on top of the
                    // request made when the player was built.
                    if (isLoading)
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }

                @Override
                public void a() {

                }

                @Override
                public void c() {

                }
            });
            playerView.setPlayer(player);
            player.a(playWhenReady);
            com.google.android.exoplayer2.c.c_2 extractorsFactory = new com.google.android.exoplayer2.c.c_2();
            com.google.android.exoplayer2.source.c mediaSource = new com.google.android.exoplayer2.source.c(Uri.parse(songModel.getPath()),
                    dataSourceFactory, extractorsFactory);
            player.a(mediaSource);
        }
    }

    /**
     * Acts only on transient or permanent focus loss. It passes false to the player and clears
     * playWhenReady, so a rebuilt player also starts with false. Other focus changes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (player != null) {
                    player.a(false);
                    playWhenReady = false;
                }
            }
        }
    };

    /**
     * Does nothing without a player, so the release from onPause or onStop does not clash with the
     * one from onBackPressed. It stores player.b() in playWhenReady for the next preparePlayer. It
     * then nulls the player, so the seek bar listeners skip it, and gives up audio focus.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.b();
            player.d();
            player = null;
            trackSelector = null;
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (u.a_4 > Build.VERSION_CODES.M) preparePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // At or below the version, the player is rebuilt on every resume; above it, only when none
        // exists. In both cases preparePlayer's own null check prevents a second player.
        if (u.a_4 <= Build.VERSION_CODES.M || player == null) {
            preparePlayer();
        }
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume rebuild for that version range.
        if (u.a_4 <= Build.VERSION_CODES.M) releasePlayer();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the onStart rebuild for versions above the threshold.
        if (u.a_4 > Build.VERSION_CODES.M) releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases right away instead of waiting for the matching onPause or onStop.
        releasePlayer();
    }
}
