package com.fenvaro.baselyric.ui.activity

import android.os.Bundle
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import lyrics.web.WebSearchFragment

/**
 * Hosts the web lyric search for the song in the extras id, song and artist. Back goes to the
 * search page's history first; the screen closes when the search leaves. A lyric imported on the
 * way makes the result RESULT_OK.
 */
class AllLyricActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, the fragment manager restores the fragment and its back stack itself.
        if (savedInstanceState == null) {
            val fragment = WebSearchFragment.newInstance(
                intent.getLongExtra("id", 0),
                intent.getStringExtra("song") ?: "",
                intent.getStringExtra("artist") ?: ""
            )
            // It goes on the back stack, so when the search pops itself the count drops to 0 and
            // the screen closes.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, SEARCH_TAG)
                .addToBackStack(null)
                .commit()
        }
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        // Without the fragment, back just closes the screen.
        onBackPressedDispatcher.addCallback(this) {
            (supportFragmentManager.findFragmentByTag(SEARCH_TAG) as? WebSearchFragment)?.navigateBack()
                ?: finish()
        }
    }

    fun setLyricChanged(changed: Boolean) {
        setResult(if (changed) RESULT_OK else RESULT_CANCELED)
    }

    private companion object {
        const val SEARCH_TAG = "web_search"
    }
}
