/*
 * Shows speed-radar alerts either on a Google map or, when the showMap setting is off, on a
 * custom-drawn overlay, and switches between the two. Location updates arrive through
 * updateNearest, which stores lastLocation and selectedRadar, fills the nearest-alert panel,
 * updates the shared camera builder and then refreshes the map (through whenMapReady callbacks) or
 * redraws the overlay. Local broadcasts only raise the needs* flags, and updateRadarView later
 * reads needsRefresh to decide whether markers are reloaded. A static instance and pendingRadar
 * let other screens ask for a radar selection before this fragment is resumed. Toolbar buttons
 * flip a setting, save it, show a toast and resync the button icons and any open settings screen.
 */
package app.radar;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.NightModeManager;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.TutorialActivity;
import com.bridemex.radarbot.GoProActivity;
import com.bridemex.radarbot.map.MapView;
import com.bridemex.radarbot.useralerts.EditRadarActivity;
import com.bridemex.radarbot.useralerts.NotifyAlertActivity;
import com.bridemex.radars_uk_free.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.alert.AlertRenderer;
import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.alert2.AlertInfoViewHolder;
import app.alert2.RadarInfoFragment;
import app.alert2.RadarPollDialog;
import app.alert2.SettingsHostFragment;
import app.ads.InterstitialAd;
import app.core.util.Filter;
import app.core.util.Logger;
import app.image.ImageLoader;
import app.map.CameraItem;
import app.map.MapItem;
import app.map.MapLayer;
import app.map.layer.MarkerLayer;
import app.model.shapes.ColorPickerDialog;
import app.model.shapes.Shape;
import app.skin.SkinManager;
import app.skin.SkinTinter;
import app.skin.Skinnable;
import app.view.wrap.ViewTarget;
import ui.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.util.AppHelpers;

public class RadarMapFragment extends BaseFragment implements OnTouchListener, DialogInterface.OnDismissListener, Skinnable {

    /**
     * Zoom levels are read once from AppConfig when the class loads. updateNearest picks nearZoom
     * when the selected alert is closer than distanceToZoom and navigationZoom otherwise.
     * updateCamera uses initialZoom when there is no location.
     */
    public static final float navigationZoom = (float) AppConfig.getInstance().getDouble("map_navigation_zoom");
    public static final float nearZoom = (float) AppConfig.getInstance().getDouble("map_near_zoom");
    public static final float initialZoom = (float) AppConfig.getInstance().getDouble("map_initial_zoom");
    public static final float distanceToZoom = (float) AppConfig.getInstance().getDouble("dist_to_zoom_map");

    /**
     * Both this filter and cameraFilter accept only items wrapping a RadarAlert and split them on
     * category 11, so any other wrapped object fails both.
     */
    public static final Filter<MapItem> nonCameraFilter = new Filter<MapItem>() {
        @Override
        public boolean test(MapItem object) {
            Object item = object.getItem();
            return item instanceof RadarAlert && ((RadarAlert) item).category != 11;
        }
    };

    public static final Filter<MapItem> cameraFilter = new Filter<MapItem>() {
        @Override
        public boolean test(MapItem object) {
            Object item = object.getItem();
            return item instanceof RadarAlert && ((RadarAlert) item).category == 11;
        }
    };

    /**
     * Unlike the two filters above, this one tests the MapItem itself rather than the object it
     * wraps.
     */
    public static final Filter<MapItem> markerFilter = new Filter<MapItem>() {
        @Override
        public boolean test(MapItem object) {
            return object instanceof CameraItem;
        }
    };

    /**
     * Canvas drawn in place of the map when showMap is off. It draws a filled background and four
     * rings, then places each active radar relative to lastLocation, either as a flat plan
     * (radarDisplayMode 0) or as a forward-facing view for any other mode.
     */
    public class RadarOverlayView extends View implements Skinnable {

        public final RadarMapFragment outer = RadarMapFragment.this;

        /**
         * Both limits are in the same units as radar.distanceTo. max2dVisibleDistance maps onto
         * the outer ring radius in the flat plan, and maxRaVisibleDistance is the cut-off beyond
         * which alerts are not drawn in the forward view.
         */
        private final float maxRaVisibleDistance = (float) AppConfig.getInstance().getDouble("max_radio_ra_visible");
        private final float max2dVisibleDistance = (float) AppConfig.getInstance().getDouble("max_radio_2d_visible");

        private Paint fillPaint, cameraPaint, highlightPaint, textPaint, selectionLinePaint, strokePaint, backgroundPaint;
        private float textSize, labelSize;

        public RadarOverlayView(Context context) {
            super(context);

            setBackgroundColor(Color.TRANSPARENT);

            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);

            cameraPaint = new Paint();
            cameraPaint.setStyle(Paint.Style.FILL);

            highlightPaint = new Paint();
            highlightPaint.setStyle(Paint.Style.FILL);

            textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);

