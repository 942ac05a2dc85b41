package com.fenvaro.musicwidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The widgets' button target: a one-pixel, see-through activity that brings the app to the front,
 * passes the button's action on to the music service as a broadcast in this package, and closes.
 */
public class WidgetOnePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shrinks the window to one pixel so the hop through this activity shows nothing on
        // screen.
        getWindow().setLayout(1, 1);
        String action = getIntent().getAction();
        if (action != null) {
            // setPackage keeps the broadcast inside this app, so only its own receivers get the
            // button's action.
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
        finish();
    }
}
