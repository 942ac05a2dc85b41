package fenvaro.music.player.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fenvaro.music.player.R;

/** The equalizer screen: EqualizerPageFactory's three pages in a pager. */
public class EQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
    }
}
