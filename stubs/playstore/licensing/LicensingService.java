// Stands in for the binder interface of the Play Store's licensing service (and of the listener it
// answers through), which this host does not have. In process only: a binder made from Stub is
// handed back as is by asInterface.
package playstore.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface LicensingService extends IInterface {
    /** The service's answer codes. */
    int LICENSED = 0x0;
    int NOT_LICENSED = 0x1;
    int LICENSED_OLD_KEY = 0x2;
    int ERROR_NOT_MARKET_MANAGED = 0x3;
    int ERROR_SERVER_FAILURE = 0x4;
    int ERROR_OVER_QUOTA = 0x5;
    int ERROR_CONTACTING_SERVER = 0x101;
    int ERROR_INVALID_PACKAGE_NAME = 0x102;
    int ERROR_NON_MATCHING_UID = 0x103;

    void checkLicense(long nonce, String packageName, ResultListener listener);

    /** Told the answer: the code, the signed data and its signature (Base64). */
    interface ResultListener {
        void verifyLicense(int responseCode, String signedData, String signature);
    }

    abstract class Stub extends Binder implements LicensingService {
        public Stub() {
            attachInterface(this, LicensingService.class.getName());
        }

        public static LicensingService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(LicensingService.class.getName());
            return local instanceof LicensingService ? (LicensingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