            selectionLinePaint = new Paint();
            selectionLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            selectionLinePaint.setStrokeWidth(16);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            strokePaint.setStrokeWidth(6);
            strokePaint.setColor(Color.BLUE);

            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);

            float density = context.getResources().getDisplayMetrics().density;

            // Sizes are in pixels, scaled by screen density and truncated. At density 2 the values
            // are 26 and 60.
            textSize = (int) (13 * density);
            labelSize = (int) (30 * density);

            // Registration lets SkinManager pass colours to setSkinColor, which sets the fill,
            // ring, highlight, text and selection-line paints. strokePaint keeps the blue set
            // above.
            SkinManager.getInstance().register(this);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Covers the whole view with fillPaint, which setSkinColor sets to black in night mode
            // and dark grey otherwise.
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);

            // Reads lastLocation once, so every radar in this frame is placed against the same
            // location.
            Location sourceLocation = lastLocation;

            // cx and cy are the centre of the overlay's measured size. The head icon and, in mode
            // 0, the rings are drawn around this point.
            int width = overlayView.getMeasuredWidth();
            int height = overlayView.getMeasuredHeight();
            RadarDatabase db = RadarDatabase.getInstance();
            int cx = width / 2;
            int cy = height / 2;

            Settings2 settings = Settings2.getInstance();
            double radius;
            double radius2;
            // Dibuja los anillos
            if (settings.radarDisplayMode == 0) {
                // The radius is half the diagonal, so the outer ring reaches the corners. For a
                // 1080x1920 view: cx=540, cy=960, radius≈1101.5, and the ring step is 1101/4=275.
                radius = Math.sqrt(cy * cy + cx * cx);
                radius2 = radius * radius;
                int ringSize = (int) radius / 4;
                for (int i = 4; i > 0; --i) {
                    canvas.drawCircle(cx, cy, ringSize * i, cameraPaint);
                }
            } else {
                // The rings are centred on the bottom edge (cy*2), and the radius runs from there
                // to a top corner. For 1080x1920: sqrt(1920²+540²)≈1994.5, so the ring step is
                // 498.
                radius = Math.sqrt(height * height + cx * cx);
                radius2 = radius * radius;
                int ringSize = (int) radius / 4;
                for (int i = 4; i > 0; --i) {
                    canvas.drawCircle(cx, cy * 2, ringSize * i, cameraPaint);
                }
            }

            if (sourceLocation != null) {
                float bearing = sourceLocation.getBearing();

                // Sorts the database's shared activeRadars list in place with DistanceComparator.
                // Later bitmaps are drawn over earlier ones, so this order decides which alert
                // sits on top where two overlap.
                Collections.sort(RadarDatabase.getInstance().activeRadars, new DistanceComparator(RadarOverlayView.this, sourceLocation));
                for (RadarAlert radar : db.activeRadars) {

                    // Rotates the latitude/longitude difference by the heading so that the
                    // direction of travel becomes +y. Heading east (bearing 90), a radar due east
                    // gives lng'=0 and lat'=1, which is straight ahead. A radar due north gives
                    // lng'=-1, which is to the left.
                    double azimuth = bearing * Math.PI / 180.0;
                    double cosAz = Math.cos(azimuth);
                    double sinAz = Math.sin(azimuth);
                    double rel_lng = radar.longitude - sourceLocation.getLongitude();
                    double rel_lat = radar.latitude - sourceLocation.getLatitude();
                    double lng = rel_lng * cosAz - rel_lat * sinAz;
                    double lat = rel_lng * sinAz + rel_lat * cosAz;
                    double len = Math.sqrt(lat * lat + lng * lng);
                    // Only the direction is kept from the coordinate difference. The on-screen
                    // length comes from radar.distanceTo below.
                    double nx = lng / len;
                    double ny = lat / len;

                    double distance = radar.distanceTo(sourceLocation);

                    // Distance is scaled so that max2dVisibleDistance lands on the outer ring.
                    // With max 1000, distance 500, radius 1100 and a radar straight ahead (nx=0,
                    // ny=1), px=0 and py=550, which is halfway out.
                    double px = nx * distance / max2dVisibleDistance * radius;
                    double py = ny * distance / max2dVisibleDistance * radius;

                    if (settings.radarDisplayMode == 0) {
                        // Dibuja todos los radares en el modo normal
                        if (py * py + px * px <= radius2) {
                            // In the flat mode only alerts inside the outer circle are drawn.
                            // Screen y subtracts py because canvas y grows downward.
                            Bitmap bmp = AlertRenderer.renderAlert('i', radar);

                            double angle = (float) ((radar.kind + bearing) * Math.PI / 180.0);

                            double alertCosAz = Math.cos(angle);
                            double alertSinAz = Math.sin(angle);
                            int distan = (int) (cx + px);
                            int deltaY = (int) (cy - py);

                            // The bitmap is placed with its bottom edge at deltaY and centred on
                            // distan, so the icon's base marks the radar's point.
                            int dx = bmp.getWidth() / 2;
                            int dy = bmp.getHeight() / 2;

                            // Alerts that are already notified, disabled or flagged are drawn at
                            // alpha 32 of 255, so they appear faint.
                            if (radar.notified || !radar.enabled || radar.flag) {
                                textPaint.setAlpha(32);
                            } else {
                                textPaint.setAlpha(255);
                            }
                            canvas.drawBitmap(bmp, distan - dx, deltaY - (dy * 2), textPaint);
                            // The selected radar gets a line from the centre to the middle of its
                            // icon and a highlight circle whose radius equals the icon's width.
                            if (radar == selectedRadar) {
                                canvas.drawLine(cx, cy, distan, deltaY - dy, selectionLinePaint);
                                canvas.drawCircle(distan, deltaY - dy, dx * 2, highlightPaint);
                                textPaint.setTextSize(textSize);
                            }
                        }
                    } else if (ny > 0) {
                        // Modo de Realidad Aumentada cenital
                        if (distance < maxRaVisibleDistance) {

                            // Only alerts ahead (ny>0) and within maxRaVisibleDistance are drawn
                            // in this mode. size falls from 1 at zero distance to 0 at the limit,
                            // and scale is 0.6*size with a floor of 0.2. At half the limit scale
                            // is 0.3. At 0.9 of the limit 0.06 is raised to 0.2.
                            float size = (float) (1.0 - distance / maxRaVisibleDistance);
                            Bitmap bmp = AlertRenderer.renderAlert('a', radar);
                            double scale = size * 0.6;
                            if (scale < 0.2) scale = 0.2;

                            int halfWidth = (int) (bmp.getWidth() * scale) / 2;
                            int halfHeight = (int) (bmp.getHeight() * scale) / 2;

                            // Alerts spread sideways by up to a third of the width and rise above
                            // the centre as they get farther away. With height 1920 and an alert
                            // at half the limit, y = 960 - 640*0.5 = 640.
                            int x = (int) (nx * (canvas.getWidth() / 3) + cx);
                            int y = (int) (cy - canvas.getHeight() / 3 * distance / maxRaVisibleDistance);

                            float a = 1.0f;
                            // The selected radar is fully opaque. Others fade with distance but
                            // never below 0.2: at size 0.5 the alpha is 0.3, or 76 of 255.
                            if (radar != selectedRadar) a = Math.max(0.2f, size * 0.6f);
                            textPaint.setAlpha((int) (a * 255));

                            int bottom = y + halfHeight;
                            canvas.drawBitmap(bmp, null, new Rect(x - halfWidth, y - halfHeight, halfWidth + x, bottom), textPaint);

                            // The distance label sits just under the icon, with the font scaled by
                            // the same factor as the icon.
                            int fontSize = (int) (labelSize * scale);

                            textPaint.setTextSize(fontSize);
                            canvas.drawText(db.formatDistance(distance), x, bottom + fontSize, textPaint);
                        }
                    }
                }
            }

            if (settings.radarDisplayMode == 0) {
                // Dibujar cabeza en el centro
                Bitmap bmp = nightBitmap;
                // Centres the current-location icon, nightBitmap from createCurrentIcon, on the
                // ring centre. It is drawn only in the flat mode.
                canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2, cy - nightBitmap.getHeight() / 2, null);
            }
        }

        @Override
        public void setSkinColor(int color) {
            boolean nightMode = NightModeManager.getInstance().nightMode;

            // Night mode uses a black background and day mode a dark grey one. The other four
            // paints take the skin colour through AppHelpers.multiply with masks that differ only
            // in their top byte. invalidate then redraws with the new colours.
            fillPaint.setColor(nightMode ? 0xFF000000 : 0xFF545454);
            cameraPaint.setColor(AppHelpers.multiply(0x20FFFFFF, color));
            highlightPaint.setColor(AppHelpers.multiply(0x40FFFFFF, color));
            textPaint.setColor(AppHelpers.multiply(0xFFFFFFFF, color));
            selectionLinePaint.setColor(AppHelpers.multiply(0x28FFFFFF, color));
            invalidate();
        }
    }

    /**
     * Drives the collapsible button bar. Every scheduling path first clears the Handler, so at
     * most one HideButtonsRunnable is pending at a time. The Handler binds to the looper of the
     * thread that builds the fragment's field initialisers.
     */
    public final class ButtonAutoHider {

        public final Handler handler;

        private ButtonAutoHider() {
            handler = new Handler();
        }

        /**
         * Removes every callback and message queued on this handler. In the shown code it only
         * ever holds HideButtonsRunnable posts.
         */
        public final void cancelHide() {
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * The bar's horizontal bias animates from its current value to 1 when opening or 0 when
         * closing, over 200 ms. Only opening schedules the auto-hide runnable, 10 s later.
         */
        public final void setBarOpen(boolean open) {
            cancelHide();
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) collapsedButtonsBar.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(params.horizontalBias, open ? 1.0f : 0.0f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.horizontalBias = (float) animation.getAnimatedValue();
                    collapsedButtonsBar.setLayoutParams(params);
                }
            });
            animator.start();

            if (open) {
                cancelHide();
                handler.postDelayed(new HideButtonsRunnable(this), 10000);
            }
        }

        /**
         * Restarts the 10 s countdown. Each toolbar button calls it, so the bar stays up while the
         * user keeps using it.
         */
        public void scheduleHide() {
            cancelHide();
            handler.postDelayed(new HideButtonsRunnable(this), 10000);
        }
    }

    public static InterstitialAd interstitialAd;

    // Nearest Info
    public TextView distanceText;
    public TextView descriptionText;
    public ImageView nearestImage;
    public ImageView directionArrow;

    public ViewGroup canvasContainer;
    public RadarOverlayView overlayView;

    // GoPro button
    public AppCompatImageButton proButton;

    // GPS on background button
    public AppCompatImageButton gpsButton;
    public AppCompatImageButton mapToggleButton, mapModeButton, trafficButton;
    public AppCompatImageButton nightModeButton;

    public ViewGroup newAlertLayout;
    public ViewGroup centerMapLayout;
    public ViewGroup radarInfoLayout;
    public ViewGroup toolbarLayout;
    public ViewGroup visibleButtonsBar;
    public ViewGroup collapsedButtonsBar;
    public View mapFragmentContainer;
    // Map
    public MapView mapView;
    public GoogleMap googleMap;
    public MapLayer markerCollection;
    /**
     * setCenterMode sets this flag and shows centerMapLayout when it is true. While it is false,
     * updateRadarView re-centres the camera on lastLocation.
     */
    public boolean centerOnLocation;


    /**
     * The broadcast receiver sets these flags. needsRefresh makes updateRadarView call
     * addRadarsToMap2, which clears it. needsAlertRefresh also makes addRadarsToMap2 close an open
     * AlertInfoViewHolder popup.
     */
    public boolean needsCameraRefresh = true;
    public boolean needsAlertRefresh = true;
    public boolean needsCountryRefresh = true;
    public boolean needsRefresh;

    /**
     * Pairs a country code with the cameras loaded for it. The list is reloaded only when
     * AppUtils.currentCountry changes, and dropped when cameras are unavailable or turned off.
     */
    public Pair<String, List<ImageLoader>> cachedCameras = null;
    /**
     * Set true in onActivityCreated and onForeground, and false in onPause, onBackground and
     * onDestroy. selectRadar uses it to decide whether to select now or defer.
     */
    public boolean resumed;

    // Current Location
    public Location lastLocation;
    /**
     * Set together with lastLocation in updateNearest. The overlay highlights it, and updateArrow
     * points at it.
     */
    public RadarAlert selectedRadar;

    public View popupGroup;
    public FrameLayout popupContainer;
    public View popupMask, popupBackground;
    /**
     * The popup whose view is currently attached to popupContainer, or null when none is shown.
     */
    public LazyView currentPopup;

    /**
     * Created on the first updateLocationMarker call and then moved and rotated on later calls.
     * setSkinColor swaps its icon.
     */
    public Marker locationMarker;
    public Bitmap nightBitmap;

    public RadarPollDialog alertDialog;

    /**
     * Built during field initialisation, so its Handler exists before any view is bound.
     */
    public ButtonAutoHider buttonHider = new ButtonAutoHider();

    /**
     * Set in onCreate and cleared in onDestroy. Static callers treat null as "fragment not alive".
     */
    public static RadarMapFragment instance = null;
    /**
     * A radar whose selection waits until markers exist. clearPendingRadar clears it only once a
     * matching marker was found and shown.
     */
    public static RadarAlert pendingRadar = null;

    /**
     * Turns the map on first if it is hidden, which also saves the setting and shows a toast. If
     * the fragment is resumed the marker is selected now. Otherwise the radar is parked in
     * pendingRadar and the first tab of MainActivity is selected. The deferred branches need
     * MainActivity.instance to be non-null.
     */
    public static void selectRadar(RadarAlert radar) {
        if (instance != null) {
            Settings2 settings = Settings2.getInstance();
            if (!settings.showMap) {
                instance.toggleMapVisible();
            }

            if (instance.resumed) {
                instance.selectRadarMarker(radar);
            } else {
                pendingRadar = radar;
                // Selecting the first tab brings this fragment forward so that a later
                // updateRadarView can consume pendingRadar.
                TabLayout.Tab tab = MainActivity.instance.tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
            }
        } else {
            pendingRadar = radar;
            TabLayout.Tab tab = MainActivity.instance.tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }

    public RadarMapFragment() {

    }

    @Override
    public void onBackground() {
        foreground = false;
        resumed = false;
    }

    /**
     * Coming back to the foreground redraws the radar view, refreshes icons and resumes GPS when a
     * tracker exists.
     */
    @Override
    public void onForeground() {
        foreground = true;
        resumed = true;
        updateRadarView();
        updateButtonIcons();

        GPSTracker gps = GPSTracker.instance;
        if (gps != null) {
            gps.resumeGps();
        }
    }

    @Override
    public void onVisible() {
        updateButtonIcons();
    }

    /**
     * Adds a CameraItem to markerCollection for each loaded camera, without removing earlier
     * markers. markerCollection must already exist. Nothing is added unless cameras are available,
     * shown in settings and a country is known.
     */
    public final void loadCameraMarkers() {
        if (AppUtils.hasCameras && Settings2.getInstance().showTrafficCameras && AppUtils.currentCountry != null) {
            // Loads from the data store only when nothing is cached or the cached entry belongs to
            // a different country.
            if (cachedCameras == null || !cachedCameras.first.equals(AppUtils.currentCountry)) {
                if (DebugFlags.enabled) Log.d("MAP", "leer cámaras");
                cachedCameras = new Pair<>(AppUtils.currentCountry, AppConfig.DataStore.loadCameras(null, null));
            }

            if (cachedCameras.second != null) {
                for (ImageLoader loader : cachedCameras.second) {

                    // Skips any loader whose latitude or longitude is exactly 0, so no marker is
                    // placed there.
                    if (loader.latitude == 0 || loader.longitude == 0) continue;

                    MapItem marker = new CameraItem(loader);
                    markerCollection.addMarker(marker);
                }
            }
        }
        else {
            cachedCameras = null;
        }
    }

    private Handler magnetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Marker reloading is deferred to AddRadarsCallback until the map is ready.
     */
    public void addRadarsToMap2() {
        if (DebugFlags.enabled) Logger.debug("MAP", "addRadarsToMap()");

        // When alerts are being refreshed, an open AlertInfoViewHolder popup is closed before
        // markers are rebuilt.
        if (needsAlertRefresh && currentPopup instanceof AlertInfoViewHolder) {
            hidePopup();
        }

        // Cleared before the map callback runs, so a broadcast that arrives in between sets it
        // again and triggers another reload on the next updateRadarView.
        needsRefresh = false;

        mapView.whenMapReady(new AddRadarsCallback(this));
    }

    /**
     * Keeps pendingRadar when no marker matches yet, so a later call after markers load can retry.
     */
    public final void clearPendingRadar() {
        RadarAlert radar = pendingRadar;
        if (radar != null) {
            if (selectRadarMarker(radar)) {
                pendingRadar = null;
            }
        }
    }

    /**
     * A single builder shared by updateCamera, updateNearest and createCameraUpdate. It is created
     * lazily from the map's current position, or empty if the map is not there yet, and is then
     * mutated in place.
     */
    public CameraPosition.Builder cameraBuilder = null;

    public final CameraPosition.Builder getCameraBuilder() {
        if (cameraBuilder == null) {
            if (googleMap != null) {
                cameraBuilder = new CameraPosition.Builder(googleMap.getCameraPosition());
            } else {
                cameraBuilder = new CameraPosition.Builder();
            }
        }
        return cameraBuilder;
    }

    /**
     * Updates the shared builder from lastLocation, then builds an update from it. The result is
     * null if building throws, so callers must handle null.
     */
    public final CameraUpdate createCameraUpdate() {
        updateCamera(lastLocation);
        CameraUpdate upd = null;
        try {
            CameraPosition pos = getCameraBuilder().build();
            upd = CameraUpdateFactory.newCameraPosition(pos);
        } catch (Exception e) {
        }
        return upd;
    }

    /**
     * In night mode the icon is chosen by the nightColor setting, which must be a valid index into
     * AppUtils.nightIcons. In day mode entry 0 is used.
     */
    public final Bitmap createCurrentIcon() {
        if (NightModeManager.getInstance().nightMode) {
            return AlertRenderer.loadResourceBitmap('i', AppUtils.nightIcons[Settings2.getInstance().nightColor]);
        } else {
            return AlertRenderer.loadResourceBitmap('i', AppUtils.nightIcons[0]);
        }
    }

    /**
     * Searches the layer's googleMarkers keys first and then its markers keys for an item matching
     * the alert. On a match it shows an AlertInfoViewHolder (category 11) or a RadarInfoFragment
     * (any other category) and returns true. markerCollection must be a MarkerLayer, or the cast
     * throws.
     */
    public final boolean selectRadarMarker(RadarAlert alert) {
        if (markerCollection != null) {
            MarkerLayer radarLayer = (MarkerLayer) markerCollection;
            MapItem radarItem = null;
            for (MapItem item : radarLayer.googleMarkers.keySet()) {
                Object obj = item.getItem();
                if (obj instanceof RadarAlert) {

                    // Alerts in category 11 are matched by alertId, and all others by radarId. The
                    // category of the alert passed in decides which rule applies.
                    boolean isValid = alert.category == 11 ?
                            alert.id == ((RadarAlert) obj).id :
                            alert.radarId == ((RadarAlert) obj).radarId;

                    if (isValid) {
                        radarItem = item;
                        break;
                    }
                }
            }

            // The second map is searched only when the first had no match.
            if (radarItem == null) {
                for (MapItem item : radarLayer.markers.keySet()) {
                    Object obj = item.getItem();
                    if (obj instanceof RadarAlert) {

                        boolean isValid = alert.category == 11 ?
                                alert.id == ((RadarAlert) obj).id :
                                alert.radarId == ((RadarAlert) obj).radarId;

                        if (isValid) {
                            radarItem = item;
                            break;
                        }
                    }
                }
            }

            if (radarItem != null) {
                LazyView view;
                if (alert.category == 11) {
                    view = new AlertInfoViewHolder(radarItem);
                }
                else {
                    view = new RadarInfoFragment(radarItem);
                }
                showPopup(view);
                return true;
            }
        }
        return false;
    }

    /**
     * Detaches the popup's view from its container and clears both links, so the same popup can be
     * attached again later. A null currentPopup only hides the group.
     */
    public void hidePopup() {
        popupGroup.setVisibility(View.GONE);
        LazyView currentPopup = this.currentPopup;
        if (currentPopup != null) {
            if (currentPopup.container != null) {
                currentPopup.container.removeView(currentPopup.getView());
                currentPopup.container = null;
            }
        }

        this.currentPopup = null;
    }

    /**
     * Clears the container and detaches any previous popup before attaching the new one, so only
     * one popup view is present at a time. The layout is then reapplied for the current
     * orientation.
     */
    public final void showPopup(LazyView popup) {
        popupContainer.removeAllViews();
        LazyView currentPopup = this.currentPopup;
        if (currentPopup != null) {
            if (currentPopup.container != null) {
                currentPopup.container.removeView(currentPopup.getView());
                currentPopup.container = null;
            }
        }

        popup.container = popupContainer;
        popupContainer.addView(popup.getView());
        this.currentPopup = popup;

        popupGroup.setVisibility(View.VISIBLE);
        int orientation = getResources().getConfiguration().orientation;
        updateLayoutForOrientation(orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation);
    }

    /**
     * Re-pins the popup and mask for the orientation, then runs OrientationMapCallback once the
     * map is ready. mapView must already be set, because this is also reached from
     * ensurePopupViewCreated.
     */
    public final void updateLayoutForOrientation(int orientation) {
        boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (landscape) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) popupContainer.getLayoutParams();
            params.topToTop = R.id.guide_vcenter;
            params.leftToLeft = R.id.guide_hcenter;
            params.horizontalBias = 0;
            params.rightToRight = 0;
            params.bottomToBottom = 0;
            params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;

            // This second topToTop replaces the guide constraint above. In landscape the popup is
            // tied to the parent (ConstraintLayout uses id 0 for the parent) top and bottom,
            // centred vertically, and starts at the horizontal centre guide.
            params.topToTop = 0;
            params.verticalBias = 0.5f;
            popupContainer.setLayoutParams(params);

            // In landscape the mask is pinned to the barrier_end line across the map container's
            // full height.
            params = (ConstraintLayout.LayoutParams) popupMask.getLayoutParams();
            params.topToTop = R.id.mapFragmentContainer;
            params.leftToLeft = R.id.barrier_end;
            params.rightToRight = R.id.barrier_end;
            params.bottomToBottom = R.id.mapFragmentContainer;
            popupMask.setLayoutParams(params);
        }
        else {
            // In portrait the popup runs from the vertical centre guide down to the top of the
            // radar info panel, centred horizontally and pushed to the top by verticalBias 0.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) popupContainer.getLayoutParams();
            params.topToTop = R.id.guide_vcenter;
            params.leftToLeft = 0;
            params.horizontalBias = 0.5f;
            params.rightToRight = 0;
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            params.bottomToTop = R.id.radar_info_layout;

            params.verticalBias = 0.0f;
            popupContainer.setLayoutParams(params);

            // In portrait the mask is pinned to the barrier_bottom line across the map container's
            // full width.
            params = (ConstraintLayout.LayoutParams) popupMask.getLayoutParams();
            params.topToTop = R.id.barrier_bottom;
            params.leftToLeft = R.id.mapFragmentContainer;
            params.rightToRight = R.id.mapFragmentContainer;
            params.bottomToBottom = R.id.barrier_bottom;
            popupMask.setLayoutParams(params);
        }

        mapView.whenMapReady(new OrientationMapCallback(this));
    }

    /**
     * With the map hidden only the overlay is redrawn. With the map shown, RefreshCallback runs
     * once the map is ready and receives needsLayout.
     */
    public final void refreshMap(final boolean needsLayout) {
        if (!Settings2.getInstance().showMap) {
            overlayView.invalidate();
        } else {
            mapView.whenMapReady(new RefreshCallback(this, needsLayout));
        }
    }

    public final void onUpdateDone() {
    }

    /**
     * Called with each new location and the chosen alert. When alert is non-null, location must
     * also be non-null and GPSTracker.instance must exist. The method stores both values, fills or
     * hides the info panel, updates the camera builder and zoom, and refreshes the map or overlay.
     */
    public void updateNearest(Location location, boolean needsLayout, RadarAlert alert) {
        RadarDatabase db = RadarDatabase.getInstance();

        boolean shouldZoom = false;

        // Only raises needsRefresh. A false needsLayout leaves a flag already set by a broadcast
        // untouched.
        if (needsLayout) needsRefresh = true;

        System.currentTimeMillis();
        lastLocation = location;
        selectedRadar = alert;

        if (alert != null) {
            // Location.distanceTo returns metres. The panel is made INVISIBLE rather than GONE, so
            // it keeps its layout space while the alert is outside the tracker's warning distance.
            double distance = location.distanceTo(alert.location);
            radarInfoLayout.setVisibility( GPSTracker.instance.isWithinWarningDistance(alert, distance) ? View.VISIBLE : View.INVISIBLE);

            // For example, with distanceToZoom 500 and a distance of 300, the camera uses
            // nearZoom.
            shouldZoom = distance < distanceToZoom;
            distanceText.setText(db.formatDistance(distance));
            descriptionText.setText(alert.getDescription(false));
            nearestImage.setImageBitmap(AlertRenderer.renderAlert('i', alert));

            updateArrow();
        } else {
            radarInfoLayout.setVisibility(View.INVISIBLE);
        }

        updateCamera(lastLocation);
        // Runs after updateCamera, so this zoom replaces the initialZoom that updateCamera sets
        // for a null location.
        getCameraBuilder().zoom(shouldZoom ? nearZoom : navigationZoom);

        refreshMap(needsLayout);

        // Makes the overlay container visible on every update, which covers the first update as
        // well.
        canvasContainer.setVisibility(View.VISIBLE);

        onUpdateDone();
    }

    /**
     * A marker-click listener that receives this fragment; one instance is kept for the fragment's
     * life.
     */
    public final GoogleMap.OnMarkerClickListener mapIdleListener = new IntentRouter(this);

    /**
     * Does nothing until googleMap is set.
     */
    public final void moveCamera(CameraUpdate update, boolean animate) {
        GoogleMap map = googleMap;
        if (map != null) {
            if (animate) {
                map.animateCamera(update);
            } else {
                map.moveCamera(update);
            }
        }
    }

    public final void setTrafficEnabled(boolean enabled) {
        GoogleMap map = googleMap;
        if (map != null) {
            Objects.requireNonNull(map);
            map.setTrafficEnabled(enabled);
        }
    }

    /**
     * While a popup is open, only switching centre mode on is accepted. Turning it off is ignored.
     */
    public final void setCenterMode(boolean value, boolean animate) {
        if (value || currentPopup == null) {
            centerOnLocation = value;
            centerMapLayout.setVisibility(value ? View.VISIBLE : View.GONE);

            // animate only decides whether the camera is moved at all. The move itself is instant,
            // because it passes false to moveCamera.
            if (animate && !centerOnLocation && googleMap != null && lastLocation != null) {
                CameraUpdate upd = createCameraUpdate();
                moveCamera(upd, false);
            }
        }
    }

    /**
     * Every "color" styler is rewritten in place after being combined with px. The top byte is
     * dropped before formatting, so the colour always prints as six hex digits, for example
     * 0xFF112233 becomes "#112233". Color.parseColor throws on any colour string it
     * cannot parse.
     */
    public final void applyMapStyleAlpha(JSONArray arr, int px) throws JSONException {
        for (int i = 0, count = arr.length() ; i < count ; ++i ) {
            JSONObject obj = arr.getJSONObject(i);
            JSONArray stylers = obj.optJSONArray("stylers");
            // Style entries without a stylers array are skipped.
            if (stylers == null) continue;

            for (int j = 0, jcount = stylers.length() ; j < jcount ; ++j ) {
                JSONObject jobj = stylers.getJSONObject(j);
                if (jobj == null) continue;

                // Stylers without a color key are left unchanged.
                String colorString = jobj.optString("color", null);
                if (colorString == null) continue;

                int color = Color.parseColor(colorString);
                color = AppHelpers.multiply(color, px);

                String newColor = String.format("#%06x", color & 0xFFFFFF);

                jobj.put("color", newColor);
            }
        }
    }

    /**
     * Only raises refresh flags and does no drawing. The effect shows up on the next
     * updateRadarView or updateNearest.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent != null && intent.getAction() != null) {
                Logger.debug("onMessage", intent.getAction());


                switch (intent.getAction()) {
                    case "DatabaseLoadedMessage":
                        needsCameraRefresh = true;
                        needsRefresh = true;
                        break;
                    case "RadarFiltersChangedMessage":
                        needsCountryRefresh = true;
                        needsAlertRefresh = true;
                        needsCameraRefresh = true;
                        needsRefresh = true;
                        break;
                    case "GPSStatusUpdateMessage":
                        // The GPS status is only logged: the log shows whether the extra equals 2,
                        // and the default is 1.
                        int extra = intent.getIntExtra("GPSStatusExtra", 1);
                        Logger.debug("GPS", "GPS status changed: " + (extra == 2));
                        break;
                    case "GPSUserAlertsUpdatedMessage":
                        needsAlertRefresh = true;
                        needsRefresh = true;
                        break;
                    case "CountryChangedMessage":
                        needsCountryRefresh = true;
                        needsCameraRefresh = true;
                        needsRefresh = true;
                        break;
                }
            }
        }
    };

    /**
     * Flips and saves showMap and shows "label: yes/no" from string resources. updateRadarView
     * then swaps between the map and the overlay.
     */
    public void toggleMapVisible() {
        Settings2 settings = Settings2.getInstance();
        settings.showMap = !settings.showMap;
        settings.save();

        int resId = settings.showMap ? R.string.si : R.string.no;
        String label = getString(R.string.mostrar_mapa);
        String message = String.format("%s: %s", label, getString(resId));
        ToastHelper.makeStyledToast(getContext(), message, Toast.LENGTH_SHORT).toast.show();

        updateRadarView();
        updateButtonIcons();

        SettingsFragment settingsFragment = SettingsFragment.instance;
        if (settingsFragment != null) {
            settingsFragment.loadSettingsValues();
        }
    }

    /**
     * When not in centre mode and an update can be built, snaps the camera to lastLocation and
     * calls setCenterMode(false, false), which hides the centre layout if no popup is open. It
     * then shows exactly one of the map container and the overlay.
     */
    public final void updateRadarView() {
        Settings2 settings = Settings2.getInstance();

        if (!centerOnLocation) {
            CameraUpdate upd = createCameraUpdate();
            if (upd != null) {
                moveCamera(upd, false);
                setCenterMode(false, false);
            }
        }

        if (!settings.showMap) {
            mapFragmentContainer.setVisibility(View.GONE);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.invalidate();
        } else {
            mapFragmentContainer.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.GONE);

            // On the map path, markers are reloaded when flagged. Otherwise any pending radar
            // selection is retried.
            if (needsRefresh) addRadarsToMap2();
            else {
                clearPendingRadar();
            }


        }
    }

    /**
     * Binds the views, creates the overlay, wires the toolbar and starts the map view's lifecycle
     * with the bundle saved under "MapViewBundleKey". Order matters here: nightBitmap is created
     * before the overlay can draw, mapView is set before ensurePopupViewCreated uses it, and
     * updateButtonIcons comes last because it touches every button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        View v = getView();
        resumed = true;

        lastLocation = null;
        System.currentTimeMillis();

        // The overlay's flat mode draws this bitmap unconditionally, so it is created before the
        // overlay exists.
        nightBitmap = createCurrentIcon();

        distanceText = v.findViewById(R.id.tv_distance_nearest);
        descriptionText = v.findViewById(R.id.tv_desc_nearest);
        nearestImage = v.findViewById(R.id.imageNearest);
        canvasContainer = v.findViewById(R.id.canvas_map);

        // The overlay is created in code and placed inside the canvas_map container.
        overlayView = new RadarOverlayView(getContext());
        canvasContainer.addView(overlayView);

        mapFragmentContainer = v.findViewById(R.id.mapFragmentContainer);


        gpsButton = v.findViewById(R.id.gpsOnBarButton);
        gpsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings2 settings = Settings2.getInstance();
                settings.backgroundTracking = !settings.backgroundTracking;
                settings.save();

                int resId = settings.backgroundTracking ? R.string.si : R.string.no;
                String label = getString(R.string.background_gps);
                String message = String.format("%s: %s", label, getString(resId));
                Context context = getContext();
                ToastHelper.makeStyledToast(context, message, Toast.LENGTH_SHORT).toast.show();

                updateButtonIcons();

                SettingsFragment settingsFragment = SettingsFragment.instance;
                if (settingsFragment != null) {
                    settingsFragment.loadSettingsValues();
                }
            }
        });
        // The GPS button starts hidden. Its listener and its icon alpha in updateButtonIcons are
        // still kept up to date.
        gpsButton.setVisibility(View.GONE);

        mapToggleButton = v.findViewById(R.id.showMapBarButton);
        mapToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonHider.scheduleHide();
                toggleMapVisible();
            }
        });

        mapModeButton = v.findViewById(R.id.mapModeBarButton);
        mapModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonHider.scheduleHide();
                Settings2 settings = Settings2.getInstance();
                // Toggles between mode 0 and mode 1. The toast label is taken from the sistemas_v
                // array by that index.
                settings.radarDisplayMode = settings.radarDisplayMode == 0 ? 1 : 0;
                settings.save();

                String[] opcion = getResources().getStringArray(R.array.sistemas_v);
                String message = String.format("%s: %s", getString(R.string.sistema_visualizacion), opcion[settings.radarDisplayMode]);
                Context context = getContext();
                ToastHelper.makeStyledToast(context, message, Toast.LENGTH_SHORT).toast.show();

                // The map's response to the new mode is applied through CameraTiltController once
                // the map is ready. The overlay is redrawn here only when it is the visible view.
                mapView.whenMapReady(new CameraTiltController(RadarMapFragment.this));
                if (!settings.showMap) {
                    overlayView.invalidate();
                }

                updateButtonIcons();

                SettingsFragment settingsFragment = SettingsFragment.instance;
                if (settingsFragment != null) {
                    settingsFragment.loadSettingsValues();
                }
            }
        });

        trafficButton = v.findViewById(R.id.showTrafficBarButton);
        trafficButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonHider.scheduleHide();
                Settings2 settings = Settings2.getInstance();
                settings.showTrafficIncidents = !settings.showTrafficIncidents;
                settings.save();

                setTrafficEnabled(settings.showTrafficIncidents);

                int resId = settings.showTrafficIncidents ? R.string.si : R.string.no;
                String label = getString(R.string.settings_traffic);
                String message = String.format("%s: %s", label, getString(resId));
                Context context = getContext();
                ToastHelper.makeStyledToast(context, message, Toast.LENGTH_SHORT).toast.show();

                updateButtonIcons();

                SettingsFragment settingsFragment = SettingsFragment.instance;
                if (settingsFragment != null) {
                    settingsFragment.loadSettingsValues();
                }
            }
        });

        nightModeButton = v.findViewById(R.id.nightModeBarButton);
        nightModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonHider.scheduleHide();
                Settings2 settings = Settings2.getInstance();
                // Cycles nightModeId 0→1→2→0. The three icons in updateButtonIcons and the
                // night_mode string array are indexed by this value.
                int index = settings.nightModeId;
                ++index;
                settings.nightModeId = index;
                if (index > 2) settings.nightModeId = 0;
                settings.save();

                // Applies the new mode right away. The toast text reads the saved id.
                NightModeManager.getInstance().applyMode(settings.nightModeId);

                String[] modeNames = getResources().getStringArray(R.array.night_mode);
                String message = String.format("%s: %s", getString(R.string.settings_night_mode), modeNames[settings.nightModeId]);
                Context context = getContext();
                ToastHelper.makeStyledToast(context, message, Toast.LENGTH_SHORT).toast.show();

                updateButtonIcons();

                SettingsFragment settingsFragment = SettingsFragment.instance;
                if (settingsFragment != null) {
                    settingsFragment.loadSettingsValues();
                }
            }
        });

        View colorButton = v.findViewById(R.id.nightModeColorButton);
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry of night_mode_colors is parsed with Color.parseColor, which throws on
                // a malformed string.
                String[] colorsInHex = RadarMapFragment.this.getContext().getResources().getStringArray(R.array.night_mode_colors);
                int count = colorsInHex.length;
                int[] colors = new int[count];
                for (int i = 0; i < count; ++i) {
                    colors[i] = Color.parseColor(colorsInHex[i]);
                }

                int colorIndex = Settings2.getInstance().nightColor;
                // The stored index is turned into a colour so that the picker can mark the current
                // choice.
                int selectedColor = AppUtils.nightColorForIndex(colorIndex);

                ColorPickerDialog dlg = ColorPickerDialog.newInstance(4, Shape.CIRCLE, colors, selectedColor);
                ColorPickerDialog.Listener onChange = new ColorPickerDialog.Listener() {
                    @Override
                    public void onColorSelected(int color, String tag) {
                        // The picked colour is mapped back to an index and saved. Re-applying the
                        // current night mode makes the new colour take effect.
                        int newIndex = AppUtils.nightIndexForColor(color);
                        Settings2 settings = Settings2.getInstance();
                        settings.nightColor = newIndex;
                        settings.save();

                        NightModeManager.getInstance().applyMode(settings.nightModeId);

                        SettingsFragment settingsFragment = SettingsFragment.instance;
                        if (settingsFragment != null) {
                            settingsFragment.loadSettingsValues();
                        }
                    }
                };

                dlg.listener = onChange;
                dlg.init();
                // Shown through the activity's platform fragment manager under the tag
                // "color_dialog".
                dlg.show(RadarMapFragment.this.getActivity().getFragmentManager(), "color_dialog");

            }
        });

        proButton = v.findViewById(R.id.proVersionBarButton);
        proButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), GoProActivity.class));
            }
        });

        View addRadarButton = v.findViewById(R.id.addRadarButton);
        addRadarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a location is known. Otherwise it collapses the button bar
                // and opens EditRadarActivity at the current coordinates.
                Location location = lastLocation;
                if (location != null) {
                    // Closing the bar through setBarOpen also cancels any pending auto-hide.
                    buttonHider.setBarOpen(false);

                    Intent intent = EditRadarActivity.createIntent(getContext(), 2,
                            0, location.getLatitude(), location.getLongitude(), null, null);
                    startActivity(intent);
                }
            }
        });

        View tutorialButton = v.findViewById(R.id.tutorialButton);
        tutorialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), TutorialActivity.class));
            }
        });

        newAlertLayout = v.findViewById(R.id.new_alert_layout);

        ImageButton addAlertButton = v.findViewById(R.id.newAlertButton);
        addAlertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Location location = lastLocation;
                if (location != null) {
                    // Any open radar dialog is dismissed before NotifyAlertActivity opens at
                    // lastLocation.
                    Dialog dlg = AppUtils.radarDialog;
                    if (dlg != null && dlg.isShowing()) {
                        AppUtils.radarDialog.dismissIfShowing();
                    }
                    startActivity(NotifyAlertActivity.createIntent(getContext(), lastLocation));
                }
            }
        });
        newAlertLayout.setVisibility(View.GONE);

        // The poll dialog that onDismiss uses to show pendingDialogRadar.
        alertDialog = new RadarPollDialog(getContext());

        radarInfoLayout = v.findViewById(R.id.radar_info_layout);
        radarInfoLayout.setVisibility(View.INVISIBLE);
        toolbarLayout = v.findViewById(R.id.toolbar_layout);

        // The nested bundle read here is the one written by onSaveInstanceState under the same
        // key.
        mapView = (MapView)v.findViewById(R.id.supportMapFragment);
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("MapViewBundleKey") : null);
        mapView.whenMapReady(new MapReadyListener(this));

        // onTouch returns false, so touches on the main layout are not consumed.
        v.findViewById(R.id.mainLayout).setOnTouchListener(this);

        centerMapLayout = v.findViewById(R.id.center_map_layout);

        View centerButton = v.findViewById(R.id.center_button);
        centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCenterMode(false, true);
            }
        });

        visibleButtonsBar = v.findViewById(R.id.visibleButtonsBar);
        collapsedButtonsBar = v.findViewById(R.id.collapsedButtonsBar);

        View toggleBarButton = v.findViewById(R.id.toggleButtonsBar);
        toggleBarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press during the opening animation leaves a bias such as 0.4, which counts as
                // open, so that press closes the bar.
                buttonHider.cancelHide();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)collapsedButtonsBar.getLayoutParams();
                float w = lp.horizontalBias;
                // The bar is closed when its bias is currently 0, and open otherwise.
                buttonHider.setBarOpen(w == 0.0f);
            }
        });

        View showSoundOptions = v.findViewById(R.id.showSoundOptions);
        showSoundOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sound options open as a dialog fragment tagged "sound_options_dialog".
                SettingsHostFragment dialog = new SettingsHostFragment();
                dialog.show(getFragmentManager(), "sound_options_dialog");
            }
        });

        // Both button bars are wrapped as ViewTargets so that skin changes reach them.
        SkinManager.getInstance().register(new ViewTarget(visibleButtonsBar));
        SkinManager.getInstance().register(new ViewTarget(collapsedButtonsBar));

        directionArrow = v.findViewById(R.id.radar_direction_arrow);

        // Must run after mapView is assigned, because it calls updateLayoutForOrientation.
        ensurePopupViewCreated();

        updateButtonIcons();
    }


    /**
     * Runs its body once, guarded by popupGroup being null, and only when the root view exists. It
     * finds the popup views, attaches the click and layout listeners, hides the group and applies
     * the orientation layout.
     */
    private void ensurePopupViewCreated() {
        if (popupGroup == null) {
            View root = getView();
            if (root != null) {
                popupGroup = root.findViewById(R.id.popoupGroup);
                popupContainer = root.findViewById(R.id.container);
                popupContainer.setOnClickListener(new PopupContainerClickListener(this));

                popupMask = root.findViewById(R.id.mask);
                popupMask.addOnLayoutChangeListener(new MaskLayoutChangeListener(this));

                popupBackground = root.findViewById(R.id.popup_background);
                popupBackground.setOnClickListener(new PopupBackgroundClickListener(this));

                popupGroup.setVisibility(View.GONE);

                int orientation = getResources().getConfiguration().orientation;
                updateLayoutForOrientation(orientation);

            }
        }
    }

    /**
     * On/off toggles show full alpha (255) when on and half (128) when off. The display-mode
     * button switches between the 2D and 3D icons.
     */
    public final void updateButtonIcons() {
        Settings2 settings = Settings2.getInstance();
        int[] modes = new int[]{R.drawable.icon_night_auto, R.drawable.icon_night_off, R.drawable.icon_night_on};
        gpsButton.setImageAlpha(settings.backgroundTracking ? 255 : 128);
        mapToggleButton.setImageAlpha(settings.showMap ? 255 : 128);
        mapModeButton.setImageResource(settings.radarDisplayMode == 0 ? R.drawable.icon_2d : R.drawable.icon_3d);
        trafficButton.setImageAlpha(settings.showTrafficIncidents ? 255 : 128);
        // settings.nightModeId must be 0, 1 or 2, or this lookup throws.
        nightModeButton.setImageResource(modes[settings.nightModeId]);
        // The upgrade button is shown only on a free licence.
        proButton.setVisibility(AppUtils.license.isFree() ? View.VISIBLE : View.GONE);
    }


    /**
     * Back is consumed only to close a visible popup. Otherwise false lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean visible = popupGroup.getVisibility() == View.VISIBLE;
        if (visible) {
            hidePopup();
        }
        return visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.radar, container, false);
    }

    /**
     * Publishes instance and registers one receiver for five local actions using the application
     * context. A single unregisterReceiver in onDestroy removes all five registrations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Context context = RadarApp.getAppContext();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);

        local.registerReceiver(broadcastReceiver, new IntentFilter("GPSStatusUpdateMessage"));
        local.registerReceiver(broadcastReceiver, new IntentFilter("DatabaseLoadedMessage"));
        local.registerReceiver(broadcastReceiver, new IntentFilter("CountryChangedMessage"));
        local.registerReceiver(broadcastReceiver, new IntentFilter("GPSUserAlertsUpdatedMessage"));
        local.registerReceiver(broadcastReceiver, new IntentFilter("RadarFiltersChangedMessage"));

        NightModeManager.getInstance();

        // googleMap starts null. moveCamera, setTrafficEnabled and updateArrow check it before
        // use.
        googleMap = null;
    }

    private List<ImageLoader> cachedImagers = new ArrayList<>(1);

    public Dialog dialog;

    /**
     * Always returns false, so the event continues to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.currentTimeMillis();
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Forwards destruction to the map view, stops the broadcasts and clears instance. After this,
     * selectRadar takes the pendingRadar path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        Context context = RadarApp.getAppContext();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);
        local.unregisterReceiver(broadcastReceiver);

        googleMap = null;

        resumed = false;

        instance = null;
    }

    /**
     * When the shared radar dialog closes, any queued radar is shown in the poll dialog. It is
     * cleared even if showRadar throws.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == AppUtils.radarDialog) {
            RadarAlert entry = pendingDialogRadar;
            if (entry != null) {
                try {
                    alertDialog.showRadar(entry);
                } catch (Exception e) {

                }
                pendingDialogRadar = null;
            }
        }
    }

    /**
     * Radar queued for the poll dialog until AppUtils.radarDialog is dismissed.
     */
    public RadarAlert pendingDialogRadar;

    /**
     * Records whether the radar dialog was already open, makes this fragment its dismiss listener
     * and shows the alert. If the dialog is showing, any open poll dialog is closed. A freshly
     * opened dialog starts with no queued radar.
     */
    public void showRadarDialog(RadarAlert entry, int iconWidth, int iconHeight) {
        boolean active = AppUtils.radarDialog.isShowing();
        AppUtils.radarDialog.setOnDismissListener(this);
        AppUtils.radarDialog.showAlert(entry, iconWidth, iconHeight);

        Dialog dlg = AppUtils.radarDialog;
        if (dlg != null && dlg.isShowing()) {
            if (alertDialog.isShowing()) alertDialog.dismiss();
            if (!active) pendingDialogRadar = null;
            GPSTracker gps = GPSTracker.instance;
            // The tracker's current alert is queued only when currentDistance is at most 100. A
            // new dialog at 80 queues it, a new dialog at 150 queues nothing, and an already-open
            // dialog at 150 keeps whatever was queued before.
            if (gps.currentDistance <= 100)
                pendingDialogRadar = gps.currentAlert;
        }
    }

    /**
     * Unregisters from SkinManager. onResume registers again.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
        resumed = false;
        SkinManager manager = SkinManager.getInstance();
        manager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        SkinManager manager = SkinManager.getInstance();
        manager.register(this);

        // Takes the tracker's last location and refreshes without relayout. Both steps are skipped
        // when no tracker exists.
        GPSTracker gps = GPSTracker.instance;
        if (gps != null) {
            lastLocation = gps.lastLocation;
            refreshMap(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses an existing nested bundle if one is present, so the map view writes its state
        // under "MapViewBundleKey".
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Writes into the shared camera builder and leaves zoom unchanged when a location is given.
     */
    public final void updateCamera(Location location) {

        CameraPosition.Builder builder = getCameraBuilder();
        // Tilt is 0° in the flat mode and 45° in any other mode.
        builder.tilt(Settings2.getInstance().radarDisplayMode == 0 ? 0.0f : 45.0f);

        // With no fix, the camera goes north-up to the app's start coordinates at initialZoom.
        if (location == null) {
            builder.target(new LatLng(AppUtils.startLat, AppUtils.startLong));
            builder.bearing(0);
            builder.zoom(initialZoom);
        } else {
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));

            // Only follow the bearing when moving faster than about 5 km/h
            if (location.hasBearing() && location.getSpeed() > 1.38889f) {
                // Below the speed threshold the builder keeps its previous bearing, so the map
                // stops turning while nearly still.
                float bearing = location.getBearing() * 1.0f;
                builder.bearing(bearing);
            }


        }
    }

    /**
     * Rotates the arrow toward selectedRadar. It returns early without a selected radar and
     * expects lastLocation to be set alongside it, as updateNearest does.
     */
    public final void updateArrow() {
        RadarAlert radar = selectedRadar;
        if (radar == null) return;
        Location location = lastLocation;

        // atan2 of the degree differences gives a counter-clockwise angle from east. The result is
        // truncated to whole degrees.
        double dx = radar.longitude - location.getLongitude();
        double dy = radar.latitude - location.getLatitude();
        int inDegree = (int) Math.toDegrees(Math.atan2(dy, dx));


        // Normalize to [0, 360)
        inDegree = inDegree % 360;
        if (inDegree < 0) {
            inDegree = 360 + inDegree;
        }
        // Convert the math angle into a clockwise rotation from north
        inDegree = (360 - inDegree + 90) % 360;

        // Worked values: a radar due east gives atan2 0, then (360-0+90)%360 = 90. A radar due
        // north gives 90, then 360%360 = 0.
        float result = (float) inDegree;
        GoogleMap map = googleMap;
        if (map != null) {
            // Accounting for map rotation
            float bearing = map.getCameraPosition().bearing;
            // Subtracting the camera bearing keeps the arrow correct on a rotated map. With
            // bearing 90 and a radar due north, the result is -90, pointing left.
            result -= 1.0f * bearing;
        }

        directionArrow.setRotation(result);
    }

    /**
     * A null location is ignored. The first call builds the marker from googleMap, so the map must
     * be available by then. Later calls only move the marker.
     */
    public final void updateLocationMarker(Location location) {
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

            if (locationMarker == null) {
                GoogleMap map = googleMap;
                MarkerOptions options = new MarkerOptions();
                options.position(position);
                // zIndex 1 keeps the location icon above markers left at the default of 0. A flat
                // marker with a centred anchor rotates about its middle.
                options.zIndex(1.0f);
                options.anchor(0.5f, 0.5f);
                options.flat(true);
                options.icon(BitmapDescriptorFactory.fromBitmap(createCurrentIcon()));
                locationMarker = map.addMarker(options);

            } else {
                locationMarker.setPosition(position);

            }

            // The marker turns with the heading only above about 5 km/h. Otherwise it keeps its
            // last rotation.
            if (location.hasBearing() && location.getSpeed() > 1.38889f) {
                Marker marker = locationMarker;
                float bearing = location.getBearing();
                Objects.requireNonNull(marker);
                marker.setRotation(bearing);
            }
        }
    }

    /**
     * Swaps the day or night backgrounds, tints the panels and arrow, restyles the map through
     * MapStyleCallback once it is ready, and rebuilds the location icon for both the map marker
     * and the overlay.
     */
    @Override
    public void setSkinColor(int skinColor) {

        boolean nightMode = NightModeManager.getInstance().nightMode;

        if (nightMode) {
            radarInfoLayout.setBackgroundResource(R.drawable.radar_info_background_night);
            toolbarLayout.setBackgroundResource(R.drawable.toolbar_background_night);
        } else {
            radarInfoLayout.setBackgroundResource(R.drawable.radar_info_background_day);
            toolbarLayout.setBackgroundResource(R.drawable.toolbar_background_day);
        }

        SkinTinter.tintGroup(radarInfoLayout, skinColor);

        SkinTinter.tintImage(directionArrow, skinColor);
        SkinTinter.tintGroup(toolbarLayout, skinColor);
        SkinTinter.tintGroup(newAlertLayout, skinColor);
        SkinTinter.tintGroup(centerMapLayout, skinColor);


        mapView.whenMapReady(new MapStyleCallback(this, nightMode, skinColor));

        // The same fresh icon replaces the map marker's icon and nightBitmap, which the overlay
        // draws in its flat mode.
        Bitmap image = createCurrentIcon();
        if (locationMarker != null) {
            locationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(image));
        }

        nightBitmap = image;
    }


}
