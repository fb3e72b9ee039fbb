// Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (firebase-appcheck).
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
