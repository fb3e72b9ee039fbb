package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bridemex.radarbot.GoProActivity;
import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import app.radar.BaseActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class DeepLinkHandlerTest {

    @Test
    public void eachLinkOpensItsScreenOnTopOfTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A LinkedHashMap keeps the actions in insertion order, so the checks run in a fixed
        // sequence.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        // Nobody is signed in and the app is the free version
        screens.put("register", LoginActivity.class);
        screens.put("confirmregister", LoginActivity.class);
        screens.put("gopro", GoProActivity.class);
        // These actions expect MainActivity itself as the screen on top.
        for (String action : new String[] {"updatedatabase", "seeradar", "seecam", "rateus", "magazine", "shareapp", "openurl"}) {
            screens.put(action, MainActivity.class);
        }
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            Uri uri = Uri.parse("radarbot://" + screen.getKey() + "?id=7");
            BaseActivity from = Robolectric.buildActivity(BaseActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();

            // The action name is the failure message, so a failing assertion names the link that
            // broke.
            assertTrue(screen.getKey(), new DeepLinkHandler(from).handle());

            // The link's screen is on top (started last, handed out first) and gets the link; the main screen is the root
            Intent top = shadowOf(app).getNextStartedActivity();
            assertEquals(screen.getKey(), screen.getValue().getName(), top.getComponent().getClassName());
            assertEquals(uri, top.getData());
            Intent root = top;
            // Reads started activities until none are left and keeps the last one as the root;
            // this also empties the record, so the next action's checks see only its own
            // activities.
            for (Intent next = top; next != null; next = shadowOf(app).getNextStartedActivity()) root = next;
            assertEquals(MainActivity.class.getName(), root.getComponent().getClassName());
        }
    }
}
