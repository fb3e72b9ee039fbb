/*
 * Sound whose audio comes from text-to-speech: no source is loaded up front; TtsFileBuilder
 * supplies a cached or newly synthesized file, which becomes the player's data source before the
 * deferred prepare or start continues. prepare only marks the sound prepared, and start then runs
 * prepareDirect and startDirect once the file is ready; prepareAsync likewise waits for the file
 * before prepareAsyncDirect. runWhenReady pushes this sound's locale and engine into the shared
 * builder, recreates the engine when stopCode asks for it, and either starts a new TextToSpeech
 * with TtsInitListener or generates the file at once. Failures go to player.errorHandler with
 * MEDIA_ERROR_UNKNOWN.
 */
package app.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import app.radar.AppConfig;
import app.radar.DebugFlags;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class TtsSound extends Sound
{
    public final Context context;
    public final String engine;

    public final String text;
    public final Locale locale;
    /**
     * Set by prepare and consumed by the next start, which then performs the real prepare.
     */
    public boolean prepared = false;
    /**
     * Set once the file is the data source; later calls run their action immediately.
     */
    public boolean fileReady = false;

    public TtsSound(Context context, String text, Locale locale, String engine)
    {
        this.context = context;
        this.text = text;
        this.locale = locale;
        this.engine = engine;
    }

    @Override
    public void loadSource(final SoundPlayer player) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
    }

    @Override
    public void prepare(final SoundPlayer player) throws IOException, IllegalStateException
    {
        // The real prepare is deferred to start, because the data source may not exist until the
        // file is generated.
        prepared = true;
    }

    @Override
    public void prepareAsync(final SoundPlayer player) throws IllegalStateException
    {
        if (!fileReady) {
            runWhenReady(player, new Runnable() {
                @Override
                public void run() {
                    try {
                        player.prepareAsyncDirect();
                    } catch (IllegalStateException ex) {
                        if (DebugFlags.DEBUG) {
                            ex.printStackTrace();
                        }
                        // Running inside a callback, an IllegalStateException is reported through
                        // the error handler with extra 0 instead of being thrown.
                        player.errorHandler.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        } else {
            player.prepareAsyncDirect();
        }
    }

    @Override
    public void start(final SoundPlayer player) throws IllegalStateException
    {
        if (prepared) {
            // Cleared before scheduling, so a later start goes straight to startDirect.
            prepared = false;
            runWhenReady(player, new Runnable() {
                @Override
                public void run() {
                    try {
                        player.prepareDirect();
                        player.startDirect();
                    } catch (IOException ex) {
                        if (DebugFlags.DEBUG) {
                            ex.printStackTrace();
                        }
                        // An IOException from prepareDirect is reported with MEDIA_ERROR_IO as the
                        // extra code.
                        player.errorHandler.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
        } else {
            player.startDirect();
        }
    }

    public final void runWhenReady(final SoundPlayer player, final Runnable onReady) throws IllegalStateException
    {
        if (fileReady) {
            onReady.run();
            return;
        }

        if (TtsFileBuilder.instance == null) {
            TtsFileBuilder.instance = new TtsFileBuilder(context);
        }
        TtsFileBuilder builder = TtsFileBuilder.instance;

        // Si cambia el idioma se marca para actualizarlo
        Locale currentLocale = builder.preferredLocale;
        // The check handles null on either side: same reference or equal locales leave the flag
        // alone, e.g. en_GB then en_GB, while en_GB then es_ES marks a change.
        if (locale != currentLocale && (locale == null || !locale.equals(currentLocale))) {
            builder.preferredLocale = locale;
            builder.localeChanged = true;
        }
        // The engine is overwritten on every call, so the cache key uses the engine of the latest
        // sound.
        builder.engineName = engine;

        TtsFileBuilder.Callback callback = new TtsFileBuilder.Callback() {
            @Override
            public void onFileReady(File file) {
                try {
                    // If setDataSource throws, fileReady stays false and the error handler is
                    // called instead of onReady.
                    player.setDataSource(file.getAbsolutePath());
                    fileReady = true;
                    onReady.run();
                } catch (Exception ex) {
                    if (DebugFlags.DEBUG) {
                        ex.printStackTrace();
                    }
                    player.errorHandler.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        };

        Integer stopCode = builder.stopCode;
        // A nonzero stopCode destroys the engine so the block below creates a new one.
        if (stopCode != null && stopCode != 0) {
            builder.destroyTts();
        }

        // Init TTS
        if (builder.tts == null) {
            AppConfig.setCustomKey("TtsFileBuilder.engine", builder.engineName);

            final long startTimeMillis = System.currentTimeMillis();
            // The text and callback go to TtsInitListener, since the new engine cannot synthesize
            // before initialization completes.
            builder.tts = new TextToSpeech(builder.appContext, new TtsInitListener(builder, startTimeMillis, text, callback), builder.engineName);
        } else {
            if (builder.localeChanged) {
                // The locale is applied before generateFile so the cache key and synthesis use the
                // new language.
                builder.updateLocale();
            }

            builder.generateFile(text, callback);
        }
    }

    @Override
    public String toString()
    {
        return "TtsSound: " + text;
    }

}
