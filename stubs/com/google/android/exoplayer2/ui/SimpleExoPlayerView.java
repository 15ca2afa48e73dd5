package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.v;

/**
 * Stand-in for the media player library's player view, under the name the app's layouts use.
 * Shows the player's video on a SurfaceView, with a plain play/pause control over it that says
 * what a tap does (green "Play" while paused, red "Pause" while playing); a tap toggles the two.
 */
public class SimpleExoPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final TextView control;
    private v player;
    private boolean surfaceReady;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        control = new TextView(context);
        control.setTextColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        control.setPadding(3 * padding, padding, 3 * padding, padding);
        addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        showState();
        // A tap toggles play here, whereas the library's view shows or hides its controls on
        // touch.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.a(!player.b());
                }
            }
        });
    }

    public void setPlayer(v player) {
        this.player = player;
        // Null throws here, unlike the library, which accepts null to detach, and a replaced
        // player keeps its surface and listener.
        player.setPlayWhenReadyListener(new Runnable() {
            @Override
            public void run() {
                showState();
            }
        });
        showState();
        if (surfaceReady) {
            player.a(surfaceView.getHolder());
        }
    }

    private void showState() {
        boolean playing = player != null && player.b();
        control.setText(playing ? "Pause" : "Play");
        control.setBackgroundColor(playing ? 0xFFC62828 : 0xFF2E7D32);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.a(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            player.a((SurfaceHolder) null);
        }
    }
}
