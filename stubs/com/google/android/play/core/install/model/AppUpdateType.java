// Stand-in for com.google.android.play.core.install.model.AppUpdateType (Play Core): the constants used.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
}
