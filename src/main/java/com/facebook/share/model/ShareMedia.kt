package com.facebook.share.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Base class for media content.
 */
abstract class ShareMedia<M : ShareMedia<M, B>, B : ShareMedia.Builder<M, B>> : ShareModel {
    enum class MediaType {
        PHOTO,
        VIDEO
    }

    private val params2: Bundle

    constructor(builder: Builder<M, B>) {
        // Copies the builder's bundle so later changes to the builder do not alter media already
        // built.
        params2 = Bundle(builder.params)
    }

    constructor(parcel: Parcel) {
        val parameters: Bundle? = parcel.readBundle(javaClass.classLoader)
        // A missing bundle in the parcel becomes an empty one, so params2 is never null.
        params2 = if (parameters == null) Bundle() else parameters
    }

    /**
     * Gets the MediaType for this piece of media.
     */
    abstract val mediaType: MediaType

    /**
     * The parameters for the media.
     */
    val parameters: Bundle
        get() = Bundle(params2)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the parameter bundle is written; the Parcel constructor reads it back with
        // readBundle.
        dest.writeBundle(params2)
    }

    /**
     * Builder class for the [ShareMedia] models.
     *
     * @param M The type of the media model.
     * @param B The type of the builder for the media model.
     */
    @Suppress("UNCHECKED_CAST")
    abstract class Builder<M : ShareMedia<M, B>, B : Builder<M, B>> : ShareModelBuilder<M, B> {
        internal var params: Bundle = Bundle()

        abstract override fun build(): M

        /**
         * Sets the parameters for the media.
         * @param parameters Parameters for the media.
         * @return The builder.
         */
        fun setParameters(parameters: Bundle): B {
            // Merges into the existing bundle: keys already set stay unless the argument
            // overwrites them.
            params.putAll(parameters)
            return this as B
        }

        /**
         * Sets a parameter value for the media.
         * @param key Key for the parameter.
         * @param value Value of the parameter.
         * @return The builder.
         */
        fun setParameter(key: String, value: String): B {
            params.putString(key, value)
            return this as B
        }

        /**
         * A null model leaves the builder unchanged.
         */
        override fun readFrom(model: M?): B {
            return if (model == null) {
                this as B
            } else setParameters(model.params2)
        }

        companion object Companion {
            @JvmStatic
            internal fun writeListTo(out: Parcel, flags: Int, media: List<ShareMedia<*, *>>) {
                out.writeParcelableArray(media.toTypedArray(), flags)
            }

            @JvmStatic
            internal fun readListFrom(parcel: Parcel): List<ShareMedia<*, *>> {
                val media = parcel.readParcelableArray(ShareMedia::class.java.classLoader)
                    ?: return emptyList<ShareMedia<*, *>>()
                // A null array yields an empty list; entries that are not ShareMedia are dropped.
                return media.mapNotNull { it as? ShareMedia<*, *> }
            }
        }
    }
}
