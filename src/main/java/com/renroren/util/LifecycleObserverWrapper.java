/*
 * Lifecycle observer that calls the held Releasable's release on ON_DESTROY; the create, resume
 * and pause events only check that the target is non-null and throw NullPointerException when it
 * is null.
 */
package com.renroren.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Objects;

public class LifecycleObserverWrapper implements LifecycleObserver
{
    public static class Releasable
    {
        public void release()
        {
            // throw null raises a NullPointerException, so only a subclass that overrides release
            // can be released without throwing.
            throw null;
        }
    }

    public final Releasable target;

    public LifecycleObserverWrapper( Releasable target )
    {
        this.target = target;
    }

    @OnLifecycleEvent( Lifecycle.Event.ON_CREATE )
    public void onCreate()
    {
        Objects.requireNonNull( target );
    }

    @OnLifecycleEvent( Lifecycle.Event.ON_RESUME )
    public void onResume()
    {
        Objects.requireNonNull( target );
    }

    @OnLifecycleEvent( Lifecycle.Event.ON_PAUSE )
    public void onPause()
    {
        Objects.requireNonNull( target );
    }

    @OnLifecycleEvent( Lifecycle.Event.ON_DESTROY )
    public void onDestroy()
    {
        // Called on destroy without a null check, so a null target fails here as well.
        target.release();
    }

}
