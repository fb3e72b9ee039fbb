/*
 * Runs once the text-to-speech engine in TtsSupport.engine finishes initializing and decides
 * whether the locale can be spoken. It checks the engine and language support, then sets the
 * language and inspects the voice, narrowing an error code to 0 on success, -1 for engine failures
 * or -2 for language problems. Whatever the outcome, the finally block shuts the engine down and
 * clears TtsSupport.engine, records any non-zero code, builds an availability through
 * makeAvailability, hands it to the callback if one exists, and releases availabilityLock when
 * this listener holds it.
 */
package app.radar;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import app.text.util.Helpers;

import java.util.Locale;
import app.core.util.AppHelpers;

public class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Locale locale;
    public final String tag;
    public final Context context;
    public final TtsSupport.TtsResultCallback callback;
    /**
     * True for the four-argument constructor; the no-argument constructor replaces it with the
     * tryAcquire result, and onInit releases availabilityLock only when it is true.
     */
    private boolean holdsLock = true;

    public TtsInitListener(Locale locale, String tag, Context context, TtsSupport.TtsResultCallback callback) {
        this.locale = locale;
        this.tag = tag;
        this.context = context;
        this.callback = callback;
    }

    /**
     * The check the settings screen starts when it makes an engine to read the default engine's
     * name: the voice's locale, no callback. If it gets availabilityLock, it holds it until onInit
     * releases it.
     */
    public TtsInitListener() {
        this(AppUtils.getTtsLocale(), "settings", null, null);
        this.holdsLock = TtsSupport.availabilityLock.tryAcquire();
    }

    @Override
    public void onInit(int status) {
        // 0 = available, -1 = engine not usable, -2 = language not usable
        int error = -2;
        try {
            TtsSupport.LanguageResult result;
            try {
                TextToSpeech tts = TtsSupport.engine;
                // Status 0 is TextToSpeech.SUCCESS; a missing engine, a failed init or an empty
                // engine list count as engine failures.
                if (tts == null || status != 0 || tts.getEngines().isEmpty()) {
                    error = -1;
                    return;
                }

                AppHelpers.debug("TTS", "Check language support: " + this.locale + " (" + this.tag + ")");
                result = TtsSupport.checkLanguage(TtsSupport.engine, this.locale);
                AppHelpers.debug("TTS", "Language checked: " + result);
                // A negative status returns with -2 still set.
                if (result.status < 0) {
                    AppHelpers.debug("TTS", "Language not supported: " + result);
                    return;
                }
            } catch (Exception ex) {
                // Because Exception is caught first, the Throwable clause sees only other
                // throwables such as Errors; they are rethrown with -1, and the finally block
                // still reports -1 to the callback before they propagate.
                error = -1;
                return;
            } catch (Throwable ex) {
                error = -1;
                throw ex;
            }

            try {
                Voice voice;
                boolean result1 = false;
                try {
                    // A negative result, such as LANG_MISSING_DATA or LANG_NOT_SUPPORTED, returns
                    // with -2.
                    int res = TtsSupport.engine.setLanguage(result.locale);
                    if (res < 0) {
                        AppHelpers.debug("TTS", "Language not supported? " + result.locale + ", " + res);
                        return;
                    }

                    voice = TtsSupport.engine.getVoice();
                    if (voice != null) {
                        // "notInstalled" is the TextToSpeech.Engine feature key marking a voice
                        // whose data is not installed.
                        result1 = voice.getFeatures().contains("notInstalled");
                    }
                } catch (Error err) {
                    // An Error here still propagates, and marks the engine unusable.
                    error = -1;
                    throw err;
                }

                if (voice == null) {
                    AppHelpers.debug("TTS", "getVoice() = null");
                    return;
                }

                if (result1) {
                    AppHelpers.debug("TTS", "Language not installed: " + result.locale);
                    return;
                }

                error = 0;
            } catch (Exception ex) {
                try {
                    AppHelpers.debug("TTS", "Exception checking availability: " + result);
                    AppConfig.recordException(ex);
                } catch (Exception ignored) {
                }
            }
        } finally {
            // The engine serves only this check: it is shut down and cleared on every path, with
            // shutdown failures ignored.
            TextToSpeech tts = TtsSupport.engine;
            if (tts != null) {
                try {
                    tts.shutdown();
                } catch (Exception ignored) {
                }

                TtsSupport.engine = null;
            }

            if (error != 0) {
                AppConfig.recordException(new RuntimeException(Helpers.newBuilderOf("TTS availability error: locale=").append(this.locale).append(", error=").append(error).toString()));
            }

            // Example: init status 0, a checkLanguage status of 0, setLanguage returning 0 and an
            // installed voice give error 0, so nothing is recorded and the callback gets the
            // availability built for 0.
            TtsSupport.TtsAvailability availability = TtsSupport.makeAvailability(this.context, this.locale, error);
            if (this.callback != null) {
                this.callback.onResult(availability);
            }

            if (this.holdsLock) {
                TtsSupport.availabilityLock.release();
            }
        }
    }
}
