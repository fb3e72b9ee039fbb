/*
 * Generic interface over types T and U that declares no methods.
 */
package app.core.util;

public interface Mapping<T, U> {
}
