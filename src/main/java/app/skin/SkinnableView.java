/*
 * Skinnable adapter that holds a view weakly and tints its whole tree through SkinTinter. When the
 * wrapped object is an Android View, attaching registers this adapter with the shared SkinManager
 * and detaching unregisters it.
 */
package app.skin;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class SkinnableView<T> implements Skinnable {

    public final WeakReference<T> viewRef;

    public SkinnableView(T view) {
        viewRef = new WeakReference<T>(view);
        if (view instanceof View) {
            ((View) view).addOnAttachStateChangeListener(attachListener);
        }
    }

    @Override
    public void finalize () throws Throwable {
        // If the view is still alive, the attach listener is removed so the view does not keep
        // calling into a finalized adapter.
        T view = viewRef.get();
        if (view != null) {
            ((View)view).removeOnAttachStateChangeListener(attachListener);
        }
        super.finalize();
    }

    @Override
    public void setSkinColor(int color) {
        // Casting to View throws ClassCastException if T is not a View.
        T view = viewRef.get();
        if (view != null) {
            SkinTinter.tintViewTree((View) view, color);
        } else {
            // Once the view has been collected, the next color push removes this adapter from the
            // manager.
            SkinManager.getInstance().unregister(this);
        }
    }

    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            SkinManager.getInstance().register(SkinnableView.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            SkinManager.getInstance().unregister(SkinnableView.this);
        }
    };
}
