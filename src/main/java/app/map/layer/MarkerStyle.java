/*
 * Renderer for clustered map markers that, on creation, derives two public colours from white
 * through AppHelpers.shade: a normal one and a highlight one that differ only in the second
 * argument.
 */
package app.map.layer;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import app.core.util.AppHelpers;

public class MarkerStyle extends MarkerRenderer<MarkerItem>
{
    public int normalColor;
    public int highlightColor;

    public MarkerStyle(Context context, GoogleMap map, ClusterManager<MarkerItem> clusterManager)
    {
        super(context, map, clusterManager);
        normalColor = AppHelpers.shade(Color.WHITE, 0.7f, 0.8f);
        highlightColor = AppHelpers.shade(Color.WHITE, 0.9f, 0.8f);
    } }
