/*
 * Turns raw consent configuration values into typed results and handles small view tasks. Date
 * strings are parsed as UTC timestamps, and notice position and restriction type strings are
 * mapped without regard to case onto enums that have a default. Purpose categories and custom
 * vendors are changed in place, so callers see their own collections altered. The Context
 * properties read theme colours. The fade helpers animate a view's visibility, with timing scaled
 * by the system animator duration setting.
 */
package app.consent

import android.content.res.TypedArray
import android.util.TypedValue
import android.view.animation.Animation

import app.consent.ConfigurationData.AppInfo.Vendors
import app.consent.ConfigurationData.AppInfo.Vendors.IabVendors
import app.consent.ConfigurationData.AppInfo.Vendors.IabVendors.PublisherRestriction
import app.consent.ConfigurationData.Notice
import app.consent.ConfigurationData.Notice.NoticePosition
import app.consent.ConfigurationData.Preferences
import app.consent.ConfigurationData.User

import androidx.appcompat.R

import io.didomi.sdk.Log
import io.didomi.sdk.Vendor
import io.didomi.sdk.purpose.common.model.PurposeCategory

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helper functions used across the consent logic.
 */
object ConsentUtils {
    /**
     * Returns null when lastUpdated is null or cannot be parsed; a parse failure is logged rather
     * than thrown. A new SimpleDateFormat is built on each call because that class is not
     * thread-safe.
     */
    fun VendorList.parseLastUpdated(): Date? {
        return lastUpdated?.let { lastUpdated ->
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
                // Forcing UTC makes the literal Z in the pattern mean UTC; otherwise
                // 2020-01-01T00:00:00Z would be read in the device zone and shifted by the local
                // offset.
                timeZone = TimeZone.getTimeZone("UTC")
            }
            try {
                sdf.parse(lastUpdated)
            } catch (ex: ParseException) {
                Log.e("Error parsing date: $lastUpdated", ex)
                null
            }
        }
    }

    /**
     * Matching ignores case, so BOTTOM or Bottom gives BOTTOM; every other value, including an
     * unknown one, falls back to POPUP.
     */
    fun Notice.parseLayoutType(): NoticePosition {
        return when (position.lowercase(Locale.ENGLISH)) {
            "bottom" -> NoticePosition.BOTTOM
            else -> NoticePosition.POPUP
        }
    }

    /**
     * Parses ignoreConsentBefore as a UTC timestamp and returns it only when it lies before the
     * current time. A null, blank or unparsable value, or a time not yet reached, yields null, and
     * parse errors are swallowed without logging.
     */
    fun User.parseFutureDate(): Date? {
        return if (ignoreConsentBefore.isNullOrBlank()) {
            null
        } else {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            var futureDate: Date? = null
            try {
                futureDate = ignoreConsentBefore?.let { sdf.parse(it) }
            } catch (ignored: ParseException) {
            }
            futureDate?.takeIf { 
                it.time < Calendar.getInstance().timeInMillis 
            }
        }
    }

    /**
     * Cleans the categories list in place and returns a copy of it. A top-level Purpose entry is
     * kept only with an empty id, a non-empty purposeId and a purposeId not seen before. A
     * Category entry needs a non-empty id, an empty purposeId and an unseen id, and other types
     * are dropped. Children must be valid Purpose entries, and purposeIdsSeen is shared with
     * top-level entries, so purpose 1 listed at top level removes a later child with purposeId 1.
     */
    fun Preferences.filterPurposeCategories(): List<PurposeCategory> {
        val categories = this.categories
        // Store unique identifiers for the purposes and categories mentioned so far.
        val purposeIdsSeen = mutableSetOf<String>()
        val categoryIdsSeen = mutableSetOf<String>()
        // Find categories to remove
        val categoriesToRemove = mutableListOf<PurposeCategory>()
        for (purposeCategory in categories) {
            val type = purposeCategory.type()
            // Is this purpose category invalid or one we've already seen once?
            val purposeCategorySeen = when (purposeCategory.type()) {
                PurposeCategory.Type.Purpose ->
                    purposeCategory.id.isNotEmpty() || purposeCategory.purposeId.isEmpty() ||
                        purposeIdsSeen.contains(purposeCategory.purposeId)
                PurposeCategory.Type.Category ->
                    purposeCategory.id.isEmpty() || purposeCategory.purposeId.isNotEmpty() ||
                        categoryIdsSeen.contains(purposeCategory.id)
                else -> true
            }
            if (purposeCategorySeen) {
                // Removals are collected and applied after the loop instead of while iterating
                // over categories.
                categoriesToRemove.add(purposeCategory)
                continue
            }
            // Record this item has been seen
            if (type == PurposeCategory.Type.Purpose) {
                purposeIdsSeen.add(purposeCategory.purposeId)
            } else if (type == PurposeCategory.Type.Category) {
                categoryIdsSeen.add(purposeCategory.id)
            }
            // Find child categories to remove.
            val childCategoriesToRemove = mutableListOf<PurposeCategory>()
            for (childCategory in purposeCategory.children) {
                val seenChildCategory = when (childCategory.type()) {
                    PurposeCategory.Type.Purpose ->
                        childCategory.id.isNotEmpty() || childCategory.purposeId.isEmpty() ||
                            purposeIdsSeen.contains(childCategory.purposeId)
                    else -> true
                }
                if (seenChildCategory) {
                    childCategoriesToRemove.add(childCategory)
                } else {
                    purposeIdsSeen.add(childCategory.purposeId)
                }
            }
            // Children are pruned before the emptiness check below, so a category whose children
            // were all invalid or duplicates is removed as well.
            purposeCategory.children.removeAll(childCategoriesToRemove)
            // Remove this item?
            if (purposeCategory.children.isEmpty() && type != PurposeCategory.Type.Purpose) {
                categoriesToRemove.add(purposeCategory)
            }
        }
        // Perform the removal
        categories.removeAll(categoriesToRemove)
        return categories.toList()     
    }

    /**
     * Changes each custom vendor in place and returns the same set. Vendors already starting with
     * c: are left alone, so a second call does not double the prefix.
     */
    fun Vendors.prefixCustomVendorIds(): Set<Vendor> {
        val vendors = custom
        for (vendor in vendors) {
            // Any custom vendor whose ID isn't prefixed yet gets the "c:" prefix
            // and the "custom" namespace.
            // Example:
            //
            // c:MyClientCompany
            if (!vendor.id.startsWith("c:")) {
                vendor.id = "c:${vendor.id}"
                vendor.namespace = "custom"
            }
        }
        return vendors
    }    

    /**
     * True only when isEnabled and initialized are both set.
     */
    val IabVendors.isEnabledFlagged: Boolean
        get() = isEnabled && initialized

    /**
     * Compares the given number against version.
     */
    fun IabVendors.hasId(id: Int): Boolean {
        return version == id
    }

    /**
     * Maps the restriction text without regard to case, so REQ-LI gives REQUIRE_LI; unrecognised
     * text gives UNKNOWN instead of throwing.
     */
    fun PublisherRestriction.parseRestrictionType(): PublisherRestriction.RestrictionType {
        return when (this.restrictionType.lowercase(Locale.ENGLISH)) {
            "allow" -> PublisherRestriction.RestrictionType.ALLOW
            "disallow" -> PublisherRestriction.RestrictionType.DISALLOW
            "req-consent" -> PublisherRestriction.RestrictionType.REQUIRE_CONSENT
            "req-li" -> PublisherRestriction.RestrictionType.REQUIRE_LI
            else -> PublisherRestriction.RestrictionType.UNKNOWN
        }
    }

    /**
     * Resolves the colorAccent attribute through obtainStyledAttributes and returns 0 when it does
     * not resolve. The TypedArray is recycled after reading so it goes back to the shared pool.
     */
    internal val android.content.Context.colorAccent: Int
        get() {
            val typedValue = TypedValue()
            val typedArray: TypedArray = obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorAccent))
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            return color
        }

    /**
     * Same lookup as colorAccent, for colorPrimary, with 0 as the fallback.
     */
    internal val android.content.Context.colorPrimary: Int
        get() {
            val typedValue = TypedValue()
            val typedArray: TypedArray = obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorPrimary))
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            return color
        }

    /**
     * Same lookup for colorControlHighlight, with 0 as the fallback.
     */
    internal val android.content.Context.colorControlHighlight: Int
        get() {
            val typedValue = TypedValue()
            val typedArray: TypedArray = obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorControlHighlight))
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            return color
        }

    /**
     * Fades a visible view out, sets its visibility to endValue (GONE by default) once the
     * animation ends, then calls onAnimationEnd. If the view is not VISIBLE, nothing animates and
     * onAnimationEnd is never called.
     */
    internal fun fadeOut(v: android.view.View, duration: Long, endValue : Int = android.view.View.GONE, onAnimationEnd: (() -> Unit)? = null) {
        // Stop any pending fade transitions
        v.clearAnimation()
        // Only animate the view if it isn't hidden
        if (v.visibility == android.view.View.VISIBLE) {
            val anim = android.view.animation.AnimationUtils.loadAnimation(v.context, com.bridemex.radars_uk_free.R.anim.fade_out)
            // Scales the requested duration by the system animator duration scale, taken as 1 when
            // unset: 300 ms at a scale of 0.5 gives 150 ms, and a scale of 0 gives 0.
            anim.duration = (android.provider.Settings.Global.getFloat(v.context.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) * duration).toLong()
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    v.visibility = endValue
                    onAnimationEnd?.invoke()
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
            v.startAnimation(anim)
        }
    }

    /**
     * Works like fadeOut in reverse: runs only when the view is not VISIBLE, sets it VISIBLE when
     * the animation ends and then calls onAnimationEnd, which is skipped when the view was already
     * visible.
     */
    internal fun fadeIn(v: android.view.View, duration: Long, onAnimationEnd: (() -> Unit)? = null) {
        // Stop any pending fade transitions
        v.clearAnimation()
        // Only animate the view if it isn't already visible
        if (v.visibility != android.view.View.VISIBLE) {
            val anim = android.view.animation.AnimationUtils.loadAnimation(v.context, com.bridemex.radars_uk_free.R.anim.fade_in)
            anim.duration = (android.provider.Settings.Global.getFloat(v.context.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) * duration).toLong()
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    v.visibility = android.view.View.VISIBLE
                    onAnimationEnd?.invoke()
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
            v.startAnimation(anim)
        }
    }
}
