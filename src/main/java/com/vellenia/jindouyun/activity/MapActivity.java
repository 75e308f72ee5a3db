package com.vellenia.jindouyun.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vellenia.jindouyun.weidget.CompassView;

/**
 * Opened by the riding tab's map button; shows the direction dial full screen.
 */
public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CompassView(this));
    }
}
