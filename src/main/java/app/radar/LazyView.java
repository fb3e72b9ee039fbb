/*
 * Holds a MapItem and builds its view on the first getView call through createView then bindView,
 * returning that same view on later calls.
 */
package app.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.map.MapItem;

/* Helper to avoid inflating views before they are actually needed */

public abstract class LazyView {
    public final MapItem owner;
    public ViewGroup container;
    public View view;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);
    public abstract void bindView(View view);

    public LazyView(MapItem item) {
        owner = item;
    }

    public Context getContext() {
        return (container != null) ? container.getContext() : null;
    }

    /**
     * container must be set before the first call, since its context supplies the inflater.
     */
    public final View getView() {
        if (view == null) {
            view = createView(LayoutInflater.from(container.getContext()), container);
            bindView(view);
        }
        return view;
    }
}
