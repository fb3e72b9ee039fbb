/*
 * Orders vendors by name, ignoring letter case, through one shared instance that holds no state.
 */
package app.vendor.disclosure;

import io.didomi.sdk.Vendor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Comparator;

public final class VendorNameComparator implements Comparator {

    public static final VendorNameComparator INSTANCE = new VendorNameComparator();

    @Override
    public final int compare(Object first, Object second) {
        Vendor firstVendor = (Vendor) first;
        Vendor secondVendor = (Vendor) second;
        Intrinsics.checkNotNullParameter(firstVendor, "firstVendor");
        Intrinsics.checkNotNullParameter(secondVendor, "secondVendor");
        String firstVendorName = firstVendor.getName();
        Intrinsics.checkNotNullExpressionValue(firstVendorName, "firstVendor.name");
        String secondVendorName = secondVendor.getName();
        Intrinsics.checkNotNullExpressionValue(secondVendorName, "secondVendor.name");
        // Case is ignored, so "ACME" and "acme" compare equal (0) and "apple" sorts before
        // "Banana"; a non-Vendor argument or a null name throws.
        return StringsKt.compareTo(firstVendorName, secondVendorName, true);
    }
}
