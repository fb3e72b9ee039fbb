/*
 * MediaPlayer subclass that sends prepare and start through its Sound when one is set, and reports
 * prepare, start, stop and error events to static PlayerListeners; AudioRouter uses these events
 * to run the audio session. Every constructed player joins the static activePlayers set and stays
 * there until releasePlayer(true) or a release-all pass. The constructor installs the completion
 * and error handlers on the base MediaPlayer. The overridden setters only store app listeners,
 * which the handlers call after the PlayerListeners. Players with looping set release themselves
 * once they finish, stop or fail.
 */
package app.sound;

import android.media.MediaPlayer;

import com.bridemex.radarbot.RadarApp;

import app.radar.AppConfig;
import app.radar.DebugFlags;
import app.core.util.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Extension of {@link MediaPlayer} that works with {@link Sound} subclasses
 * handling different source types in an easy abstracted way.
 *
 * It also offers error handling and tracking of active players.
 */
public class SoundPlayer extends MediaPlayer {

    public static final String TAG = SoundPlayer.class.getSimpleName();
    /**
     * A copy-on-write set, so listeners can be removed and re-added while an event loop iterates,
     * as AudioRouter.stopAll does.
     */
    public static Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * A plain HashSet: it is removed from only in releasePlayer(true) and cleared by the error
     * handler's release-all pass.
     */
    public static HashSet<SoundPlayer> activePlayers = new HashSet<>();

    // ===========================================================================
    // region Fields
    // ===========================================================================

