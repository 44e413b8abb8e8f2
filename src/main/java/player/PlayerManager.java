package player;

import com.selveno.bdplayer.player.ExoPlayer;
import com.selveno.bdplayer.view.VideoView;

import orientation.DefaultOrientationChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The player and the play settings kept under one name, shared by the views of that name.
 */
public class PlayerManager {
    private static final Map<String, PlayerManager> MANAGERS = new HashMap<>();

    private ExoPlayer player;
    private DefaultOrientationChangeListener orientationListener;
    private boolean orientationEnabled;
    private boolean autoPlay;

    public static synchronized PlayerManager getInstance(String name) {
        PlayerManager manager = MANAGERS.get(name);
        if (manager == null) {
            manager = new PlayerManager();
            MANAGERS.put(name, manager);
        }
        return manager;
    }

    /** Releases the player and drops it. */
    public void reset() {
        release();
        player = null;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void setOnOrientationChangeListener(DefaultOrientationChangeListener listener) {
        orientationListener = listener;
    }

    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }

    /** With auto play, a started video plays as soon as it is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Plays the url with this name's player and, when orientation is enabled, fits the view to
     * the screen's orientation.
     */
    public void play(VideoView view, String url) {
        if (player == null) {
            return;
        }
        player.play(url, autoPlay);
        if (orientationEnabled && orientationListener != null) {
            orientationListener.onOrientationChanged(view, view.getResources().getConfiguration().orientation);
        }
    }

    /** Stops and frees the player's media; it can play again. */
    public void release() {
        if (player != null) {
            player.release();
        }
    }
}
