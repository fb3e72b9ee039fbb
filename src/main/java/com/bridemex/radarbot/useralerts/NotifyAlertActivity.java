/*
 * Builds the launch intent for the alert reporting screen and hosts NotifyAlertFragment in the
 * content area. The location travels in a bundle under "args", which onCreate hands unchanged to
 * the fragment as its arguments.
 */
package com.bridemex.radarbot.useralerts;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.radar.BaseActivity;
import app.alert.notify.NotifyAlertFragment;

public class NotifyAlertActivity extends BaseActivity {
  public NotifyAlertActivity() {
  }

  public static Intent createIntent(Context context, Location location) {
    Intent intent = new Intent(context, NotifyAlertActivity.class);
    int[] alertTypes = NotifyAlertFragment.ALERT_TYPE_ORDER;
    Bundle bundle = new Bundle(1);
    // The fragment reads this entry under the key "location"; a null location is stored as null.
    bundle.putParcelable("location", location);
    intent.putExtra("args", bundle);
    return intent;
  }

  @Override
  public void onCreate(@Nullable Bundle state) {
    super.onCreate(state);
    // Adds the fragment only on first creation; after re-creation the fragment manager restores
    // the existing one.
    if (state == null) {
      Bundle args = this.getIntent().getBundleExtra("args");
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      NotifyAlertFragment fragment = new NotifyAlertFragment();
      fragment.setArguments(args);
      ft.add(android.R.id.content, fragment);
      ft.commit();
    }

  }
}
