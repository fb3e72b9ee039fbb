// Stands in for the Play Store's licensing service: it always answers NOT_LICENSED, with no
// signature (it holds no key), so no check ever passes. Nothing declares it on this host; a test
// installs its binder as the one a bindService call gets.
package playstore.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RefusingLicensingService extends Service {

    /** Answers every check NOT_LICENSED, in the signed-data layout code|nonce|package|version|user|time. */
    public static class RefusingBinder extends LicensingService.Stub {
        public int checks;

        @Override
        public void checkLicense(long nonce, String packageName, ResultListener listener) {
            checks++;
            String signedData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|0||" + System.currentTimeMillis();
            listener.verifyLicense(NOT_LICENSED, signedData, "");
        }
    }

    private final RefusingBinder binder = new RefusingBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
