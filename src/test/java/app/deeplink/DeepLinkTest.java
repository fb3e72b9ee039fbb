/*
 * Tests DeepLink parsing: a path built from the link's host and path, matching against route
 * names, falling back to a "deeplink" string extra when the intent has no data, and reading true
 * or false flags from query parameters.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void appSchemeLinkRoutesByItsHostAndPath() {
        DeepLink link = new DeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("radarbot://seeradar/?id=7")));
        // Host "seeradar" and path "/" give "seeradar/", which still matches the route "seeradar".
        assertEquals("seeradar/", link.getNormalizedPath());
        assertTrue(link.matches("seeradar"));
        assertFalse(link.matches("gopro"));
    }

    @Test
    public void extraIsReadWhenTheIntentHasNoDataAndUnknownSchemesHaveNoRoute() {
        Intent intent = new Intent().putExtra("deeplink", "radarbot://gopro");
        assertTrue(new DeepLink(intent).matches("gopro"));
        // A link with a scheme other than radarbot gets an empty path and matches no route.
        DeepLink other = new DeepLink(Uri.parse("ftp://gopro"));
        assertFalse(other.matches("gopro"));
        assertEquals("", other.getNormalizedPath());
    }

    @Test
    public void aFlagIsUnsetByZeroFalseNoOrOffAndSetByAnyOtherValue() {
        // Each of "0", "false", "no" and "off" leaves the flag unset.
        for (String off : new String[] {"0", "false", "no", "off"})
            assertFalse(off, new DeepLink(Uri.parse("radarbot://openurl?showdialog=" + off)).isFlagSet("showdialog"));
        // "1" sets the flag, and a missing parameter leaves it unset.
        assertTrue(new DeepLink(Uri.parse("radarbot://openurl?showdialog=1")).isFlagSet("showdialog"));
        assertFalse(new DeepLink(Uri.parse("radarbot://openurl")).isFlagSet("showdialog"));
    }
}
