/*
 * Turns a text into a cached speech audio file and hands the file to a callback, announcing
 * success or error through a local broadcast whose extra is the text. TtsSound creates the shared
 * instance and its TextToSpeech engine, calls updateLocale when localeChanged is set, and then
 * calls generateFile. generateFile either reuses a cache file named from engine, locale and text,
 * or starts synthesizeToFile and records an Entry under the file name, which utteranceListener
 * later resolves. The one-permit ttsLock keeps generation and destroyTts from overlapping, and
 * errors set localeChanged and destroy the engine so the next request builds a new one.
 */
package app.sound;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.RadarApp;

import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.DebugFlags;
import app.radar.TtsSupport;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class TtsFileBuilder
{
    /**
     * Shared instance, created on first use by TtsSound.runWhenReady.
     */
    public static TtsFileBuilder instance;

    public final Context appContext;
    public TextToSpeech tts;

    /**
     * Keys are cache file names, also passed as utterance ids, so listener callbacks map back to
     * their entry; a present key means that file is still being generated.
     */
    public ConcurrentHashMap<String, Entry> pendingFiles = new ConcurrentHashMap<>();
    /**
     * One permit guards the engine; generateFile only tries to take it, and destroyTts waits for
     * it.
     */
    public final Semaphore ttsLock = new Semaphore(1);
    public Integer stopCode = null; // Un valor distinto de null y de 0 obliga a recrear el TTS

    public String engineName;
    public Locale preferredLocale;
    /**
     * Set when the preferred locale changes or after a language or synthesis failure; TtsSound
     * calls updateLocale while it is set.
     */
    public boolean localeChanged;

    public TtsFileBuilder(Context context)
    {
        appContext = context.getApplicationContext();
    }

    public synchronized void destroyTts()
    {
        try {
            // If the permit is not free within one second, one is released and taken back so
            // shutdown goes ahead without waiting for the current holder.
            if (!ttsLock.tryAcquire(1, TimeUnit.SECONDS)) {
                if (DebugFlags.DEBUG) Logger.debug("TtsFileBuilder", "[destroyTts] acquire failed: force destroy");
                ttsLock.release();
                ttsLock.tryAcquire();
            }
            if (tts != null) {
                try {
                    if (DebugFlags.DEBUG) Logger.debug("TtsFileBuilder", "destroyTts");
                    tts.shutdown();
                } catch (Exception ignored) {
                }

                tts = null;
                // A shut down engine reports no more results, so nothing it had started stays pending
                pendingFiles.clear();
            }
        } catch (InterruptedException ignored) {
            // Interrupted while waiting means no permit was taken, so it returns without releasing
            // and leaves tts and stopCode untouched.
            return;
        }
        // Clearing stopCode stops runWhenReady from destroying the next engine again.
        stopCode = null;
        ttsLock.release();
    }

    public final File cacheFileFor(final String text)
    {
        File cacheDir = new File(appContext.getCacheDir(), "ttsfiles");
        // The key joins engine, locale and text, e.g. engine "e", locale en_GB and text "Radar"
        // give "e|en_GB|Radar", so a change in any part yields another file; a null engineName
        // falls back to the engine's default, which needs tts non-null.
        String key = (engineName != null ? engineName : tts.getDefaultEngine()) + "|" + TtsSupport.getLocale(tts) + "|" + text;
        // Base64 with NO_WRAP gives a single-line file name for arbitrary text.
        String fileName = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
        return new File(cacheDir, fileName);
    }

    public final void generateFile(final String text, final Callback callback)
    {
        if (!ttsLock.tryAcquire()) { // EN VEZ DE BLOQUEAR Y ESPERAR, SIMPLEMENTE NO GENERA LA FRASE
            return;
        }

        // Both a live engine and a resolved language are required; otherwise the else branch
        // records which one is missing.
        if (tts != null && TtsSupport.getLocale(tts) != null) {
            try {
                File file = cacheFileFor(text);
                final String key = file.getName();
                // A repeat request while generation is pending is dropped: its callback is not
                // called and only the first entry's callback gets the file.
                if (pendingFiles.containsKey(key)) {
                    Logger.debug("TtsFileBuilder", "File is already being generated for '" + text + "'");
                } else {
                    // A cache hit is served synchronously, so the callback runs on the caller's
                    // thread before the lock is released.
                    if (file.exists()) {
                        if (DebugFlags.DEBUG) {
                            Logger.debug("TtsFileBuilder", "Using existing file '" + file.getName() + "'");
                        }
                        callback.onFileReady(file);
                        sendBroadcast(MESSAGE_SUCCESS, text);
                    } else {
                        file.getParentFile().mkdirs();

                        if (DebugFlags.DEBUG)
                            Logger.debug("TtsFileBuilder", "Generating TTS file for text '" + text + "'...");

                        Entry entry = new Entry(text, System.currentTimeMillis(), file, callback);
                        // The entry is stored before synthesis starts so an early onDone already
                        // finds it.
                        pendingFiles.put(key, entry);

                        // SUCCESS only means the request was queued; the file is written later and
                        // reported to utteranceListener under key as the utterance id.
                        if (tts.synthesizeToFile(text, null, file, key) != TextToSpeech.SUCCESS) {
                            // onError destroys the engine, which takes the lock itself
                            ttsLock.release();
                            utteranceListener.onError(key);
                            // Re-acquiring restores the permit that the finally block releases.
                            ttsLock.acquireUninterruptibly();
                            sendBroadcast(MESSAGE_ERROR, text);

                            String message = String.format("synthesizeToFile error: t=%s, l=%s", text, TtsSupport.getLocale(tts));
                            AppConfig.recordException(new RuntimeException(message));
                        }
                    }
                }
            } finally {
                ttsLock.release();
            }
        } else {
            if (tts == null) {
                AppConfig.Events.track(RadarApp.getAppContext(), "err_tts_null");
                AppConfig.recordException(new TtsException("err_tts_null"));
            } else if (TtsSupport.getLocale(tts) == null) {
                AppConfig.Events.track(RadarApp.getAppContext(), "err_tts_lang_null");
                AppConfig.recordException(new TtsException("err_tts_lang_null"));
            }

            // RadarApp.enableInternalLocutions is called on every failure path, here and in
            // onError.
            RadarApp.enableInternalLocutions();

            // The permit is released before destroyTts, which takes it itself and would otherwise
            // wait a second and then force it.
            ttsLock.release();

            destroyTts();

            sendBroadcast(MESSAGE_ERROR, text);
        }
    }

    public final UtteranceProgressListener utteranceListener = new UtteranceProgressListener()
    {
        @Override
        public void onStart(String id)
        {
        }

        @Override
        public void onError(String id)
        {
            RadarApp.enableInternalLocutions();

            // The id is removed even without a matching entry, and the file of a failed entry is
            // deleted so a partial file is not reused as a cache hit.
            Entry entry = pendingFiles.get(id);
            if (entry != null) {
                AppConfig.recordException(new RuntimeException("Error generating TTS file: \"" + entry.text + "\""));
                entry.file.delete();
                sendBroadcast(MESSAGE_ERROR, entry.text);
            }
            pendingFiles.remove(id);

            // Fuerza a recrear el TTS y a reajustar el idioma
            localeChanged = true;
            destroyTts();
        }

        @Override
        public void onDone(String id)
        {
            // Ids with no entry, e.g. after destroyTts cleared the map, are ignored and broadcast
            // nothing.
            Entry entry = pendingFiles.get(id);
            if (entry != null) {
                long timeElapsed = System.currentTimeMillis() - entry.startTimeMillis;
                if (DebugFlags.DEBUG) {
                    Logger.debug("TtsFileBuilder", "File generated in " + timeElapsed + entry.text);
                }

                // The callback runs before the key is removed, so a request for the same text
                // during the callback is treated as pending.
                entry.callback.onFileReady(entry.file);
                pendingFiles.remove(id);

                sendBroadcast(MESSAGE_SUCCESS, entry.text);
            }
        }
    };

    public final void updateLocale()
    {
        // localeChanged is cleared first and set again only on failure, so a failed language is
        // retried on the next request.
        boolean isLocaleSupported = false;
        localeChanged = false;
        if (preferredLocale != null) {
            TtsSupport.LanguageResult result = TtsSupport.checkLanguage(tts, preferredLocale);
            // Negative TextToSpeech language statuses mean missing data or unsupported, so only a
            // non-negative check result is applied.
            if (result.status >= 0) {
                int status;

                // NOTA: setLanguage puede lanzar una excepción
                try {
                    status = tts.setLanguage(result.locale);

                    // When the full locale is rejected, only its language is tried, e.g. en_GB
                    // falls back to "en".
                    if (status < 0) {
                        // Reintenta usando solo idioma
                        status = tts.setLanguage(new Locale(result.locale.getLanguage()));
                    }
                } catch (Exception e) {
                    status = TextToSpeech.LANG_NOT_SUPPORTED;
                }

                isLocaleSupported = (status >= 0);
            }

            // These values are recorded as custom keys so later exception reports show the locales
            // involved.
            AppConfig.setCustomKey("userLocale", String.valueOf(Locale.getDefault()));
            AppConfig.setCustomKey("preferredLocale", String.valueOf(preferredLocale));
            AppConfig.setCustomKey("TtsUtil.LanguageSupport", String.valueOf(result));

            if (DebugFlags.DEBUG) {
                Logger.debug("TtsFileBuilder", "useLocale=" + Locale.getDefault());
                Logger.debug("TtsFileBuilder", "preferredLocale=" + preferredLocale);
                Logger.debug("TtsFileBuilder", "TtsUtil.LanguageSupport=" + result);
            }

            if (!isLocaleSupported) {
                // Si falló el idioma se solicitará actualizarlo
                Logger.debug("TtsFileBuilder", "TTS locale not supported: " + result.locale);
                localeChanged = true;
            }
        }

        // The engine's current locale is recorded even when no preferred locale is set.
        Locale currentLocale = TtsSupport.getLocale(tts);
        AppConfig.setCustomKey("tts.getLocale", String.valueOf(currentLocale));
        if (DebugFlags.DEBUG) {
            Logger.debug("TtsFileBuilder", "tts.getLocale=" + currentLocale);
        }
    }

    /**
     * Receivers get the action plus the text as an extra, letting them match the result to the
     * phrase they asked for.
     */
    public final void sendBroadcast(String action, String text)
    {
        Intent intent = new Intent(action)
                .putExtra(MESSAGE_EXTRA_TEXT, text);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public interface Callback
    {
        void onFileReady(File file);
    }

    /**
     * Pending generation: the text, its start time, the target file and the callback to notify
     * when it is done.
     */
    public static class Entry
    {
        public String text;
        public long startTimeMillis;
        public File file;
        public Callback callback;

        public Entry(String text, long startTimeMillis, File file, Callback callback)
        {
            this.text = text;
            this.startTimeMillis = startTimeMillis;
            this.file = file;
            this.callback = callback;
        }
    }

    /**
     * Broadcast actions and the extra key used by sendBroadcast.
     */
    public static final String MESSAGE_SUCCESS = "TtsFileBuilder.messageSuccess";
    public static final String MESSAGE_ERROR = "TtsFileBuilder.messageError";
    public static final String MESSAGE_EXTRA_TEXT = "TtsFileBuilder.messageExtraText";
}
