/*
 * Puts a SurfaceView under an optional control panel and hands its surface to the player that
 * PlayerManager keeps under this view's name. setName and setUp must come before start, which asks
 * that manager to play the url. The surface callbacks attach the surface when it is created and
 * pass null when it is destroyed.
 */
package com.selveno.bdplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.selveno.bdplayer.player.ExoPlayer;

import player.PlayerManager;

/**
 * Shows the video that the PlayerManager of its name plays, under an optional control panel.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {
    private String name;
    private String url;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The name of the PlayerManager whose player this view shows. */
    public void setName(String name) {
        this.name = name;
    }

    public void setUp(String url) {
        this.url = url;
    }

    public void setControlPanel(View panel) {
        // Added after the surface, so in the FrameLayout the panel draws on top of the video.
        addView(panel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void start() {
        PlayerManager.getInstance(name).play(this, url);
    }

    private void setDisplay(SurfaceHolder holder) {
        // Without a name no manager is asked; if the manager has no player yet, nothing is
        // attached here.
        ExoPlayer player = name == null ? null : PlayerManager.getInstance(name).getPlayer();
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        setDisplay(null);
    }
}
