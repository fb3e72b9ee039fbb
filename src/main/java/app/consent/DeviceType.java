/*
 * Lists two device kinds: a mobile device or a connected TV.
 */
package app.consent;

public enum DeviceType {
    Mobile,
    ConnectedTv
}
