/*
 * Wraps a value so it is handed out once: the first getContentIfNotHandled call returns it and
 * marks it handled, and later calls return null.
 */
package com.bridemex.radarbot.wearapp.util;

public class EventWrapper<T> {
    private static final String TAG = EventWrapper.class.getSimpleName();

    private T payload;
    private boolean hasBeenHandled = false;

    public EventWrapper(T payload) {
        this.payload = payload;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }

        hasBeenHandled = true;
        return payload;
    }

    public boolean hasBeenHandled() {
        return hasBeenHandled;
    }
}
