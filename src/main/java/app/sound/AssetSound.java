/*
 * Sound that has no source to load, so any player set up with it fails in loadSource with a
 * NullPointerException. Its fixed toString text is what SoundPlayer's error handler adds to error
 * reports as the playable.
 */
package app.sound;

import java.io.IOException;

public class AssetSound extends Sound {

    @Override
    public void loadSource(SoundPlayer player) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // No source to load: always fails
        throw null;
    }

    // ===========================================================================
    // region Overrides
    // ===========================================================================

    @Override
    public String toString() {
        return "AssetSound: null";
    }

    // endregion
}
