package app.radar;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Text-to-speech helpers: the engine used for the availability check, the locale an engine speaks
 * and whether it can speak a given locale.
 */
public class TtsSupport {
    /** Engine of the running availability check; null when none runs. */
    public static TextToSpeech engine;
    /** Held while an availability check runs. */
    public static final Semaphore availabilityLock = new Semaphore(1);

    public interface TtsResultCallback {
        void onResult(Object result);
    }

    /** Result of checkLanguage: the isLanguageAvailable status and the locale it was found for. */
    public static class LanguageResult {
        public int status;
        public Locale locale;

        @Override
        public String toString() {
            return "LanguageResult{status=" + status + ", locale=" + locale + "}";
        }
    }

    /** Whether the voice for a locale can be used: error 0 = yes, -1 = no engine, -2 = no language. */
    public static class TtsAvailability {
        public final Locale locale;
        public final int error;

        public TtsAvailability(Locale locale, int error) {
            this.locale = locale;
            this.error = error;
        }
    }

    public static class LanguageCheck {
        public TtsAvailability availability;
    }

    public static TtsAvailability makeAvailability(Context context, Locale locale, int error) {
        return new TtsAvailability(locale, error);
    }

    /** The locale the engine speaks now, or null when it has none or fails. */
    public static Locale getLocale(TextToSpeech tts) {
        if (tts == null) return null;
        try {
            Voice voice = tts.getVoice();
            if (voice != null) return voice.getLocale();
            return tts.getLanguage();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks the engine for the locale, then for its language alone when the full locale is not
     * available.
     */
    public static LanguageResult checkLanguage(TextToSpeech tts, Locale locale) {
        LanguageResult result = new LanguageResult();
        result.locale = locale;
        result.status = tts.isLanguageAvailable(locale);
        if (result.status < 0 && locale.getCountry().length() > 0) {
            Locale language = new Locale(locale.getLanguage());
            int status = tts.isLanguageAvailable(language);
            if (status >= 0) {
                result.locale = language;
                result.status = status;
            }
        }
        return result;
    }
}
