/*
 * A text field with a microphone button that fills the field from speech recognition. Attaching to
 * a window creates a SpeechRecognizer and its recognition intent, or hides the button when
 * recognition is not available; detaching stops listening and destroys the recognizer. startMic
 * and stopMic switch between idle and listening, guarded by the listening flag. They claim and
 * release audio focus and update the button through status codes 0 to 2, while the listener's
 * callbacks write the best match into the field and stop listening when speech ends or an error
 * occurs.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.bridemex.radars_uk_free.R;

import app.skin.SkinTinter;
import app.alert2.MicClickListener;

import java.util.ArrayList;

public class MicEditText extends FrameLayout {

    public boolean listening;
    public SpeechRecognizer speechRecognizer;
    public Intent recognitionIntent;

    public AppCompatEditText editText;
    public AppCompatImageButton micButton;

    public MicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public AppCompatEditText getEditText() {
        return editText;
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mic_edit_text, this);

        editText = findViewById(R.id.editText);

        micButton = findViewById(R.id.micButton);
        // Click handling for the button is delegated to MicClickListener, which receives this
        // view.
        micButton.setOnClickListener(new MicClickListener(this));
    }

    private RecognitionListener getRecognitionListener() {
        return new RecognitionListener() {
            public void onReadyForSpeech(Bundle params) {
                // Status 2 is set once the recognizer is ready, turning the button from its
                // disabled starting state to the enabled red recording tint.
                updateRecordStatus(MicEditText.this, 2);
            }

            public void onBeginningOfSpeech() {
            }

            public void onRmsChanged(float rmsdB) {
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
                // Stopping here, as in onError, resets the listening flag and the button so that
                // the next startMic is accepted.
                stopMic(MicEditText.this);
            }

            public void onError(int error) {
                stopMic(MicEditText.this);
            }

            public void onResults(Bundle results) {
                ArrayList<String> mMatches = results.getStringArrayList("results_recognition");
                // A null or empty match list leaves the current text as it is.
                if (mMatches != null && mMatches.size() > 0)
                    editText.setText(mMatches.get(0));
            }

            public void onPartialResults(Bundle results) {
                // The first entry is the best match. Each partial result replaces the whole text,
                // and onResults sets the final result.
                ArrayList<String> mMatches = results.getStringArrayList("results_recognition");
                if (mMatches != null && mMatches.size() > 0)
                    editText.setText(mMatches.get(0));

            }

            public void onEvent(int eventType, Bundle params) {
            }
        };
    }


    private void getAudioFocus() {
        AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        // Transient exclusive focus asks other audio to stay silent while the recognizer listens;
        // stopMic abandons the focus again.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

    }


    public String getText() {
        Editable text = editText.getText();
        // Returns null rather than an empty string when the field has no Editable.
        return text != null ? text.toString() : null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Layout previews skip the recognizer setup, and the matching check on detach keeps the
        // two methods in step.
        if (isInEditMode())
            return;

        if (SpeechRecognizer.isRecognitionAvailable(getContext())) {
            // A new recognizer is created on each attach, with one listener for its lifetime; the
            // intent built below sets the two silence extras and the minimum-length extra to 10000
            // ms each.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            speechRecognizer.setRecognitionListener((RecognitionListener) getRecognitionListener());
            // Partial results are on so the text updates while speaking.
            recognitionIntent = (new Intent("android.speech.action.RECOGNIZE_SPEECH"))
                    .putExtra("android.speech.extra.PARTIAL_RESULTS", true)
                    .putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 10000)
                    .putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 10000)
                    .putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 10000);

        } else
            this.micButton.setVisibility(GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isInEditMode())
            return;

        // Listening is stopped here. A later attach creates a new recognizer.
        if (speechRecognizer != null) {
            // stopMic runs before destroy, so the recognizer still exists when stopListening is
            // called and audio focus is given back.
            stopMic(this);
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    public static void updateRecordStatus(MicEditText view, int status) {
        view.setRecordStatusStatus(status);
    }

    // Status 0: idle, 1: starting, 2: listening
    private void setRecordStatusStatus(int status) {

        final int NORMAL_COLOR = getContext().getResources().getColor(R.color.button_blue);
        final int RECORDING_COLOR = getContext().getResources().getColor(R.color.button_red);

        switch(status) {
            case 0:
                this.micButton.setEnabled(true);
                SkinTinter.tintView(micButton, NORMAL_COLOR, 0);
                break;

            case 1:
                // Status 1 disables the button while the recognizer starts up, until
                // onReadyForSpeech moves it to status 2.
                this.micButton.setEnabled(false);
                SkinTinter.tintView(micButton, NORMAL_COLOR, 0);
                break;

            case 2:
                this.micButton.setEnabled(true);
                SkinTinter.tintView(micButton, RECORDING_COLOR, 0);
        }
    }


    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int resId) {
        editText.setText(resId);
    }


    public static void stopMic(MicEditText view) {
        // Calls made while not listening do nothing, so stopping from several callbacks and again
        // from detach has no further effect.
        if (view.listening)
        {
            view.speechRecognizer.stopListening();
            view.setRecordStatusStatus(0);
            view.listening = false;

            AudioManager am = (AudioManager)view.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }


    public static void startMic(MicEditText view) {
        // The listening flag is set before startListening, so a repeated call is ignored until
        // stopMic clears the flag.
        if (!view.listening)
        {
            view.getAudioFocus();

            view.setRecordStatusStatus(1);
            view.listening = true;
            view.speechRecognizer.startListening(view.recognitionIntent);
        }
    }
}
