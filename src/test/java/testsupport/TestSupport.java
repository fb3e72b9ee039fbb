package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.alert.RadarDatabase;
import app.billing.BillingManager;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.Settings2;

/** Set-up shared by the tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A plain screen holding one tab, as MainActivity's pager does. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.container);
            setContentView(root);
        }
    }

    /** As the app's start does: Firebase, then the shipped sample country's (assets/db/uk) database folder and the load. */
    public static void loadSampleCountry() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Settings2.setCountry("uk");
        RadarDatabase.getInstance();
        RadarDatabase.setCountry("uk");
        new File(AppUtils.filesPath).mkdirs();
        RadarDatabase.load();
    }

    /**
     * As the platform does at the start, the manifest's lifecycle-process provider attaches the process lifecycle
     * (Robolectric creates a provider only when it is first asked for); the lifecycle outlives a test, so no screen
     * counts as started or resumed and the next screen brings the app to the foreground.
     */
    public static void freshProcessLifecycle() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.bridemex.radars_uk_free.lifecycle-process") != null);
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) {
            Field f = owner.getClass().getDeclaredField(counter);
            f.setAccessible(true);
            f.setInt(owner, 0);
        }
        for (String sent : new String[] {"mPauseSent", "mStopSent"}) {
            Field f = owner.getClass().getDeclaredField(sent);
            f.setAccessible(true);
            f.setBoolean(owner, true);
        }
    }

    /** The web service stand-in offers Ireland's database: one radar in Dublin (stored with every byte shifted by 16). */
    public static void offerIreland(server.RadarWebServer server) {
        byte[] file = "IE;4;01/06/2024;1;si\n201;53.350000;-6.260000;fixed;50;Sample Quay;4;0;0;0".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < file.length; i++)
            file[i] += 16;
        server.state.publishDatabase("ie", 4, "radars_ie.db", file);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, 10 s at most (answers of the web service stand-in). */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Back to the free version: no purchases in the store stand-in, no billing manager, licence free. */
    public static void backToFree() throws Exception {
        BillingClient.clearTestPurchases();
        BillingManager.instance = null;
        Field free = AppUtils.License.class.getDeclaredField("free");
        free.setAccessible(true);
        free.setBoolean(AppUtils.license, true);
    }
}
