/*
 * Turns the theme's colour strings into Android colour ints and builds rounded drawables for
 * toggles. Each colour falls back to a default when it is missing or cannot be parsed.
 */
package app.consent

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Colours and shapes of the consent screens from the configured theme.
 */
internal object ThemeStyles {
    private const val DEFAULT_COLOR = "#05687b"

    /**
     * A null or blank colour takes the default. A string that Color.parseColor rejects also takes
     * the default, so the default itself must always parse.
     */
    private fun parse(color: String?, default: String = DEFAULT_COLOR): Int =
        try {
            Color.parseColor(if (color.isNullOrBlank()) default else color)
        } catch (e: IllegalArgumentException) {
            Color.parseColor(default)
        }

    /**
     * The highlight button background wins over the theme's main colour, and the default is used
     * when both are null.
     */
    fun buttonColor(theme: ConfigurationData.Theme): Int =
        parse(theme.buttons?.highlightButtons?.backgroundColor ?: theme.color)

    fun textColor(theme: ConfigurationData.Theme): Int =
        parse(theme.buttons?.regularButtons?.textColor, "#000000")

    /**
     * Size in dp of the icons next to purposes.
     */
    fun logoSize(theme: ConfigurationData.Theme): Int = 24

    /**
     * Returns null instead of the default when the theme colour is missing or blank, so no tint is
     * produced.
     */
    fun iconTint(theme: ConfigurationData.Theme): Int? =
        theme.color?.takeIf { it.isNotBlank() }?.let { parse(it) }

    fun toggleDrawable(resourcesHelper: LocaleConfigurator, theme: ConfigurationData.Theme, color: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 16 dp converted to pixels: at density 2.0 the radius is 32 px.
            cornerRadius = 16 * resourcesHelper.resources.displayMetrics.density
            setColor(color)
        }

    fun toggleBackground(resourcesHelper: LocaleConfigurator, theme: ConfigurationData.Theme, color: Int?): Drawable? =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 16 * resourcesHelper.resources.displayMetrics.density
            // The stroke is one dp truncated to whole pixels and never less than 1, so density
            // 0.75 gives 0, which is raised to 1.
            setStroke((resourcesHelper.resources.displayMetrics.density).toInt().coerceAtLeast(1), color ?: buttonColor(theme))
        }
}