    public Sound sound;
    /**
     * This is not MediaPlayer looping. When true (the default) the player releases itself after
     * completion, stop or error; false keeps it for reuse, as the silence player does.
     */
    public boolean looping = true;
    public OnCompletionListener completionListener;
    public OnErrorListener errorListener;
    public boolean released = false;
    /**
     * Completion counts as a stop for PlayerListeners, so AudioRouter drops the player from its
     * active set.
     */
    public final OnCompletionListener completionHandler = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Notify events
            for (PlayerListener listener : listeners) {
                listener.onStop((SoundPlayer) mediaPlayer);
            }
            if (null != completionListener) {
                completionListener.onCompletion(mediaPlayer);
            }
            if (looping) {
                // A player that the app's completionListener restarted is kept; released is
                // checked first so a player that is already released is not touched again.
                if (!released && !mediaPlayer.isPlaying()) {
                    releasePlayer(true);
                }
            }
        }
    };
    /**
     * Records an exception whose type is picked by the sound's exact class, then notifies
     * listeners and the app listener.
     */
    public final OnErrorListener errorHandler = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String info = "SoundPlayer error (" + what + "," + extra + ")";
            RuntimeException exception;
            if (null != sound) {
                // Add playable to exception
                info += ": playable=" + sound;
                // Include source in exception
                Class playableClass = sound.getClass();
                // Classes are compared exactly, so a subclass of any of these sounds gets a plain
                // RuntimeException.
                if (RawSound.class == playableClass) {
                    exception = new RawSoundException(info);
                } else if (TtsSound.class == playableClass) {
                    exception = new TtsException2(info);
                } else if (FileSound.class == playableClass) {
                    exception = new FileSoundException(info);
                } else if (AssetSound.class == playableClass) {
                    exception = new AssetSoundException(info);
                } else {
                    exception = new RuntimeException(info);
                }
            } else {
                exception = new RuntimeException(info);
            }
            AppConfig.recordException(exception);

            // Release active players if crash is receive
            boolean releaseAll = what == 100;
            // A what of 100 (MediaPlayer's server-died code), or a what of 1 together with an
            // extra of -19, releases every tracked player.
            if (what == 1 && extra == -19) {
                releaseAll = true;
            }
            if (releaseAll) {
                if (DebugFlags.enabled) Logger.debug(TAG, "Releasing all sounds");
                for (SoundPlayer activePlayer : activePlayers) {
                    // Release with false, because removing entries while iterating the HashSet
                    // would throw; the whole set is cleared after the loop instead.
                    activePlayer.releasePlayer(false);
                }
                activePlayers.clear();
            }
            AppConfig.Shared.logEvent(RadarApp.getAppContext(), "error_sound_player");
            // Notify events
            for (PlayerListener listener : listeners) {
                listener.onError((SoundPlayer) mp);
            }
            // Send error to listeners
            boolean handled = false;
            if (null != errorListener) {
                handled = errorListener.onError(mp, what, extra);
            }
            if (looping) {
                SoundPlayer.this.releasePlayer(true);
            }
            // Returning false makes MediaPlayer go on to call the completion handler, which
            // reports a stop as well.
            return handled;
        }
    };

    // endregion

    // ===========================================================================
    // region Constructors
    // ===========================================================================

    public SoundPlayer() {
        // The handlers are set through super because this class's own setters only store app
        // listeners.
        super();
        // Assign default handlers
        super.setOnCompletionListener(completionHandler);
        super.setOnErrorListener(errorHandler);
        // Add to active queue
        activePlayers.add(this);
        if (DebugFlags.enabled) {
            Logger.debug(TAG, String.format("new (%d)", activePlayers.size()));
        }
    }

    // endregion

    // ===========================================================================
    // region Public Methods
    // ===========================================================================

    public final void releasePlayer(boolean cancelPlaying) {
        // Calling this again only logs. Errors from the native release are ignored. With
        // cancelPlaying false the player stays in activePlayers, which the release-all pass relies
        // on because it clears the set itself.
        synchronized (this) {
            if (!released) {
                released = true;
                try {
                    super.release();
                } catch (Exception e) {
                    // noop
                }
                if (cancelPlaying) {
                    activePlayers.remove(this);
                }
                if (DebugFlags.enabled) {
                    Logger.debug(TAG, String.format("release (%d): %s",
                            activePlayers.size(), String.valueOf(sound)));
                }
            } else {
                Logger.debug(TAG, "Sound already released!");
            }
        }
    }

    // endregion

    public void startDirect() throws IllegalStateException {
        // Notify events
        for (PlayerListener listener : listeners) {
            // Listeners hear onStart before the native start, so AudioRouter can take focus and
            // set the route before audio plays. A failed start is not thrown; it goes to
            // errorHandler as error (-38, 0).
            listener.onStart(this);
        }
        try {
            super.start();
        } catch (Exception e) {
            errorHandler.onError(this, -38, 0);
        }
    }

    public void prepareDirect() throws IOException, IllegalStateException {
        // onPrepare comes first, so the stream type or attributes are set while the player is
        // still unprepared.
        for (PlayerListener listener : listeners) {
            listener.onPrepare(this);
        }
        super.prepare();
    }

    /**
     * Same as prepareDirect, but preparation completes asynchronously.
     */
    public void prepareAsyncDirect() throws IllegalStateException {
        for (PlayerListener listener : listeners) {
            listener.onPrepare(this);
        }
        super.prepareAsync();
    }

    // ===========================================================================
    // region Overrides
    // ===========================================================================

    @Override
    public void release() {
        // A plain release also drops the player from activePlayers and sets released, so the
        // tracking stays in step with the native state.
        releasePlayer(true);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // Stored only; completionHandler calls this listener after notifying PlayerListeners.
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // Stored only; errorHandler calls this listener and returns its result.
        errorListener = listener;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Without a sound, prepareDirect runs directly, so listeners are notified in either case.
        if (null != sound) {
            sound.prepare(this);
        } else {
            prepareDirect();
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Without a sound, prepareAsyncDirect runs directly, so listeners are notified in either
        // case.
        if (null != sound) {
            sound.prepareAsync(this);
        } else {
            prepareAsyncDirect();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        // Both paths end in startDirect unless a Sound subclass overrides start.
        if (null != sound) {
            sound.start(this);
        } else {
            startDirect();
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        // onStop fires only for a playing player, so stopping an idle or paused player does not
        // end an audio session.
        if (isPlaying()) {
            for (PlayerListener listener : listeners) {
                listener.onStop(this);
            }
        }
        super.stop();
        if (looping) {
            releasePlayer(true);
        }
    }

    // endregion

    // ===========================================================================
    // region Public Interfaces
    // ===========================================================================

    public static class PlayerListener {
        public void onPrepare(SoundPlayer player) {
        }

        public void onError(SoundPlayer player) {
        }

        public void onStart(SoundPlayer player) {
        }

        public void onStop(SoundPlayer player) {
        }
    }

    // endregion
}
