package app.vendor.disclosure;

import io.didomi.sdk.Vendor;

import j.k0.d.u;
import j.q0.x;

import java.util.Comparator;

public final class VendorNameComparator implements Comparator {

    /**
     * One shared instance is enough because the comparator holds no state.
     */
    public static final VendorNameComparator INSTANCE = new VendorNameComparator();

    @Override
    public final int compare(Object first, Object second) {
        // Any argument that is not a Vendor makes these casts throw ClassCastException.
        Vendor firstVendor = (Vendor) first;
        Vendor secondVendor = (Vendor) second;
        u.e(firstVendor, "firstVendor");
        u.e(secondVendor, "secondVendor");
        String firstVendorName = firstVendor.getName();
        u.d(firstVendorName, "firstVendor.name");
        String secondVendorName = secondVendor.getName();
        u.d(secondVendorName, "secondVendor.name");
        return x.compareTo(firstVendorName, secondVendorName, true);
    }
}
