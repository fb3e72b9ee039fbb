/*
 * Robolectric tests of the result LicenseChecker reports when no licensing service answers and
 * when a bound service always refuses. Each check reports through an Answer, which stores the
 * reason code of the callback that fired and releases a latch. Answer.await idles the main looper
 * between short waits, so callbacks posted there can run while it waits.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.lib.play.vending.licensing.LicenseCallback;
import app.lib.play.vending.licensing.LicensePolicy;
import playstore.licensing.RefusingLicensingService;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    /** Records the one answer a check gives. */
    static class Answer implements LicenseCallback {
        /**
         * A count of one: the first callback of any kind releases the waiter.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * -1 marks a callback that never fired, since the reason codes compared in the tests are
         * never -1.
         */
        int allowed = -1, refused = -1, error = -1;

        @Override public void allow(int reason) { allowed = reason; done.countDown(); }
        @Override public void dontAllow(int reason) { refused = reason; done.countDown(); }
        @Override public void applicationError(int reason) { error = reason; done.countDown(); }

        /**
         * Up to 100 rounds of idle plus a 20 ms wait, so about 2 seconds at most, then fails if no
         * callback came.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 100 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("the check answered", 0, done.getCount());
        }
    }

    @Test
    public void withNothingAnsweringOnThisHostTheCheckIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without a key and with no service bound on this host, the check is refused with RETRY
        // and the checker's policy denies access.
        LicenseChecker checker = new LicenseChecker(app, null, "", "device-1", null);
        Answer answer = new Answer();
        checker.checkLicense(answer);
        answer.await();
        assertEquals(LicensePolicy.RETRY, answer.refused);
        assertEquals(-1, answer.allowed);
        assertFalse(checker.service.policy.allowAccess());
    }

    @Test
    public void theRefusingLicensingServiceAnswersNotLicensedAndNothingIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RefusingLicensingService.RefusingBinder service = new RefusingLicensingService.RefusingBinder();
        // Robolectric's bindService returns this binder for the refusing service's component, so
        // the checker talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RefusingLicensingService.class), service);

        LicenseChecker checker = new LicenseChecker(app, new byte[]{1, 2, 3}, "", "device-1", null);
        Answer answer = new Answer();
        checker.checkLicense(answer);
        answer.await();
        // Exactly one check reached the binder for the first checker.
        assertEquals(1, service.checks);
        assertEquals(LicensePolicy.NOT_LICENSED, answer.refused);
        assertEquals(-1, answer.allowed);

        // A second check is refused again: no earlier answer lets it through
        Answer again = new Answer();
        // A new checker with the same inputs is refused again, so no earlier refusal or answer is
        // kept and reused; the binder's count is only required to be at least two.
        new LicenseChecker(app, new byte[]{1, 2, 3}, "", "device-1", null).checkLicense(again);
        again.await();
        assertEquals(LicensePolicy.NOT_LICENSED, again.refused);
        assertTrue(service.checks >= 2);
    }
}
