package app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until RadarApp compiles
public class Settings2Test {

    @Test
    public void changedSettingIsKeptAcrossReload() {
        Settings2 settings = Settings2.getInstance();
        assertTrue(settings.showMap);
        settings.showMap = false;
        settings.voiceId = 2;
        settings.radarEnabled[11] = false;
        settings.save();

        Settings2 reloaded = new Settings2();
        assertFalse(reloaded.showMap);
        assertEquals(2, reloaded.voiceId);
        assertFalse(reloaded.radarEnabled[11]);
        assertTrue(reloaded.radarEnabled[1]);
    }

    @Test
    public void giftIsLockedUntilGranted() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.requestGift(context, "gift_night_themes");
        assertFalse(PrefsHelper.instance.hasGift(context, "gift_night_themes"));
        assertFalse(PrefsHelper.featureGate.isUnlocked(context, "gift_night_themes"));

        assertTrue(PrefsHelper.grantGift(context, "gift_night_themes"));
        assertTrue(PrefsHelper.instance.hasGift(context, "gift_night_themes"));
        assertTrue(PrefsHelper.featureGate.isUnlocked(context, "gift_night_themes"));
    }
}
