/*
 * Predicate base class: test decides whether a value passes, REJECT_ALL fails every value, and or
 * builds a filter that passes a value when either filter passes.
 */
package app.core.util;

import java.util.Objects;

public abstract class Filter<T> {
    public static final Filter REJECT_ALL = new Filter() {
        @Override
        public boolean test(Object value) {
            return false;
        }
    };

    public abstract boolean test(T value);

    public Filter<T> or(Filter<? super T> other) {
        Objects.requireNonNull(other);
        Filter<T> self = this;
        return new Filter<T>() {
            @Override
            public boolean test(T value) {
                // Short-circuits, so other is not asked once self accepts the value.
                return self.test(value) || other.test(value);
            }
        };
    }
}
