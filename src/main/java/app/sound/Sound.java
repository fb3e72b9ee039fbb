package app.sound;

import java.io.IOException;

/**
 * Abstraction for a sound providing functionality to prepare,
 * start and control its parent {@link SoundPlayer}
 */
public abstract class Sound {

    /**
     * Must set the player's data source before the player is prepared.
     */
    public abstract void loadSource(SoundPlayer player)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Overrides must end in the player's Direct methods. SoundPlayer.prepare, prepareAsync and
     * start call into these, so calling them here would recurse.
     */
    public void prepare(SoundPlayer player) throws IOException, IllegalStateException {
        player.prepareDirect();
    }

    public void prepareAsync(SoundPlayer player) throws IllegalStateException {
        player.prepareAsyncDirect();
    }

    public void start(SoundPlayer player) throws IllegalStateException {
        player.startDirect();
    }
}
