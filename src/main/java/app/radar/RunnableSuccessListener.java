package app.radar;

public final class RunnableSuccessListener implements f.f.b.d.q.f_2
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
