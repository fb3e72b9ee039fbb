// Stand-in for the Wearable data layer of Google Play services, the link between the phone and the
// watch (not a public class). In one process the watch is this same app: its node advertises the
// capabilities the app declares in the string array android_wear_capabilities, and a data item put
// on the link, if it differs from the one held at its path, reaches the WearableListenerService
// that the manifest declares for DATA_CHANGED on that path (created once, then kept), on the main thread.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class DeviceLink {

    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String LOCAL_NODE_ID = "local";
    static final Node WATCH = new Node() {
        @Override
        public String toString() { return "Node{watch}"; }
    };

    /** One link per application: the items held by path, and the listener services created. */
    private static final Map<Context, Map<String, DataMap>> items = new WeakHashMap<>();
    private static final Map<Context, Map<String, WearableListenerService>> services = new WeakHashMap<>();
    static final Set<CapabilityClient.OnCapabilityChangedListener> capabilityListeners = new HashSet<>();

    static final class Item implements DataItem {
        final Uri uri;
        final DataMap dataMap;

        Item(Uri uri, DataMap dataMap) {
            this.uri = uri;
            this.dataMap = dataMap;
        }

        @Override
        public Uri getUri() { return uri; }

        @Override
        public String toString() { return "DataItem{" + uri + ", " + dataMap + "}"; }
    }

    static CapabilityInfo capability(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        boolean declared = id != 0 && Arrays.asList(res.getStringArray(id)).contains(name);
        Set<Node> nodes = declared ? Collections.singleton(WATCH) : Collections.emptySet();
        return () -> nodes;
    }

    static synchronized DataItem put(Context context, PutDataRequest request) {
        Context app = context.getApplicationContext();
        Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID).path(request.path).build();
        Item item = new Item(uri, request.dataMap);
        Map<String, DataMap> held = items.computeIfAbsent(app, k -> new HashMap<>());
        DataMap previous = held.put(request.path, item.dataMap);
        if (!item.dataMap.sameAs(previous))
            new Handler(Looper.getMainLooper()).post(() -> deliver(app, item));
        return item;
    }

    private static void deliver(Context app, Item item) {
        DataEvent event = new DataEvent() {
            @Override
            public int getType() { return TYPE_CHANGED; }

            @Override
            public DataItem getDataItem() { return item; }
        };
        Intent intent = new Intent(ACTION_DATA_CHANGED, item.uri).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0))
            service(app, info.serviceInfo.name).onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
    }

    private static synchronized WearableListenerService service(Context app, String className) {
        Map<String, WearableListenerService> created = services.computeIfAbsent(app, k -> new HashMap<>());
        WearableListenerService service = created.get(className);
        if (service == null) {
            try {
                service = (WearableListenerService) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + className, e);
            }
            service.attach(app);
            created.put(className, service);
        }
        return service;
    }
}
