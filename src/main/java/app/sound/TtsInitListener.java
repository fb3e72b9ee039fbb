/*
 * Init callback for a TtsFileBuilder's text-to-speech engine. It always stores the status on the
 * owner. On success with an engine present, it sets the locale, normal rate and pitch, and the
 * progress listener, then generates the file for the stored utterance and callback. Otherwise it
 * records a TtsException, enables internal locutions and destroys the engine.
 */
package app.sound;

import android.speech.tts.TextToSpeech;

import com.bridemex.radarbot.RadarApp;

import app.radar.AppConfig;
import app.core.util.Logger;

public class TtsInitListener implements TextToSpeech.OnInitListener {

    public final TtsFileBuilder owner;
    public final long startTimeMillis;
    public final String utterance;
    public final TtsFileBuilder.Callback callback;

    public TtsInitListener(final TtsFileBuilder owner,
                           final long startTimeMillis,
                           final String utterance,
                           final TtsFileBuilder.Callback callback){
        this.owner = owner;
        this.startTimeMillis = startTimeMillis;
        this.utterance = utterance;
        this.callback = callback;
    }

    @Override
    public void onInit(int status) {
        owner.stopCode = status;
        // A null engine is handled like a failed status, even when the status reports success.
        if(owner.tts != null && status == TextToSpeech.SUCCESS){
            // Complete initialization
            Logger.debug("TtsFileBuilder", "TTS initialized in " + (System.currentTimeMillis() - startTimeMillis) + " ms");
            owner.updateLocale();
            owner.tts.setSpeechRate(1.0f);
            owner.tts.setPitch(1.0f);
            // The listener is attached before generateFile, so progress events for this utterance
            // reach the owner.
            owner.tts.setOnUtteranceProgressListener(owner.utteranceListener);
            owner.generateFile(utterance, callback);
        } else {
            AppConfig.recordException(new TtsException("Error initializing TTS: " + status));
            RadarApp.enableInternalLocutions();
            // Finish engine
            owner.destroyTts();
        }
    }
}
