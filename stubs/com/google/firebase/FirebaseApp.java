// Stand-in for com.google.firebase.FirebaseApp (firebase-common), which needs Google Play services.
// Holds the application context and hands out the components the app asks for.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.appcheck.FirebaseAppCheck;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Never returns null here, unlike the real call, which gives null when the app's resources
     * hold no Firebase options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public <T> T get(Class<T> anInterface) {
        if (anInterface == FirebaseAppCheck.class) {
            return anInterface.cast(FirebaseAppCheck.getInstance());
        }
        throw new IllegalArgumentException("No component registered for " + anInterface.getName());
    }
}
