/*
 * Holds the views of the toggle fragment layout. Each field is looked up once, when the binding is
 * built from the view that inflate returns.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.video.ui.widget.view.VerticalSwipeRefreshLayout
import com.fenvaro.videolibrary.widget.view.TopBarView
import res.R

/** The views of layout fragment_toggle (written by hand: the build has no view binding generator). */
class FragmentToggleBinding private constructor(val root: View) {
    /**
     * requireViewById throws if the id is missing, so a layout without any one of these views
     * fails when the binding is built, not later when the view is used.
     */
    val appBar: LinearLayout = ViewCompat.requireViewById(root, R.id.app_bar)
    val topBar: TopBarView = ViewCompat.requireViewById(root, R.id.top_bar)
    val layoutPermission: LinearLayout = ViewCompat.requireViewById(root, R.id.layout_permission)
    val btnPermission: Button = ViewCompat.requireViewById(root, R.id.btn_permission)
    val layoutAds: FrameLayout = ViewCompat.requireViewById(root, R.id.layout_ads)
    val swipeRefresh: VerticalSwipeRefreshLayout = ViewCompat.requireViewById(root, R.id.swipe_refresh)
    val recyclerView: RecyclerView = ViewCompat.requireViewById(root, R.id.recycler_view)
    val emptyView: TextView = ViewCompat.requireViewById(root, R.id.empty_view)
    val viewPager: ViewPager2 = ViewCompat.requireViewById(root, R.id.view_pager)
    val fab: Button = ViewCompat.requireViewById(root, R.id.fab)

    companion object {
        // When attach is true, LayoutInflater returns the parent instead of the inflated layout,
        // so root is then the parent. The lookups still work because they search every descendant.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentToggleBinding(inflater.inflate(R.layout.fragment_toggle, parent, attach))
    }
}
