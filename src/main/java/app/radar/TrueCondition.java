/*
 * Condition singleton whose isEnabled always returns true.
 */
package app.radar;

public final class TrueCondition implements AppUtils.Condition {
    public static final TrueCondition INSTANCE = new TrueCondition();

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
