/*
 * Lets the user pick a time range of a media file, preview it in a player, choose an output audio
 * format, and turn the choice into an ffmpeg extraction command. The static mediaInfo must be set
 * before the activity starts, because onCreate reads its duration, path and title directly. The
 * range bar is the single source of the selected start and end. The four step buttons and the
 * bar's listener keep it, the two time labels and the player in step. Saving fills
 * PerformCommand's static fields with the command, output path, type and duration, then starts
 * that activity and finishes this one. When u.a_4 is above Build.VERSION_CODES.M, the player is
 * built in onStart and released in onStop; otherwise this happens in onResume and onPause.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.w;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class VideoToAudioActivity extends AppCompatActivity {

    /**
     * Read with no null check in onCreate and in the extract handler. Its duration uses the same
     * units as the range bar values, and the step buttons move those values by 1000.
     */
    public static AudioItem mediaInfo;

    private v player;
    private f.a dataSourceFactory;
    private d bandwidthMeter;
    private c trackSelector;

    private w.b playerBuilder;
    /**
     * The value is kept across releasePlayer and initializePlayer. Every manual range change sets
     * it to false, so a rebuilt player does not start again on its own.
     */
    private boolean playWhenReady = true;
    private SimpleExoPlayerView playerView;
    private TextView startPointText,endPointText;
    private ImageView startDownButton,startUpButton;
    private ImageView endDownButton,endUpButton;
    private TextView extractNowTextView;
    private TextView titleTextView;
    private ImageView backButton;
    private RangeSeekBar pointSeekBar;
    private LinearLayout topBannerLayout,bottomBannerLayout;
    private RadioButton aacButton,mp3Button;
    private RadioButton wavButton,flacButton;
    private RadioButton oggButton;

    private AudioManager audioManager;
    /**
     * Holds the checked radio button's text, or "aac" until a button is checked. The save handler
     * can overwrite it with an ffmpeg encoder name.
     */
    private String outputFormat = "aac";
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_video_to_audio);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        startPointText = (TextView)findViewById(R.id.VideoAudioStartPointTextview);
        startDownButton = (ImageView)findViewById(R.id.VideoAudioStartDownImageView);
        startUpButton = (ImageView)findViewById(R.id.VideoAudioStartUpImageView);
        endDownButton = (ImageView)findViewById(R.id.VideoAudioEndDownImageView);
        endPointText = (TextView)findViewById(R.id.VideoAudioEndPointTextview);
        endUpButton = (ImageView)findViewById(R.id.VideoAudioEndUpImageView);
        extractNowTextView = (TextView)findViewById(R.id.ExtractNowTextView);
        titleTextView = (TextView)findViewById(R.id.ActivityTitleTextview);
        backButton = (ImageView)findViewById(R.id.ToolbarBackImageView);
        pointSeekBar = (RangeSeekBar)findViewById(R.id.VideoAudioPointProgressSeekbar);
        topBannerLayout = (LinearLayout)findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = (LinearLayout)findViewById(R.id.BottomBannerAdLayout);

        aacButton = (RadioButton)findViewById(R.id.AACRadioButton);
        mp3Button = (RadioButton)findViewById(R.id.mp3RadioButton);
        wavButton = (RadioButton)findViewById(R.id.WavRadioButton);
        flacButton = (RadioButton)findViewById(R.id.FlacRadioButton);
        oggButton = (RadioButton)findViewById(R.id.OggRadioButton);

        // All five buttons share one listener, which clears the other buttons itself.
        aacButton.setOnCheckedChangeListener(formatChangeListener);
        mp3Button.setOnCheckedChangeListener(formatChangeListener);
        wavButton.setOnCheckedChangeListener(formatChangeListener);
        flacButton.setOnCheckedChangeListener(formatChangeListener);
        oggButton.setOnCheckedChangeListener(formatChangeListener);

        // When offline, adView stays null, and every later adView call is guarded by a null check.
        if(AppUtils.isNetworkAvailable(this)){
            adView = AdHelper.createBannerAd(this);
            if(adView != null){
                // An even counter places the banner at the top, an odd one at the bottom
                int bannerCounter = AdHelper.getBannerCounter();
                if((bannerCounter % 2)==0){
                    topBannerLayout.addView(adView);
                }
                else{
                    bottomBannerLayout.addView(adView);
                }
            }
        }


        // The selectable range spans the whole media, from 0 to mediaInfo.duration.
        pointSeekBar.setRangeValues(0, mediaInfo.duration);
        pointSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(Number minValue, Number maxValue) {
                // The values arrive as Number and are turned into strings, then parsed, because
                // the same text feeds both the labels and the player call.
                String min = String.valueOf(minValue);
                String max = String.valueOf(maxValue);
                startPointText.setText("" + AppUtils.formatDuration(Long.valueOf(min)));
                endPointText.setText("" + AppUtils.formatDuration(Long.valueOf(max)));
                if (player != null) {
                    // The player receives the new start point, whichever end of the range moved.
                    // Integer.parseInt fails for a value beyond the int range.
                    player.a((long) Integer.parseInt(min));
                    player.a(false);
                    playWhenReady = false;
                }
                // The selection is written back so the bar holds exactly the values the labels
                // show.
                pointSeekBar.setSelectedMinValue(minValue);
                pointSeekBar.setSelectedMaxValue(maxValue);
            }
        });

        startDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = pointSeekBar.getSelectedMinValue().toString();
                String end = pointSeekBar.getSelectedMaxValue().toString();
                // The IllegalArgumentException catch also covers NumberFormatException from the
                // parses, so a value that cannot be parsed makes the click do nothing.
                try{
                    if(!start.isEmpty() && !end.isEmpty()){
                        long startValue = Long.parseLong(start);
                        long endValue = Long.parseLong(end);
                            // The start only steps down while it is above zero, and not below zero.
                            if (startValue > 0) {
                                // The step is clamped at zero. For example, a start of 600 becomes
                                // max(-400, 0) = 0, and a second click then does nothing because
                                // the start is no longer above zero.
                                startValue = Math.max(startValue - 1000, 0);
                                String min = String.valueOf(startValue);
                                String max = String.valueOf(endValue);
                                startPointText.setText("" + AppUtils.formatDuration(Long.valueOf(min)));
                                endPointText.setText("" + AppUtils.formatDuration(Long.valueOf(max)));
                                if (player != null) {
                                    player.a((long) Integer.parseInt(min));
                                    player.a(false);
                                    playWhenReady = false;
                                }
                                pointSeekBar.setSelectedMinValue(startValue);
                            }
                    }
                }
                catch (IllegalArgumentException e){}

            }
        });

        endDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = pointSeekBar.getSelectedMinValue().toString();
                String end = pointSeekBar.getSelectedMaxValue().toString();
                try{
                    if(!start.isEmpty() && !end.isEmpty()){
                        long startValue = Long.parseLong(start);
                        long endValue = Long.parseLong(end);
                        // A step is taken only while the gap is over 2000, so the gap stays over
                        // 1000 afterwards. For example, start 5000 and end 7500 moves the end to
                        // 6500, but an end of 7000 stays put because 7000 is not greater than
                        // 7000.
                        if((endValue) > (startValue + 2000)) {
                            endValue = endValue - 1000;
                            String min = String.valueOf(startValue);
                            String max = String.valueOf(endValue);
                            startPointText.setText("" + AppUtils.formatDuration(Long.valueOf(min)));
                            endPointText.setText("" + AppUtils.formatDuration(Long.valueOf(max)));
                            if (player != null) {
                                // The player gets the unchanged start value, so the preview again
                                // begins at the range start after the end moves.
                                player.a((long) Integer.parseInt(min));
                                player.a(false);
                                playWhenReady = false;
                            }
                            pointSeekBar.setSelectedMaxValue(endValue);
                        }
                    }
                }
                catch (IllegalArgumentException e){}
            }
        });

        startUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = pointSeekBar.getSelectedMinValue().toString();
                String end = pointSeekBar.getSelectedMaxValue().toString();
                try{
                    if(!start.isEmpty() && !end.isEmpty()){
                        long startValue = Long.parseLong(start);
                        long endValue = Long.parseLong(end);
                        // This mirrors the end-down rule and keeps a gap of more than 1000. For
                        // example, start 5000 and end 7500 passes the check, since 5000 < 5500,
                        // and the start becomes 6000.
                        if(startValue < (endValue - 2000)){
                            startValue = startValue + 1000;
                            String min = String.valueOf(startValue);
                            String max = String.valueOf(endValue);
                            startPointText.setText("" + AppUtils.formatDuration(Long.valueOf(min)));
                            endPointText.setText("" + AppUtils.formatDuration(Long.valueOf(max)));
                            if (player != null) {
                                player.a((long) Integer.parseInt(min));
                                player.a(false);
                                playWhenReady = false;
                            }
                            pointSeekBar.setSelectedMinValue(startValue);
                        }
                    }
                }
                catch (IllegalArgumentException e){}

            }
        });

        endUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = pointSeekBar.getSelectedMinValue().toString();
                String end = pointSeekBar.getSelectedMaxValue().toString();
                try{
                    if(!start.isEmpty() && !end.isEmpty()){
                        long startValue = Long.parseLong(start);
                        long endValue = Long.parseLong(end);
                        // The end is clamped at the media duration. For example, with a duration
                        // of 10500, an end of 10000 becomes min(11000, 10500) = 10500, and further
                        // clicks do nothing.
                        if (endValue < mediaInfo.duration) {
                            endValue = Math.min(endValue + 1000, mediaInfo.duration);
                            String min = String.valueOf(startValue);
                            String max = String.valueOf(endValue);
                            startPointText.setText("" + AppUtils.formatDuration(Long.valueOf(min)));
                            endPointText.setText("" + AppUtils.formatDuration(Long.valueOf(max)));
                            if (player != null) {
                                player.a((long) Integer.parseInt(min));
                                player.a(false);
                                playWhenReady = false;
                            }
                            pointSeekBar.setSelectedMaxValue(endValue);
                        }
                    }
                }
                catch (IllegalArgumentException e){}

            }
        });

        titleTextView.setText(getResources().getString(R.string.video_audio));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });


        // The end label starts at the full duration, matching the bar's initial full selection.
        endPointText.setText("" + AppUtils.formatDuration(mediaInfo.duration));
        playWhenReady = true;
        bandwidthMeter = new j();
        // This factory is built once here and reused each time initializePlayer builds a new media
        // source.
        dataSourceFactory = new l(this, u.a(this, "mediaPlayerSample"), (r) bandwidthMeter);
        playerBuilder = new w.b();


        // On this branch onStart also calls initializePlayer; the player == null guard makes the
        // second call do nothing.
        if (u.a_4 > Build.VERSION_CODES.M) {
            initializePlayer();
        }

        extractNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String minValue = String.valueOf(pointSeekBar.getSelectedMinValue());
                String maxValue = String.valueOf(pointSeekBar.getSelectedMaxValue());
                int start = Integer.parseInt(minValue);
                int end = Integer.parseInt(maxValue);
                int selectedPart = end - start;
                // A selection equal to the whole duration gets a warning instead of the save
                // dialog. For example, with a duration of 60000 and a range of 0 to 60000,
                // selectedPart is 60000 and the warning is shown.
                if(selectedPart!=mediaInfo.duration) {
                    final Dialog dialog = new Dialog(VideoToAudioActivity.this,
                            R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText enterNameEditText = (EditText) dialog
                            .findViewById(R.id.filename);
                    final Spinner ringtoneSelection = (Spinner) dialog.findViewById(R.id.ringtone_type);
                    Button save = (Button) dialog.findViewById(R.id.save);
                    Button cancel = (Button) dialog.findViewById(R.id.cancel);
                    final TextView nameErrorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                    // The name field is filled in advance from the media title, and the user can
                    // edit it.
                    enterNameEditText.setText(AppUtils.buildTimestampedName(mediaInfo.title,"video to audio"));

                    // List order sets the position + 1 saved as saveAsType: 1 music, 2 alarm, 3
                    // notification, 4 ringtone. Reordering these entries changes the meaning of
                    // saved values.
                    List<String> ringtonelist = new ArrayList();
                    ringtonelist.add(getResources().getString(R.string.type_music));
                    ringtonelist.add(getResources().getString(R.string.type_alarm));
                    ringtonelist.add(getResources().getString(R.string.type_notification));
                    ringtonelist.add(getResources().getString(R.string.type_ringtone));

                    List<String> bitratelist = new ArrayList();

                    bitratelist.add("32k");
                    bitratelist.add("64k");
                    bitratelist.add("96k");
                    bitratelist.add("112k");
                    bitratelist.add("128k");
                    bitratelist.add("192k");
                    bitratelist.add("256k");
                    bitratelist.add("320k");

                    List<String> sampleratelist = new ArrayList();

                    sampleratelist.add("8000 Hz");
                    sampleratelist.add("11025 Hz");
                    sampleratelist.add("12000 Hz");
                    sampleratelist.add("16000 Hz");
                    sampleratelist.add("22050 Hz");
                    sampleratelist.add("24000 Hz");
                    sampleratelist.add("32000 Hz");
                    sampleratelist.add("44100 Hz");
                    sampleratelist.add("48000 Hz");

                    ArrayAdapter<String> adp1 = new ArrayAdapter(VideoToAudioActivity.this,R.layout.spinner_view_one, ringtonelist);
                    adp1.setDropDownViewResource(R.layout.spinner_view_second);
                    ringtoneSelection.setAdapter(adp1);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name is trimmed, so a name of only spaces counts as empty.
                            final String name = enterNameEditText.getText().toString().trim();
                            final int selectedRingtone = ringtoneSelection.getSelectedItemPosition() + 1;

                            // With an empty name, the dialog stays open, shows the required-field
                            // error and puts the focus back on the name field.
                            if (name.length() != 0) {
                                dialog.dismiss();

                                // The extension is taken from outputFormat before the encoder-name
                                // rewrite below. So a "wav" choice gives a ".wav" file encoded
                                // with pcm_s16le, and "ogg" gives ".ogg" with libvorbis.
                                String outFile = SafeFilePath.buildFilePath(StoragePaths.videoToAudioDir, name, "." + outputFormat);
                                // The range is read again at save time, so any range change made
                                // while the dialog was open is used.
                                int startValue = Integer.parseInt(String.valueOf(pointSeekBar.getSelectedMinValue()));
                                int endValue = Integer.parseInt(String.valueOf(pointSeekBar.getSelectedMaxValue()));
                                int durationInCommand = endValue - startValue;
                                // Use the ffmpeg encoder names for these formats
                                if (outputFormat.contentEquals("wav")) {
                                    outputFormat = "pcm_s16le";
                                }
                                if(outputFormat.contentEquals("ogg")){
                                    outputFormat = "libvorbis";
                                }

                                Command.CommandBuilder commandBuilder = new Command.CommandBuilder();

                                commandBuilder.addFlag("-y");
                                commandBuilder.addOption("-i", mediaInfo.path);
                                commandBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                // The webm branch sets both video and audio codecs; every other
                                // format is passed as -acodec.
                                if(outputFormat.contentEquals("webm")){
                                    commandBuilder.addOption("-c:v","libvpx");
                                    commandBuilder.addOption("-qmin","0");
                                    commandBuilder.addOption("-qmax","50");
                                    commandBuilder.addOption("-crf","5");
                                    commandBuilder.addOption("-b:v","1M");
                                    commandBuilder.addOption("-c:a","libvorbis");
                                }
                                else{
                                    commandBuilder.addOption("-acodec", "" + outputFormat);
                                }
                                // ffmpeg applies -ss and -t given after -i to the output. Here -t
                                // is the length, not the end point: start 5000 and end 12000 give
                                // -t formatDuration(7000).
                                commandBuilder.addOption("-ss", "" + AppUtils.formatDuration(startValue));
                                commandBuilder.addOption("-t", "" + AppUtils.formatDuration(durationInCommand));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + name);
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
                                commandBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Video to Audio");
                                // The output path must come last, after every option.
                                commandBuilder.addText(outFile);
                                Command command = commandBuilder.build();
                                // PerformCommand reads its inputs from these static fields, so all
                                // of them must be set before startActivity.
                                PerformCommand.title = "Extract..";
                                PerformCommand.command = command;
                                PerformCommand.outputPath = outFile;
                                PerformCommand.saveAsType = selectedRingtone;
                                PerformCommand.durationMillis = durationInCommand;

                                startActivity(new Intent(VideoToAudioActivity.this, PerformCommand.class));
                                // The activity finishes after handing off, so going back from
                                // PerformCommand does not return to this screen.
                                finish();
                            } else {
                                nameErrorText.setText("* " + getResources().getString(R.string.required_field));
                                enterNameEditText.requestFocus();
                            }

                        }
                    });

                    dialog.show();
                }
                else {
                    AppUtils.showWarningDialog(VideoToAudioActivity.this,""+getResources().getString(R.string.warning_mute_1));
                }

            }
        });
    }

    /**
     * Only one player exists at a time: the null check makes repeated calls do nothing until
     * releasePlayer clears the field. Each build requests transient audio focus and makes a new
     * source from mediaInfo.path.
     */
    private void initializePlayer() {
        if (player == null) {
            audioManager.requestAudioFocus(audioFocusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            playerView.requestFocus();

            com.google.android.exoplayer2.f.a.a_2 trackSelectionFactory = new com.google.android.exoplayer2.f.a.a_2(bandwidthMeter);
            trackSelector = new c(trackSelectionFactory);
            player = g_2.a(this, new c(), new com.google.android.exoplayer2.c_2());
            // Only the boolean callback does anything: when its argument is true, it requests
            // audio focus again. The other callbacks are empty.
            player.a(new q.a() {
                @Override
                public void a() {

                }

                @Override
                public void b() {

                }

                @Override
                public void a(boolean isLoading) {
                    if (isLoading) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                }

                @Override
                public void c() {

                }

                @Override
                public void d() {

                }
            });
            playerView.setPlayer(player);
            // This passes the saved playWhenReady, so a rebuilt player takes up the state from
            // before its release, or from the last range change.
            player.a(playWhenReady);
            com.google.android.exoplayer2.c.c_2 extractorsFactory = new com.google.android.exoplayer2.c.c_2();
            com.google.android.exoplayer2.source.c audioSource = new com.google.android.exoplayer2.source.c(Uri.parse(mediaInfo.path),
                    dataSourceFactory, extractorsFactory);
            player.a(audioSource);
        }
    }


    /**
     * player.b() is read into playWhenReady before player.d() and before the field is cleared, so
     * the next initializePlayer can restore it. The cleared field is what lets initializePlayer
     * build again.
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
        if (u.a_4 > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Besides the other API branch, this also rebuilds the player when none exists, even where
        // onStart would normally have built it.
        if ((u.a_4 <= Build.VERSION_CODES.M || player == null)) {
            initializePlayer();
        }
        if(adView != null){
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The release mirrors the onResume branch: on this branch the player lives only between
        // onResume and onPause.
        if (u.a_4 <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
        if(adView != null){
            adView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On this branch the player lives from onStart to onStop, so it stays alive while the
        // activity is paused but visible.
        if (u.a_4 > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView != null){
            adView.destroy();
        }
    }

    /**
     * Transient and permanent focus loss both pause playback and clear playWhenReady. Regaining
     * focus does nothing, so playback does not restart by itself.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Pause playback when audio focus is lost
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if(player != null) {
                    player.a(false);
                    playWhenReady = false;
                }
            }
        }
    };

    /**
     * The five buttons work as one exclusive group. The checked button's displayed text becomes
     * outputFormat, for example "mp3", and is used both as the file extension and as the -acodec
     * value, so each label must be valid for both. Unchecking the others sends isChecked false,
     * which this listener ignores.
     */
    private RadioButton.OnCheckedChangeListener formatChangeListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
            if(isChecked == true){
                outputFormat = radioButton.getText().toString();
                aacButton.setChecked(false);
                mp3Button.setChecked(false);
                wavButton.setChecked(false);
                flacButton.setChecked(false);
                oggButton.setChecked(false);
                radioButton.setChecked(true);
            }
        }
    };

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The player is released after the back action, so leaving by back or by the toolbar
        // button frees it and gives up audio focus.
        releasePlayer();
    }
}
