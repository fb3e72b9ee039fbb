/*
 * A process-wide registry that holds Skinnable objects weakly and gives each one the current
 * skinColor when it is first registered. For objects that are also Android Views, an attach
 * listener removes them from the list on detach and adds them back on reattach. Reattaching does
 * not reapply the color. The list is changed only under lock.
 */
package app.skin;

import android.graphics.Color;
import android.view.View;

import app.core.util.WeakList;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SkinManager {

    final public Object lock = new Object();
    public WeakList<Skinnable> views = new WeakList<Skinnable>();
    public int skinColor;

    public static SkinManager instance;

    private Map<Integer, WeakReference<View>> viewsMap = new HashMap<>();

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public SkinManager() {
        skinColor = Color.WHITE;
    }

    public void register(Skinnable view) {
        synchronized (lock) {
            // The duplicate check stops double entries, so the color is pushed only on first
            // registration.
            boolean exists = views.indexOf(view) >= 0;
            if (!exists) {
                // A weak reference means registering does not keep the object alive.
                views.refs.add(new WeakReference<>(view, views.queue));
                if (view instanceof View) {
                    ((View)view).addOnAttachStateChangeListener(attachListener);
                }
                view.setSkinColor(skinColor);
            }
        }
    }

    public void unregister(Skinnable view) {
        synchronized (lock) {
            int index = views.indexOf(view);
            if (index != -1) {
                views.refs.remove(index);
            }
            // The attach listener is removed even when the object was not in the list.
            if (view instanceof View) {
                ((View) view).removeOnAttachStateChangeListener(attachListener);
            }
        }
    }

    public View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            synchronized (lock) {
                // The cast to Skinnable holds because register adds this listener only to objects
                // that are Skinnable.
                boolean exists = views.indexOf((Skinnable)v) >= 0;
                if (!exists) {
                    views.refs.add(new WeakReference<>((Skinnable)v, views.queue));
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            synchronized (lock) {
                int index = views.indexOf((Skinnable)v);
                if (index != -1) {
                    views.refs.remove(index);
                }
            }
        }
    };
}
