/*
 * Manages the audio session around the app's sound playback: it picks the output route and stream
 * type, requests and abandons audio focus, and brings up Bluetooth SCO when a hands-free headset
 * should be used. It hooks into every SoundPlayer through the static listener set. onPrepare sets
 * each player's stream type or attributes, onStart opens the session when the first player starts,
 * and onStop or onError end it when the last active player leaves. endAudioSession runs on the
 * main looper, restores the route and then releases focus either at once or after a delay. Actions
 * that need SCO wait in pendingScoTasks until scoReceiver sees a connected state.
 */
package app.sound;

import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.mediarouter.media.MediaRouter;

import app.radar.Settings2;
import app.radar.DebugFlags;
import app.core.util.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AudioRouter {

    public static final String TAG = "c";
    /**
     * Set only by getInstance; calling the public constructor directly does not assign it.
     */
    public static AudioRouter instance;
    public final Context appContext;
    public final AudioManager audioManager;
    public MediaRouter routeManager;
    /**
     * Route chosen for the session: the route selected when startAudio began, or the
     * device-speaker route if the communication branch switched to it. It is null outside a
     * session.
     */
    public MediaRouter.RouteInfo defaultRoute;
    /**
     * Route that was selected when startAudio began. endAudioTask reselects it when it differs
     * from defaultRoute, and a null value there means there is no session to end.
     */
    public MediaRouter.RouteInfo activeRoute;
    /**
     * When true, Bluetooth routing is off and startAudio switches to the device speaker. onPrepare
     * then gives players music content attributes instead of a stream type.
     */
    public boolean useCommunicationRoute = false;
    /**
     * Wait before focus is abandoned after a route restore when Bluetooth routing is off;
     * Bluetooth always waits 2000 ms instead.
     */
    public long restoreDelayMs = 1000;

    /**
     * Creates the router on the first call only; a context passed in later calls is ignored.
     */
    public static AudioRouter getInstance(@NonNull Context context) {
        if (null == instance) {
            instance = new AudioRouter(context);
        }
        return instance;
    }

    /**
     * Registering playerListener means every SoundPlayer prepared or started from now on reports
     * to this router. The SCO receiver keeps scoState in line with system broadcasts. finalize
     * undoes both registrations.
     */
    public AudioRouter(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.routeManager = MediaRouter.getInstance(context);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Register listeners
        SoundPlayer.listeners.add(playerListener);
        appContext.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
    }

    /**
     * Returns false on devices without a Bluetooth adapter or with Bluetooth off; otherwise it
     * asks whether the headset profile reports connected.
     */
    public static boolean isHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() &&
                adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    // ===========================================================================
    // region Public Methods
    // ===========================================================================

    public boolean shouldRouteToBluetooth() {
        // All four conditions must hold. For example, with the hands-free setting on and a headset
        // connected, it still returns false while the AudioManager reports music active, so
        // playback stays on the music stream.
        return Settings2.getInstance().useHandFree
                && isHeadsetConnected()
                && !useCommunicationRoute
                && !audioManager.isMusicActive();
    }

    // ===========================================================================
    // region Audio-Session
    // ===========================================================================

    public void startAudio(@Nullable Runnable onReady) {
        // If a session is already running, routing and focus are left alone and onReady only goes
        // through the SCO gate.
        synchronized (routeLock) {
            if (audioStarted) {
                runWhenScoReady(onReady);
                return;
            }
            // Both fields start at the currently selected route. They differ only if the branch
            // below selects the speaker, and that difference is what makes endAudioTask restore
            // the route later.
            defaultRoute = activeRoute = routeManager.getSelectedRoute();
            if (DebugFlags.enabled) Logger.debug(TAG, "Start audio: " + defaultRoute);

            // Bluetooth output goes over SCO, which needs communication mode; every other case
            // resets the mode to normal.
            boolean forceBT = shouldRouteToBluetooth();
            if (forceBT) {
                // Route through SCO, as in a phone call
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (useCommunicationRoute) {
                    // Switch to the first matching route, if any
                    MediaRouter.RouteInfo communicationRoute = null;
                    List<MediaRouter.RouteInfo> routes = routeManager.getRoutes();
                    for (MediaRouter.RouteInfo route : routes) {
                        // Takes the first route that is the device speaker, in the order the
                        // MediaRouter lists them.
                        if (route.isDeviceSpeaker()) {
                            communicationRoute = route;
                            break;
                        }
                    }
                    // If no speaker route exists, nothing changes and defaultRoute stays equal to
                    // activeRoute, so no restore or restore delay happens when the session ends.
                    if (null != communicationRoute) {
                        communicationRoute.select();
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setBluetoothScoOn(false);
                        defaultRoute = communicationRoute;
                    }
                }
            }

            // Get focus
            boolean carMode = ((UiModeManager) appContext.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
            int focusMode = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            // Example: a plain speaker session with no route switch, not in car mode and not on
            // Bluetooth keeps the ducking mode; switching to the speaker route alone is enough to
            // request transient focus.
            if (defaultRoute != activeRoute || (carMode && useCommunicationRoute) || shouldRouteToBluetooth()) {
                // Use transient focus
                focusMode = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
            }
            // The stream comes from getStreamType, so a Bluetooth session asks for focus on the
            // voice-call stream. No focus listener is passed, so focus changes are not reported
            // back.
            audioManager.requestAudioFocus(null, getStreamType(), focusMode);

            // Both flags are set before onReady runs. abandonFocusTask reads audioStarted to
            // decide whether a delayed release still applies.
            audioStarted = true;
            focusHeld = true;
            runWhenScoReady(onReady);
        }
    }

    /**
     * Removing playerListener first matters because player.stop() fires onStop, and removeActive
     * would then change activePlayers while this loop iterates over it and could end the session
     * mid-loop.
     */
    public void stopAll(boolean endSession) {
        synchronized (playersLock) {
            // Stop listening events
            SoundPlayer.listeners.remove(playerListener);
            // Stop all active sounds
            for (SoundPlayer player : activePlayers) {
                // Each player is stopped in its own try, so one failing player does not leave the
                // others playing.
                try {
                    if (player.isPlaying()) {
                        if (player instanceof SilencePlayer) {
                            // Pause silence player so it can be resumed later
                            player.pause();
                            player.seekTo(0);
                        } else {
                            player.stop();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            activePlayers.clear();

            // Clear sco queue
            synchronized (scoLock) {
                // Removes SCO actions that are already posted as well as those still queued, so
                // actions for the stopped sounds never run.
                scoHandler.removeCallbacksAndMessages(null);
                pendingScoTasks.clear();
            }
            // With endSession false, the route, focus and SCO link stay as they are, ready for the
            // next sound.
            if (endSession) {
                endAudioSession();
            }
            // Resume listening events
            SoundPlayer.listeners.add(playerListener);
        }
    }

    // ===========================================================================
    // region Player
    // ===========================================================================

    public static class SilencePlayer extends SoundPlayer {
    }

    /**
     * Keeps one silence player per resource: a different resId releases the old player first. The
     * player is created and prepared synchronously only when none exists. Any failure releases it,
     * which leaves silencePlayer null and skips the start step below.
     */
    public final void startSilence(int resId, @Nullable Runnable onLoopStart) {
        if (resId != silenceResId) {
            releaseSilence();
            silenceResId = resId;
        }
        if (null == silencePlayer) {
            try {
                if (DebugFlags.enabled) Logger.debug(TAG, "create silence");
                // Create player and load silence
                silencePlayer = new SilencePlayer();
                // With looping false, neither stop nor completion releases this player, so it can
                // be rewound and restarted.
                silencePlayer.looping = false;
                // The constructor adds every new player to SoundPlayer.activePlayers. Removing it
                // here keeps the error handler's release-all pass from releasing the silence
                // player.
                SoundPlayer.activePlayers.remove(silencePlayer);
                // A playback error discards the player, so the next startSilence rebuilds it from
                // silenceResId.
                silencePlayer.errorListener = new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                        releaseSilence();
                        return false;
                    }
                };
                silencePlayer.sound = new RawSound(appContext, resId);
                silencePlayer.sound.loadSource(silencePlayer);
                // Preparation goes through RawSound to prepareDirect, so playerListener.onPrepare
                // sets the stream type before the player is prepared.
                silencePlayer.prepare();
            } catch (Exception e) {
                releaseSilence();
                if (DebugFlags.enabled) e.printStackTrace();
            }
        }
        if (null != silencePlayer) {
            try {
                // Restart silence if it is playing, otherwise start it
                if (silencePlayer.isPlaying()) {
                    // While the player is playing, the rewind is asynchronous, so restarting and
                    // onLoopStart wait for the seek to complete. The listener unregisters itself
                    // so later seeks do not restart playback.
                    silencePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            mediaPlayer.setOnSeekCompleteListener(null);
                            try {
                                // start goes through startDirect, so playerListener.onStart adds
                                // the silence player to the active set and can open the audio
                                // session.
                                silencePlayer.start();
                                if (onLoopStart != null) onLoopStart.run();
                            } catch (Exception e) {
                                releaseSilence();
                                if (DebugFlags.enabled) e.printStackTrace();
                            }
                        }
                    });
                    silencePlayer.seekTo(0);
                    if (DebugFlags.enabled) Logger.debug(TAG, "restart silence");
                } else {
                    if (DebugFlags.enabled) Logger.debug(TAG, "start silence");
                    // A player that is not playing is rewound and started directly, and
                    // onLoopStart is posted 100 ms later on the main looper instead of waiting for
                    // the seek.
                    silencePlayer.seekTo(0);
                    silencePlayer.start();
                    silenceHandler.postDelayed(onLoopStart, 100);
                }
            } catch (Exception e) {
                releaseSilence();
                if (DebugFlags.enabled) e.printStackTrace();
            }
        }
    }

    /**
     * Errors from stop and from release are ignored so the field is always cleared.
     * releasePlayer(true) also removes the player from SoundPlayer.activePlayers, and resetting
     * silenceResId makes the next startSilence build a fresh player.
     */
    public final void releaseSilence() {
        silenceResId = 0;
        if (null != silencePlayer) {
            if (DebugFlags.enabled) Logger.debug(TAG, "release silence");
            try {
                silencePlayer.stop();
            } catch (Exception e) {
            }
            try {
                silencePlayer.releasePlayer(true);
            } catch (Exception e) {
            }
            silencePlayer = null;
        }
    }

    /**
     * Runs endAudioTask synchronously when called on the main thread; from any other thread it
     * only posts the task, so the session ends later.
     */
    public void endAudioSession() {
        Runnable r = endAudioTask;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Does nothing when activeRoute is null, so repeated end requests after the first are
     * harmless.
     */
    public Runnable endAudioTask = new Runnable() {
        @Override
        public void run() {
            synchronized (routeLock) {
                if (activeRoute == null) return;
                final boolean debug = DebugFlags.enabled;
                if (debug) Logger.debug(TAG, "End audio");

                // Example: in a communication session defaultRoute is the speaker and activeRoute
                // is the route found at start, so that original route is selected again here.
                boolean restoreRoute = activeRoute != defaultRoute;
                if (restoreRoute) {
                    activeRoute.select();
                    if (debug) Logger.debug(TAG, "Restore route: " + activeRoute);
                }
                defaultRoute = null;
                activeRoute = null;
                audioStarted = false;

                // shouldRouteToBluetooth is evaluated again at this point. A restore without
                // Bluetooth waits restoreDelayMs, 1000 ms by default, while Bluetooth waits 2000
                // ms; a session with neither releases at once.
                if (shouldRouteToBluetooth() || restoreRoute) {
                    // Abandon focus after a delay
                    long delay = shouldRouteToBluetooth() ? 2000 : restoreDelayMs;
                    mainHandler.postDelayed(abandonFocusTask, delay);
                } else {
                    // End session if not using bluetooth
                    abandonFocusTask.run();
                }
            }
        }
    };

    /**
     * Checks audioStarted when it runs, so a session restarted during the delay keeps its focus,
     * audio mode and SCO link.
     */
    public Runnable abandonFocusTask = new Runnable() {
        @Override
        public void run() {
            if (!audioStarted) {
                // Reset audio mode
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // Release focus
                if (DebugFlags.enabled)
                    Logger.debug(TAG, "abandonAudioFocus");
                audioManager.abandonAudioFocus(null);
                // Disconnect SCO
                audioManager.stopBluetoothSco();
                // Marks SCO as disconnected so runWhenScoReady queues new actions until a new
                // connected broadcast arrives.
                scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
                focusHeld = false;
            }
        }
    };

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object routeLock = new Object();
    /**
     * Written under routeLock by startAudio and endAudioTask, and read without the lock by
     * abandonFocusTask on the main looper.
     */
    public boolean audioStarted;

    /**
     * Undoes the listener and receiver registrations made in the constructor.
     */
    @Override
    public void finalize() throws Throwable {
        SoundPlayer.listeners.remove(playerListener);
        appContext.unregisterReceiver(scoReceiver);
        super.finalize();
    }

    /**
     * Bluetooth routing uses the voice-call stream that SCO carries, and every other case uses the
     * music stream. The same choice drives onPrepare, the focus request, VolumeAdjuster and
     * CallbackRunnable.
     */
    public int getStreamType() {
        return shouldRouteToBluetooth() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    // endregion

    // ===========================================================================
    // region SoundPlayer
    // ===========================================================================

    public final Object playersLock = new Object();
    /**
     * Players that reported onStart and have not yet stopped or failed. This is separate from
     * SoundPlayer's static set, which holds every constructed player until it is released.
     */
    public HashSet<SoundPlayer> activePlayers = new HashSet<>();
    /**
     * While false, players starting and stopping never open or end the audio session through
     * playerListener.
     */
    public boolean audioActive = false;
    public Handler silenceHandler = new Handler(Looper.getMainLooper());
    public SilencePlayer silencePlayer;
    public int silenceResId;
    /**
     * Receives events from every SoundPlayer through the static listener set, from whichever
     * thread the player is driven on.
     */
    public final SoundPlayer.PlayerListener playerListener = new SoundPlayer.PlayerListener() {
        // ===========================================================================
        // region Sound Player
        // ===========================================================================
        @Override
        public void onPrepare(SoundPlayer player) {
            // Bluetooth gets the voice-call stream, the communication route gets music content
            // attributes with no stream type, and every other case gets the music stream. This
            // runs before prepare, as MediaPlayer requires.
            int streamType = getStreamType();
            if (shouldRouteToBluetooth()) {
                player.setAudioStreamType(streamType);
            } else if (useCommunicationRoute) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                player.setAudioAttributes(attrs);
            } else {
                player.setAudioStreamType(streamType);
            }
        }

        @Override
        public void onStart(SoundPlayer player) {
            // playersLock is taken before routeLock here, as in stopAll; keeping that order is
            // what avoids a lock-order deadlock between the two.
            synchronized (playersLock) {
                // Only the change from an empty set to one player opens a session. For example, a
                // second sound starting while one already plays just joins the set.
                if (activePlayers.isEmpty() && audioActive) {
                    startAudio(null);
                }
                activePlayers.add(player);
            }
        }

        @Override
        public void onError(SoundPlayer player) {
            removeActive(player);
        }

        @Override
        public void onStop(SoundPlayer player) {
            removeActive(player);
        }

        // Only a player still in the set can end the session, so a repeated stop or error callback
        // for the same player ends it at most once.
        private void removeActive(SoundPlayer player) {
            synchronized (playersLock) {
                if (activePlayers.contains(player)) {
                    activePlayers.remove(player);
                    if (activePlayers.isEmpty() && audioActive) {
                        endAudioSession();
                    }
                }
            }
        }
        // endregion
    };

    // endregion

    // ===========================================================================
    // region Bluetooth SCO
    // ===========================================================================

    public final Object scoLock = new Object();
    // Last SCO audio state reported by the system
    public int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    /**
     * Actions waiting for SCO to connect. scoReceiver moves them onto scoHandler, and stopAll
     * discards them.
     */
    public final Queue<Runnable> pendingScoTasks = new LinkedList<>();
    public final Handler scoHandler = new Handler(Looper.getMainLooper());
    public boolean focusHeld;

    /**
     * Turns SCO on only when a headset is connected and SCO is off. Failures are logged only when
     * debug logging is on. Without a headset it only clears the SCO flag and leaves the link
     * itself to abandonFocusTask.
     */
    public final void updateBluetoothSco() {
        if (isHeadsetConnected()) {
            if (!audioManager.isBluetoothScoOn()) {
                try {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                } catch (Exception e) {
                    String message = e.toString();
                    if (Logger.DEBUG) {
                        Logger.log(Log.ERROR, TAG, message);
                    }
                }
            }
        } else if (audioManager.isBluetoothScoOn()) {
            // Stop voice session
            audioManager.setBluetoothScoOn(false);
        }
    }

    /**
     * Null actions are ignored. Without Bluetooth routing the action runs at once on the caller's
     * thread. With it, the action runs at once only if the last broadcast reported connected and
     * SCO is on. Otherwise it is queued and runs 2000 ms after the next connected broadcast.
     */
    public final void runWhenScoReady(@Nullable Runnable action) {
        if (null != action) {
            if (shouldRouteToBluetooth()) {
                synchronized (scoLock) {
                    if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED && audioManager.isBluetoothScoOn()) {
                        action.run();
                    } else {
                        pendingScoTasks.add(action);
                        // ensure sco is on
                        audioManager.stopBluetoothSco();
                        audioManager.setBluetoothScoOn(false);
                        scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
                        updateBluetoothSco();
                    }
                }
            } else action.run();
        }
    }

    /**
     * Records every reported SCO state, or -1 when the broadcast has no state extra.
     */
    public final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (scoLock) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                scoState = state;

                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    if (audioManager.isBluetoothScoOn()) {
                        // Run the pending tasks after a delay
                        for (; ; ) {
                            Runnable task = pendingScoTasks.poll();
                            if (task == null) break;
                            scoHandler.postDelayed(task, 2000);
                        }
                    } else {
                        // failed to turn on audio
                        audioManager.stopBluetoothSco();
                        // Marks the link disconnected, so later runWhenScoReady calls queue their
                        // actions and restart SCO again; tasks already queued stay in the queue.
                        scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
                    }
                }
            }
        }
    };

    // endregion
}
