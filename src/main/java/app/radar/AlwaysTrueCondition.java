/*
 * Singleton condition that always reports enabled, for code that expects an AppUtils.Condition.
 */
package app.radar;

public final class AlwaysTrueCondition implements AppUtils.Condition
{
    public static final AlwaysTrueCondition INSTANCE = new AlwaysTrueCondition();

    @Override
    public final boolean isEnabled()
    {
        return true;
    }
}
