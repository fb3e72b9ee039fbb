/*
 * Holds an Android Context in a final field and rejects a null context at construction.
 */
package app.consent;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
}
