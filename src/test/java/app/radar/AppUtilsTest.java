/*
 * Exercises AppUtils' static helpers under Robolectric: country lookup by code and name, country
 * detection from coordinates, sharing a camera picture through a chooser, night colour indexes,
 * alert colour parsing, and formatting an alert's distance and time. Only the country-detection
 * test installs the TwoCityGeocoder shadow, through its own @Config. The formatting test sets the
 * country in Settings2 and RadarDatabase and loads the database before it formats anything.
 */
package app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.alert.RadarAlert;
import app.image.ImageLoader;
import app.alert.RadarDatabase;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** A geocoder that puts London in GB, Berlin in DE and knows nothing of the open sea. */
    @Implements(Geocoder.class)
    public static class TwoCityGeocoder {
        /**
         * Robolectric calls this in place of the real lookup while the shadow is installed. A
         * latitude of exactly 0.0 gets an empty list. Any other point gets one English address
         * whose country code depends only on longitude.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (latitude == 0.0d)
                return Collections.emptyList();
            Address address = new Address(Locale.ENGLISH);
            // London at -0.1 is below 5.0 and gets "GB"; Berlin at 13.4 gets "DE".
            address.setCountryCode(longitude < 5.0d ? "GB" : "DE");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void countriesAreFoundByCodeAndName() {
        // The app lists the United Kingdom as "uk", so the ISO code "gb" is not found.
        // indexOfCountry returns -1 for an unknown code and for an empty string, and
        // getCountryName returns null for an unknown code.
        int uk = AppUtils.indexOfCountry("uk");
        assertEquals("uk", AppUtils.getCountries()[uk].code);
        assertEquals("ie", AppUtils.getCountries()[AppUtils.indexOfCountry("ie")].code);
        assertEquals(-1, AppUtils.indexOfCountry("gb"));
        assertEquals(-1, AppUtils.indexOfCountry(""));
        assertEquals("United Kingdom", AppUtils.getCountryName("uk"));
        assertNull(AppUtils.getCountryName("xx"));
    }

    @Test
    @Config(shadows = TwoCityGeocoder.class)
    public void geocodedCountryIsMappedToTheAppsCodeOrNull() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // findCountry maps the geocoder's "GB" to the app's own "uk" code. A country the app
        // doesn't list, and an empty geocoder answer, both give null.
        assertEquals("uk", AppUtils.findCountry(context, 51.5d, -0.1d));
        assertNull(AppUtils.findCountry(context, 52.5d, 13.4d));  // no radars in Germany
        assertNull(AppUtils.findCountry(context, 0.0d, 0.0d));    // geocoder has no answer
    }

    @Test
    public void sharingACameraPictureOpensTheChooserWithTheImage() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        ImageLoader camera = new ImageLoader();
        // A labelled camera with a small 4x4 bitmap is enough for shareCamera to write and share a
        // picture.
        camera.source = "M4 J10";
        camera.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        AppUtils.shareCamera(context, camera);

        // Robolectric records the activities the application starts, so the chooser started by
        // shareCamera is read back here.
        Intent chooser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the picture's content URI is
        // in that intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.bridemex.radars_uk_free.fileprovider", image.getAuthority());
        // The picture can be read through the provider
        assertTrue(context.getContentResolver().openInputStream(image).read() >= 0);
    }

    @Test
    public void nightColourIndexRoundTripsAndUnknownColourIsWhite() {
        // Index 0 is white. A colour that is in no entry, such as 0xFF123456, maps back to index
        // 0, while a listed colour maps back to its own index.
        assertEquals(Color.WHITE, AppUtils.nightColorForIndex(0));
        assertEquals(3, AppUtils.nightIndexForColor(AppUtils.nightColorForIndex(3)));
        assertEquals(0, AppUtils.nightIndexForColor(0xFF123456));
    }

    @Test
    public void alertColourIsParsedOrGrey() {
        // colorOf accepts both "#RRGGBB" and colour names. Null and unparsable text give grey
        // instead of throwing.
        assertEquals(Color.RED, AppUtils.colorOf("#FF0000"));
        assertEquals(Color.BLUE, AppUtils.colorOf("blue"));
        assertEquals(Color.GRAY, AppUtils.colorOf(null));
        assertEquals(Color.GRAY, AppUtils.colorOf("not a colour"));
    }

    @Test
    public void alertTimeAndDistanceShowOnceKnownInTheCountrysUnits() {
        // The country is set in Settings2 and in RadarDatabase, and the files directory is
        // created, before load() runs, so the formatting below has a loaded "uk" database behind
        // it.
        Settings2.setCountry("uk");
        RadarDatabase.getInstance();
        RadarDatabase.setCountry("uk");
        new File(AppUtils.filesPath).mkdirs();
        RadarDatabase.load();

        // "00:05:00" is the alert's time, which formats as "5 minutes ago". The distance starts
        // unmeasured, so formatDistance returns an empty string.
        RadarAlert alert = new RadarAlert(1, 3, "00:05:00", "Checkpoint", 51.5d, -0.12d);
        assertEquals("", AppUtils.formatDistance(alert));  // not measured yet
        alert.distance = 850;
        // Distances under a kilometre show as whole metres, and 1500 shows as "1.5 km".
        assertEquals("850 m", AppUtils.formatDistance(alert));
        alert.distance = 1500;
        assertEquals("1.5 km", AppUtils.formatDistance(alert));

        assertEquals("5 minutes ago", AppUtils.formatTime(alert));
        // Without a time, formatTime returns an empty string rather than failing.
        alert.time = null;
        assertEquals("", AppUtils.formatTime(alert));
    }
}
