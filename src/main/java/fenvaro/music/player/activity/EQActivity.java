/*
 * Shows the equalizer screen as a pager. Each page is made by EqualizerPageFactory.createPage for
 * positions 0 to 2.
 */
package fenvaro.music.player.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.equalizer.EqualizerPageFactory;

import fenvaro.music.player.R;

/** The equalizer screen: EqualizerPageFactory's three pages in a pager. */
public class EQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        ViewPager pager = findViewById(R.id.eq_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the
        // other pages stay STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return EqualizerPageFactory.createPage(position);
            }

            @Override
            public int getCount() {
                // Pages are created only for positions below this count, so createPage is asked
                // for 0, 1 and 2.
                return 3;
            }
        });
    }
}
