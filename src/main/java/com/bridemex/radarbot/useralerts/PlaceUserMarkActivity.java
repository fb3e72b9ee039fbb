/*
 * Lets the user choose a position on a map, shown with a mark icon and OK and Cancel buttons. The
 * latitude and longitude come from the launch extras, or from saved state after re-creation, and
 * are written back on save. Every lifecycle callback is forwarded to the MapView, whose own state
 * is kept in a nested bundle. Map readiness and button clicks go to listener objects built with
 * this activity.
 */
package com.bridemex.radarbot.useralerts;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridemex.radarbot.map.MapView;
import com.bridemex.radars_uk_free.R;

import app.text.util.Helpers;
import app.map.MapLayer;
import app.radar.BaseActivity;
import app.alert.notify.PlaceMarkOkListener;
import app.alert.notify.PlaceMarkCancelListener;
import app.alert.notify.PlaceMarkMapReadyListener;

import com.google.android.gms.maps.GoogleMap;

public class PlaceUserMarkActivity extends BaseActivity {
  /**
   * The saved-state and extra keys start with the package name and this class name, so they do not
   * collide with other entries in the same bundle.
   */
  public static final String KEY_PREFIX = Helpers.newBuilderOf("com.bridemex.radars_uk_free.").append(PlaceUserMarkActivity.class.getSimpleName()).append(".").toString();
  public static final String KEY_LATITUDE = Helpers.concatTwo(KEY_PREFIX, "latitude");
  public static final String KEY_LONGITUDE = Helpers.concatTwo(KEY_PREFIX, "longitude");
  public static float markSizeDp = 10;
  public static float markSizePx;
  @Nullable
  public MapView mapView;
  @Nullable
  public GoogleMap googleMap;
  public boolean active;
  @Nullable
  public MapLayer markerHelper;
  public View markIcon;
  public double latitude;
  public double longitude;

  public PlaceUserMarkActivity() {
    this.active = true;
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    this.setContentView(R.layout.activity_place_mark);
    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    // Converts the mark size to pixels for this screen; for example, 10 dp at density 2.0 gives 20
    // px.
    markSizePx = markSizeDp * metrics.density;
    // Saved state wins over the launch extras, so a re-created screen keeps the last chosen point;
    // a missing key reads as 0.0.
    Bundle args = state != null ? state : this.getIntent().getExtras();
    if (args != null) {
      this.latitude = args.getDouble(KEY_LATITUDE);
      this.longitude = args.getDouble(KEY_LONGITUDE);
    }

    this.mapView = this.findViewById(R.id.fragment_map);
    // Null on first creation; otherwise the map gets back the nested bundle it filled in
    // onSaveInstanceState.
    Bundle mapState = state == null ? null : state.getBundle("MapViewBundleKey");
    this.mapView.onCreate(mapState);
    this.mapView.whenMapReady(new PlaceMarkMapReadyListener(this));
    this.markIcon = this.findViewById(R.id.icon_mark);
    this.findViewById(R.id.button_ok).setOnClickListener(new PlaceMarkOkListener(this));
    this.findViewById(R.id.button_cancel).setOnClickListener(new PlaceMarkCancelListener(this));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.mapView.onDestroy();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    this.mapView.onLowMemory();
  }

  @Override
  public void onPause() {
    // The map is paused before super, mirroring onResume, where it resumes after super.
    this.mapView.onPause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    this.mapView.onResume();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle state) {
    super.onSaveInstanceState(state);
    state.putDouble(KEY_LATITUDE, this.latitude);
    state.putDouble(KEY_LONGITUDE, this.longitude);
    // Reuses the nested bundle if one exists, or attaches a new one first; the map then writes
    // into that same bundle, so its data ends up in state.
    Bundle mapState = state.getBundle("MapViewBundleKey");
    if (mapState == null) {
      mapState = new Bundle();
      state.putBundle("MapViewBundleKey", mapState);
    }

    this.mapView.onSaveInstanceState(mapState);
  }

  @Override
  public void onStart() {
    super.onStart();
    this.mapView.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    this.mapView.onStop();
  }
}
