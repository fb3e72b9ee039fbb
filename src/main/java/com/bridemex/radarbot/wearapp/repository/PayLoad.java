/*
 * Lazily created singleton that exposes the latest received Data as LiveData, each value wrapped
 * in a fresh EventWrapper. setEventPayload uses setValue, so it must run on the main thread, which
 * is why ProcessInBackground posts there first.
 */
package com.bridemex.radarbot.wearapp.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bridemex.radarbot.wearapp.model.Data;
import com.bridemex.radarbot.wearapp.util.EventWrapper;

public class PayLoad {

    private static PayLoad instance;

    private final MutableLiveData<EventWrapper<Data>> eventPayload = new MutableLiveData<>();

    public static PayLoad getInstance() {
        if (instance == null)
            instance = new PayLoad();
        return instance;
    }

    public void setEventPayload(Data data) {
        eventPayload.setValue(new EventWrapper<>(data));
    }

    public LiveData<EventWrapper<Data>> getEventData() {
        return eventPayload;
    }
}
