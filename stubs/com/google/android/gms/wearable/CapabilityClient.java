// Stand-in for com.google.android.gms.wearable.CapabilityClient (play-services-wearable): asks which
// nodes on the link advertise a capability (see DeviceLink). The watch never leaves the link here, so
// the capability listeners are kept but never called.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CapabilityClient {

    public static final int FILTER_REACHABLE = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    private final Context context;

    CapabilityClient(Context context) {
        this.context = context;
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(DeviceLink.capability(context, capability));
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
        DeviceLink.capabilityListeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        return Tasks.forResult(DeviceLink.capabilityListeners.remove(listener));
    }
}
