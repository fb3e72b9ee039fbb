/*
 * When the Google map is ready, picks its style from the night flag and styleMode, then recolors
 * the fragment's markers from the same inputs. Day mode uses the default style and gray markers.
 * Night mode with styleMode -1 loads the night style resource unchanged; other night values load
 * the dark style, let the fragment adjust its JSON with styleMode, and use styleMode itself as the
 * marker base color. createNiceColors then derives the normal and highlight shades, reapplies
 * highlights and reclusters.
 */
package app.radar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.RemoteException;

import app.map.layer.MarkerLayer;
import app.map.layer.MarkerStyle;

import com.bridemex.radars_uk_free.R;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.json.JSONArray;
import app.core.util.AppHelpers;

public final class MapStyleCallback implements OnMapReadyCallback {
    public final RadarMapFragment map;
    public final boolean nightMode;
    public final int styleMode;

    public MapStyleCallback(RadarMapFragment map, boolean nightMode, int styleMode) {
        this.map = map;
        this.nightMode = nightMode;
        this.styleMode = styleMode;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        RadarMapFragment target = this.map;
        boolean nightMode = this.nightMode;
        int styleMode = this.styleMode;
        MapStyleOptions mapStyle = null;
        int niceColor;
        if (nightMode) {
            if (styleMode == -1) {
                Context context = target.getContext();
                InputStream stream = context.getResources().openRawResource(R.raw.night_map_style);

                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // The whole resource is copied in 1024-byte chunks and decoded as UTF-8 JSON
                    // text.
                    IOUtils.copyStream(stream, byteStream, true, 1024);
                    String result = new String(byteStream.toByteArray(), "UTF-8");
                    mapStyle = new MapStyleOptions(result);
                } catch (IOException ex) {
                    niceColor = R.raw.night_map_style;
                    String errorMessage = ex.toString();
                    StringBuilder builder = new StringBuilder(errorMessage.length() + 37);
                    builder.append("Failed to read resource ").append(niceColor);
                    String details = builder.append(": ").append(errorMessage).toString();
                    throw new Resources.NotFoundException(details);
                }
            } else {
                try {
                    InputStream tiles = target.getResources().openRawResource(R.raw.dark_map_style);

                    String styleJson = AppHelpers.readText(tiles);
                    JSONArray jsonTiles = new JSONArray(styleJson);
                    target.applyMapStyleAlpha(jsonTiles, styleMode);
                    styleJson = jsonTiles.toString();

                    mapStyle = new MapStyleOptions(styleJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            mapStyle = null;
        }

        map.setMapStyle(mapStyle);
        if (nightMode) {
            // With styleMode -1 this base color is -1, that is 0xFFFFFFFF, opaque white.
            niceColor = styleMode;
        } else {
            niceColor = Color.GRAY;
        }
        createNiceColors(niceColor);
    }

    /**
     * The parameter receives a color: both shades come from it, the style's cache is cleared after
     * they change, then the highlighted set, if any, is applied again and the cluster manager
     * reclusters.
     */
    private void createNiceColors(int styleMode) {
        MarkerLayer layer = (MarkerLayer) map.markerCollection;

        MarkerStyle renderer = layer.renderer;
        MarkerStyle style = renderer;

        style.normalColor = AppHelpers.shade(styleMode, 0.7F, 0.8F);
        style.highlightColor = AppHelpers.shade(styleMode, 0.9F, 0.8F);
        style.cache.clear();

        Set highlighted = style.highlighted;
        if (highlighted != null) {
            style.applyHighlight(highlighted);
        }

        layer.clusterManager.cluster();
    }
}
