package app.ids;

/**
 * Attribute resource ids (R.attr values).
 */
public final class ResourceIds {

    /**
     * Literal R.attr values; they must match the resources of this build.
     */
    public static final int[] ids = new int[] {
        2130968822, 2130968840, 2130969391, 2130969520, 2130969771,
    };

}
