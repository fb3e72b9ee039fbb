/*
 * Adapts a Runnable to a Play Services success listener, running it on success and ignoring the
 * task result.
 */
package app.radar;

public final class RunnableSuccessListener implements com.google.android.gms.tasks.OnSuccessListener
{
    public final Runnable runnable;

    public RunnableSuccessListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onSuccess(Object result)
    {
        this.runnable.run();
    }
}
