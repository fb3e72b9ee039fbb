/*
 * Service that keeps overlay widgets' views in the WindowManager. The static instance marks it as
 * running: it is set in onStartCommand and cleared in onDestroy, and both changes are announced
 * with the local broadcast "OverlayServiceStatusChangeMessage". moveOverlay repositions one
 * overlay within the current screen size.
 */
package com.renroren.ui.overlay;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.overlay.OverlayWidget;

import java.util.ArrayList;

public class OverlayService extends Service
{
    public WindowManager windowManager;
    public Point screenSize = new Point();
    public ArrayList<OverlayWidget> overlays;

    public static OverlayService instance = null;
    public static int startCount = 0;
    public static boolean isRunning()
    {
        return instance != null;
    }

    /**
     * Only the upper bounds are clamped, from the screen size read on each call. Example: screen
     * 1080 wide, view 200 wide, so maxX is 880 and x = 1000 becomes 880. Returns true only when
     * the position changed and the layout was updated.
     */
    public boolean moveOverlay( OverlayWidget overlay, int x, int y )
    {
        if( overlay == null )
            return false;

        windowManager.getDefaultDisplay().getSize( screenSize );

        int maxX = screenSize.x - overlay.view.getWidth();
        int maxY = screenSize.y - overlay.view.getHeight();

        if( x > maxX )
            x = maxX;

        if( y > maxY )
            y = maxY;

        WindowManager.LayoutParams params = (WindowManager.LayoutParams)overlay.view.getLayoutParams();
        if( x != params.x  || y != params.y )
        {
            params.x = x;
            params.y = y;
            windowManager.updateViewLayout( overlay.view, params );
            return true;
        }

        return false;
    }

    @Override
    public IBinder onBind( Intent intent ) { return null; }

    @Override
    public void onCreate()
    {
        super.onCreate();
        windowManager = (WindowManager) getSystemService( WINDOW_SERVICE );
        overlays = new ArrayList<>();
    }

    @Override
    public void onDestroy()
    {
        // Each overlay view is removed from the window manager before the service stops.
        for( OverlayWidget widget : overlays )
            windowManager.removeView( widget.view );

        instance = null;

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("OverlayServiceStatusChangeMessage"));

        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        // Only the first start after creation or after onDestroy broadcasts; later starts only
        // refresh the instance.
        boolean doNotify = instance == null;
        instance = this;

        if( doNotify )
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("OverlayServiceStatusChangeMessage"));

        return super.onStartCommand(intent, flags, startId);
    }
}
