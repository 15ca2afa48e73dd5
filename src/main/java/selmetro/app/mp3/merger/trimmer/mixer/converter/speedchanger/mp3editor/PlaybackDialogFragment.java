/*
 * Shows a dialog that starts playing the song given to newInstance as soon as its view is built,
 * with a play/pause button and a seekable progress bar. The song travels as a Serializable
 * argument, so it is there again if the framework recreates the fragment. Each onCreateView
 * creates one MediaPlayer. If preparing it fails, the player is released and left null, and the
 * button and seek bar then do nothing. progressUpdater ticks once a second only while the player
 * is playing.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

/**
 * Plays one song with a play/pause button and a progress bar. The player is stopped and
 * released when the dialog goes away.
 */
public class PlaybackDialogFragment extends DialogFragment {

    private static final String ARG_SONG = "song";

    private MediaPlayer mediaPlayer;
    private ImageView playPauseButton;
    private SeekBar progressSeekBar;

    /**
     * Use this instead of the constructor: onCreateView reads the song only from these arguments.
     */
    public static PlaybackDialogFragment newInstance(SongModel song) {
        PlaybackDialogFragment fragment = new PlaybackDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SONG, song);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar. The layout shows the song title itself.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playback, container, false);
        SongModel song = (SongModel) getArguments().getSerializable(ARG_SONG);
        ((TextView) view.findViewById(R.id.PlaybackTitleTextView)).setText(song.getTitle());
        playPauseButton = (ImageView) view.findViewById(R.id.PlaybackPlayPauseImageView);
        progressSeekBar = (SeekBar) view.findViewById(R.id.PlaybackProgressSeekbar);

        // prepare blocks until the player is ready, so the duration is known for the bar's max
        // before playback starts.
        mediaPlayer = AppUtils.createMediaPlayer(getActivity());
        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            progressSeekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_paus_player);
            progressSeekBar.postDelayed(progressUpdater, 1000);
        } catch (Exception e) {
            Log.e("PlaybackDialog", "Error playing " + song.getPath(), e);
            // The failed player is released and nulled, so the click and seek listeners skip it.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mediaPlayer != null) {
            // On completion the bar goes back to 0 and the icon to play. A later play tap starts
            // the song again from its beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    progressSeekBar.removeCallbacks(progressUpdater);
                    progressSeekBar.setProgress(0);
                    playPauseButton.setImageResource(R.drawable.ic_play_player);
                }
            });
        }
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                // Removed in both branches so at most one updater chain is pending: pausing leaves
                // none, and resuming posts exactly one.
                progressSeekBar.removeCallbacks(progressUpdater);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_player);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                }
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The updater's own setProgress calls report fromUser
                // as false.
                if (fromUser && mediaPlayer != null) mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A wrapped dialog leaves the seek bar too short to seek with, so it spans the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the player is paused, completed or released.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                progressSeekBar.postDelayed(this, 1000);
            }
        }
    };

    private void releasePlayer() {
        // The null checks let this run before the view exists, or a second time after the player
        // is gone.
        if (progressSeekBar != null) progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The player is released before the dialog is torn down.
        releasePlayer();
        super.onDismiss(dialog);
    }
}
