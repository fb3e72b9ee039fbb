/*
 * Static helpers that color views and drawables with a skin color. They use MULTIPLY, so the color
 * scales existing pixels rather than replacing them. tintView and tintImage use tint lists, and
 * tintDrawable tints a drawable or one layer of it. tintGroup and tintViewTree walk a hierarchy,
 * filtering each skin_layer background layer and each ImageButton's image.
 */
package app.skin;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bridemex.radars_uk_free.R;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.core.view.TintableBackgroundView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

public class SkinTinter {

    public static void tintView(View view, int mainColor, int layerId) {
        // A null view is ignored.
        if (view != null) {
            // Views implementing TintableBackgroundView get a tint list through ViewCompat. Other
            // views have their background drawable tinted.
            if (view instanceof TintableBackgroundView) {
                // The tint list has one color for the single empty state set, which matches every
                // state, so the color applies whether the view is pressed, focused or neither.
                ColorStateList tintList = new ColorStateList(tintStates,
                        new int[]{mainColor});
                ViewCompat.setBackgroundTintList(view, tintList);
            }
            else {
                tintDrawable(view.getBackground(), mainColor, layerId);
            }
        }
    }

    public static void tintImage(ImageView imageView, int mainColor) {
        // MULTIPLY with mid-grey 0xFF808080 turns a white pixel into that grey and a pure red
        // pixel into half-intensity red, while black stays black.
        ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.MULTIPLY);
        ImageViewCompat.setImageTintList(imageView, new ColorStateList(tintStates, new int[]{mainColor}));
    }

    /**
     * Tints a drawable with the given color.
     * @param drawable Container drawable
     * @param color tint color
     * @param containerId layer id to tint if drawable is a LayerDrawable, or 0 to tint
     *                    drawable itself. If the layer is not found, drawable itself is tinted
     */
    public static void tintDrawable(Drawable drawable, int color, int containerId) {
        // With containerId 0 or a drawable that has no layers, the drawable itself is tinted.
        if (containerId != 0 && drawable instanceof LayerDrawable) {
            Drawable laptop = ((LayerDrawable)drawable).findDrawableByLayerId(containerId);
            // if not found, use root
            drawable = laptop != null ? laptop : drawable;
        }

        // A null background, for example a view with none, is skipped.
        if (drawable != null) {
            // Drawables that are already TintAwareDrawable are tinted directly. Others pass through
            // DrawableCompat.wrap first.
            final Drawable tinteable = (drawable instanceof TintAwareDrawable) ? drawable : DrawableCompat.wrap(drawable);
            tinteable.setTintMode(PorterDuff.Mode.MULTIPLY);
            tinteable.setTint(color);
        }
    }

    /**
     * A single empty state set, so any tint list built from it matches every view state.
     */
    public static final int[][] tintStates = {new int[0]};

    /**
     * Unlike tintViewTree, only groups and ImageButtons among the children are visited. A plain
     * child view's skin_layer background is left untouched here.
     */
    public static void tintGroup(ViewGroup viewGroup, int mainColor) {
        Drawable bgDrawable = viewGroup.getBackground();
        if (bgDrawable instanceof LayerDrawable) {
            Drawable colorDrawable = ((LayerDrawable)bgDrawable).findDrawableByLayerId(R.id.skin_layer);
            if (colorDrawable != null) {
                // A color filter is used here rather than a tint, so this layer is colored even
                // when it is not tint-aware.
                colorDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        // Children are visited from last to first. Each child is tinted on its own, so the order
        // does not change the result.
        for (int i=viewGroup.getChildCount() - 1; i >= 0; --i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                tintGroup(((ViewGroup) view), mainColor);
            }
            else if (view instanceof ImageButton) {
                tintDrawable(view.getBackground(), mainColor, R.id.skin_layer);
                ((ImageButton)view).setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * The skin_layer check runs on every view, leaves included, before recursing into groups.
     */
    public static void tintViewTree(View view, int mainColor) {
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable instanceof LayerDrawable) {
            Drawable colorDrawable = ((LayerDrawable)bgDrawable).findDrawableByLayerId(R.id.skin_layer);
            if (colorDrawable != null) {
                colorDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i=viewGroup.getChildCount() - 1; i >= 0; --i) {
                tintViewTree(viewGroup.getChildAt(i), mainColor);
            }
        }
        else if (view instanceof ImageButton) {
            // For an ImageButton, the skin_layer has already had the color filter applied above,
            // and here it also gets a MULTIPLY tint. The button's image gets its own filter.
            tintDrawable(view.getBackground(), mainColor, R.id.skin_layer);
            ((ImageButton)view).setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}
