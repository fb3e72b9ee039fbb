// Stand-in for com.google.android.gms.location.LocationSettingsRequest (play-services-location):
// the location requests whose settings SettingsClient checks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LocationSettingsRequest {
    final List<LocationRequest> requests;

    LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        /**
         * Null requests are added here; the library's builder skips them.
         */
        public Builder addLocationRequest(LocationRequest request) { requests.add(request); return this; }
        public Builder addAllLocationRequests(Collection<LocationRequest> all) { requests.addAll(all); return this; }
        public LocationSettingsRequest build() { return new LocationSettingsRequest(new ArrayList<>(requests)); }
    }
}
