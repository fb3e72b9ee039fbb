// Stand-in for com.google.firebase.appcheck.FirebaseAppCheck (firebase-appcheck), which needs
// Google Play services to attest the app. No attestation can be had here: every token request
// fails with a FirebaseException, so no token is issued and listeners are never called.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAppCheck {
    public interface AppCheckListener {
        void onAppCheckTokenChanged(AppCheckToken token);
    }

    private static final FirebaseAppCheck instance = new FirebaseAppCheck();

    private final List<AppCheckListener> listeners = new CopyOnWriteArrayList<>();
    private AppCheckProviderFactory providerFactory;

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.providerFactory = factory;
    }

    public void addAppCheckListener(AppCheckListener listener) {
        listeners.add(listener);
    }

    public Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        return Tasks.forException(new FirebaseException("App attestation failed: no attestation provider is available"));
    }
}
