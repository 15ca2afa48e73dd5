package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media player library's player, under the obfuscated name the app calls.
 * Plays the source's Uri through android.media.MediaPlayer.
 */
public class v {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<q.a> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private p params;
    private Runnable playWhenReadyListener;

    v(Context context) {
        this.context = context;
    }

    public void a(q.a listener) {
        listeners.add(listener);
    }

    /** Prepares the source's Uri, reporting loading through a(boolean) before and after. */
    public void a(com.google.android.exoplayer2.source.c mediaSource) {
        notifyLoading(true);
        try {
            mediaPlayer.setDataSource(context, mediaSource.a);
            // prepare() blocks until the player is ready, whereas the library prepares in the
            // background and reports through listeners.
            mediaPlayer.prepare();
            prepared = true;
            update();
        } catch (IOException | RuntimeException e) {
            // A failure is only logged and the player stays unprepared, while the library reports
            // it to listeners as a player error.
            Log.w("Player", "Cannot play " + mediaSource.a + ": " + e);
        }
        notifyLoading(false);
    }

    /** Play when ready (true) or pause (false). */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update();
        if (playWhenReadyListener != null) {
            playWhenReadyListener.run();
        }
    }

    /** Run after each play/pause change. Used by the player view to show the state. */
    public void setPlayWhenReadyListener(Runnable listener) {
        playWhenReadyListener = listener;
    }

    public boolean b() {
        return playWhenReady;
    }

    /** Seeks to a position in milliseconds. */
    public void a(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /** Sets speed and pitch; applied now while playing, else when playback starts. */
    public void a(p params) {
        this.params = params;
        if (prepared && mediaPlayer.isPlaying()) {
            applyParams();
        }
    }

    public void d() {
        prepared = false;
        released = true;
        mediaPlayer.release();
    }

    /** Shows video on the given surface; null detaches it. Used by the player view. */
    public void a(SurfaceHolder display) {
        if (!released) {
            mediaPlayer.setDisplay(display);
        }
    }

    private void update() {
        if (!prepared) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            applyParams();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void applyParams() {
        if (params != null) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(params.speed).setPitch(params.pitch));
        }
    }

    private void notifyLoading(boolean isLoading) {
        for (q.a listener : listeners) {
            listener.a(isLoading);
        }
    }
}
