package app.consent;

import android.content.Context;

import j.k0.d.u;

public class ContextHolder {
    public final Context context;

    /**
     * Base for classes that need a non-null context.
     */
    public ContextHolder(Context context) {
        u.e(context, "context");
        this.context = context;
    }
}
