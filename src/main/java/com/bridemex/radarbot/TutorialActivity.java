package com.bridemex.radarbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.radar.BaseActivity;

import com.bridemex.radars_uk_free.R;

/**
 * The short guide to the radar map, shown on the first start and from the map's help button. Its
 * one button closes it.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
