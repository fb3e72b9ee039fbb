package app.map.layer;

import android.content.Context;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import f.f.b.d.k.k.e_2;
import app.map.MapItem;
import app.map.MapLayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarkerLayer extends MapLayer
{
    public final f.f.i.a.c.c<MarkerItem> clusterManager;
    public final MarkerStyle renderer;
    public final Map<MapItem<?>, MarkerItem> markers = new ConcurrentHashMap<>();

    public MarkerLayer(Context context, f.f.b.d.k.b map)
    {
        super(context, map);

        clusterManager = new f.f.i.a.c.c<>(context, map);
        renderer = new MarkerStyle(context.getApplicationContext(), map, clusterManager);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        f.f.i.a.c.d.d_2 algorithm = new f.f.i.a.c.d.d_2<>(dm.widthPixels, dm.heightPixels);
        algorithm.h();
        try
        {
            f.f.i.a.c.d.b oldAlgorithm = clusterManager.d;
            if (oldAlgorithm != null)
            {
                algorithm.j(oldAlgorithm.b());
            }
            clusterManager.d = algorithm;
        }

        finally
        {
            algorithm.i();
        }

        if (clusterManager.d.f())
        {
            clusterManager.d.a(clusterManager.f.c());
        }
        clusterManager.b();

        cameraIdleListeners.add(clusterManager);
        markerClickListeners.add(clusterManager);
        infoWindowClickListeners.add(clusterManager);

        clusterManager.e.e(null);
        clusterManager.e.f(null);

        clusterManager.c.b();
        clusterManager.b.b();

        clusterManager.e.g();
        clusterManager.e = renderer;
        renderer.c();

        clusterManager.e.e(null);
        clusterManager.e.b(null);
        clusterManager.e.f(null);
        clusterManager.e.a(null);
        clusterManager.b();
    }

    @Override
    public void addMarker(MapItem<?> marker)
    {
        if (marker.isClustered())
        {
            MarkerItem item = new MarkerItem(marker);
            // Add the item under the clustering algorithm's lock
            ((f.f.i.a.c.d.a) clusterManager.d).h();
            try
            {
                clusterManager.d.g(item);
            }
            finally
            {
                ((f.f.i.a.c.d.a) clusterManager.d).i();
            }
            markers.put(marker, item);
        }
        else
        {
            f.f.b.d.k.k.a markerIcon = marker.getIcon();
            if (markerIcon != null)
            {
                f.f.b.d.k.k.d_2 options = new f.f.b.d.k.k.d_2();
                options.v0(marker.getPosition());
                options.q = marker.getTitle();
                options.r = marker.getSnippet();
                options.s = markerIcon;

                f.f.b.d.k.k.c googleMarker = map.a(options);
                float[] position = marker.getAnchor();
                if (position != null)
                {
                    try
                    {
                        googleMarker.a.h5(position[0], position[1]);
                    }
                    catch (RemoteException e)
                    {
                        throw new e_2(e);
                    }
                }
                try
                {
                    googleMarker.a.B2(new f.f.b.d.g.c<>(marker));
                }
                catch (RemoteException e)
                {
                    throw new e_2(e);
                }

                googleMarkers.put(marker, googleMarker);
            }
        }
    }

    public void removeMarker(MapItem<?> marker)
    {
        if (marker.isClustered())
        {
            MarkerItem item = markers.remove(marker);
            if (item != null)
            {
                // Remove the item under the clustering algorithm's lock
                ((f.f.i.a.c.d.a) clusterManager.d).h();
                try
                {
                    clusterManager.d.d(item);
                }
                finally
                {
                    ((f.f.i.a.c.d.a) clusterManager.d).i();
                }
            }
        }
        else
        {
            f.f.b.d.k.k.c googleMarker = googleMarkers.remove(marker);
            if (googleMarker != null)
            {
                googleMarker.a();
            }
        }
    }
}
