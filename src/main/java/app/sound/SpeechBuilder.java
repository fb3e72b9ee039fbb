/*
 * Accumulates spoken text together with a matching list of raw-resource sounds. Each addResource
 * appends the string resource's text and queues a sound looked up by that resource's entry name.
 * queueSound prefers a resource for the selected voice, falls back to the plain name, and skips
 * names with no resource. equals and toString compare and show only the text.
 */
package app.sound;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;
import app.radar.Settings2;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechBuilder {

    public final Context context;
    public StringBuilder text = new StringBuilder();
    public ArrayList<Sound> sounds;

    public SpeechBuilder(@NonNull Context context, @NonNull Locale locale) {
        this.context = context.getApplicationContext();
        this.sounds = new ArrayList<>();
    }

    // ===========================================================================
    // region Public Methods
    // ===========================================================================

    public String getText() {
        return text.toString();
    }

    public SpeechBuilder addPeriod() {
        text.append('.');
        return this;
    }

    public SpeechBuilder addResource(int resId) {
        String raw = context.getString(resId);
        // A space goes only between parts, and addPeriod adds none. For example, adding "A", then
        // a period, then "B" gives "A. B".
        if (text.length() != 0) text.append(' ');
        text.append(raw);
        // Add sound resource
        String resName = context.getResources().getResourceEntryName(resId);
        queueSound(resName);
        return this;
    }

    // endregion

    public final void queueSound(String soundName) {
        Settings2 settings = Settings2.getInstance();
        int voiceVariant = settings.voiceId;
        int resId = 0;
        // A voice id of 0 skips the voice-specific lookup and uses the base resource name.
        if (voiceVariant != 0) {
            String rbResName = AppConfig.Shared.buildResourceName(context.getString(R.string.voice_rb_format), soundName, voiceVariant);
            resId = context.getResources().getIdentifier(rbResName, "raw", context.getPackageName());
        }
        // getIdentifier returns 0 when no resource matches, so a missing voice-specific file falls
        // back to the base name.
        if (resId == 0) {
            // resource names cannot start with a digit
            if (Character.isDigit(soundName.charAt(0))) {
                // Example: the name "10" is looked up as "_10". An empty name throws here instead.
                soundName = "_" + soundName;
            }
            resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        }
        // Names with no raw resource are skipped silently, so sounds can end up with fewer entries
        // than the parts of the text.
        if (resId != 0) {
            sounds.add(new RawSound(context, resId));
        }
    }

    @NonNull
    @Override
    public String toString() {
        return getText();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return (o instanceof SpeechBuilder) && ((SpeechBuilder) o).getText().equals(getText());
    }

}
