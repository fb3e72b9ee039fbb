// Stand-in for com.google.firebase.appcheck.safetynet.SafetyNetAppCheckProviderFactory
// (firebase-appcheck-safetynet), which needs Google Play services.
package com.google.firebase.appcheck.safetynet;

import com.google.firebase.appcheck.AppCheckProviderFactory;

/**
 * Unlike the Firebase class, this has no create method, so it makes no provider.
 */
public class SafetyNetAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final SafetyNetAppCheckProviderFactory instance = new SafetyNetAppCheckProviderFactory();

    private SafetyNetAppCheckProviderFactory() {
    }

    public static SafetyNetAppCheckProviderFactory getInstance() {
        return instance;
    }
}
