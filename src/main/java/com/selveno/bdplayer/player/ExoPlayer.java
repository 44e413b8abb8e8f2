package com.selveno.bdplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays one url at a time through android.media.MediaPlayer, onto the display it is given.
 */
public class ExoPlayer {
    private final Context context;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;

    /**
     * @param name the name of the PlayerManager that the player plays for
     */
    public ExoPlayer(Context context, String name) {
        this.context = context.getApplicationContext();
    }

    /**
     * Prepares the url in the background; with autoPlay, playback starts once it is prepared.
     */
    public void play(String url, final boolean autoPlay) {
        release();
        mediaPlayer = new MediaPlayer();
        if (display != null) {
            mediaPlayer.setDisplay(display);
        }
        mediaPlayer.setOnPreparedListener(player -> {
            if (autoPlay) {
                player.start();
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.w("ExoPlayer", "cannot play " + url, e);
        }
    }

    /** The surface to show the video on, or null when it is gone. */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
