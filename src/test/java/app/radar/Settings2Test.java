/*
 * Checks that a Settings2 change survives being saved and reloaded into a new instance, and that a
 * PrefsHelper gift is locked until grantGift succeeds.
 */
package app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    @Test
    public void changedSettingIsKeptAcrossReload() {
        // Its own copy: the shared instance outlives this test
        Settings2 settings = new Settings2();
        assertTrue(settings.showMap);
        settings.showMap = false;
        settings.voiceId = 1;
        // Only index 11 is switched off. Index 1 keeps its default true after the reload.
        settings.radarEnabled[11] = false;
        settings.save();

        // A new instance reads its values from storage, so these checks read back what save()
        // wrote.
        Settings2 reloaded = new Settings2();
        assertFalse(reloaded.showMap);
        assertEquals(1, reloaded.voiceId);
        assertFalse(reloaded.radarEnabled[11]);
        assertTrue(reloaded.radarEnabled[1]);
    }

    @Test
    public void giftIsLockedUntilGranted() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.requestGift(context, "gift_night_themes");
        // Requesting a gift doesn't grant it: both hasGift and featureGate stay false until
        // grantGift returns true.
        assertFalse(PrefsHelper.instance.hasGift(context, "gift_night_themes"));
        assertFalse(PrefsHelper.featureGate.isUnlocked(context, "gift_night_themes"));

        assertTrue(PrefsHelper.grantGift(context, "gift_night_themes"));
        assertTrue(PrefsHelper.instance.hasGift(context, "gift_night_themes"));
        assertTrue(PrefsHelper.featureGate.isUnlocked(context, "gift_night_themes"));
    }
}
