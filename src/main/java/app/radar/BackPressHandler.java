/*
 * Lets a type respond to a back press and return a boolean result.
 */
package app.radar;

public interface BackPressHandler {
    boolean onBackPressed();
}
