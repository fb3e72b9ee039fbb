/*
 * Holds a title and a subtitle as two public strings.
 */
package app.alert;

public class AlertLabel {
    public String title, subtitle;
}
