/*
 * Static flag; when it is true, an open-app request skips launching MainActivity.
 */
package com.bridemex.radarbot.wearapp.model;

public class ViewState {

    public static boolean isMainActivityInForeground;
}
