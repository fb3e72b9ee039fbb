/*
 * Callbacks that WatchConn invokes when its connected flag turns true or false.
 */
package com.bridemex.radarbot.watchconnlibrary;

public interface WatchConnListener {

    void onWatchConnected(WatchConn wc);

    void onWatchDisconnected(WatchConn wc);
}
