// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.UserAuthParams (the SDK is not served): the
// organization user id that consent sync is keyed on.
package io.didomi.sdk.user;

public class UserAuthParams {
    private final String id;

    public UserAuthParams(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
