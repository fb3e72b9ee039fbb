/*
 * Builds the launch intent for a screen that edits a reported radar and hosts EditRadarFragment
 * full screen. createIntent packs the fragment arguments into one bundle under "args", and
 * onCreate passes that bundle unchanged to a new fragment.
 */
package com.bridemex.radarbot.useralerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.radar.BaseActivity;
import app.alert.notify.EditRadarFragment;

public class EditRadarActivity extends BaseActivity {
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  public static Intent createIntent(Context context, int problem,
                                    int source, double longitude, double latitude,
                                    String countryName, String message) {
    Intent intent = new Intent(context, EditRadarActivity.class);
    String tag = EditRadarFragment.TAG;

    // The capacity of 2 is only an initial size; the bundle grows to hold the four entries.
    Bundle bundle = new Bundle(2);
    bundle.putInt(EditRadarFragment.KEY_MODE, 1);
    // KEY_PROBLEM always gets DEFAULT_VALUE (0); the caller's problem value goes only into
    // RadarData.
    bundle.putInt(EditRadarFragment.KEY_PROBLEM, DEFAULT_VALUE);

    bundle.putParcelable(EditRadarFragment.KEY_SOURCE_RADAR, new EditRadarFragment.RadarData(problem, source, longitude, latitude, countryName));
    bundle.putString(EditRadarFragment.KEY_MESSAGE, message);

    intent.putExtra("args", bundle);

    return intent;
  }

  @Override
  public void onCreate(@Nullable Bundle state) {
    super.onCreate(state);

    // On re-creation the fragment manager restores the fragment itself, so adding it again would
    // stack a duplicate.
    if (state == null) {
      Bundle args = getIntent().getBundleExtra("args");

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      EditRadarFragment fragment = new EditRadarFragment();
      fragment.setArguments(args);
      ft.add(android.R.id.content, fragment);
      ft.commit();
    }
  }
}
