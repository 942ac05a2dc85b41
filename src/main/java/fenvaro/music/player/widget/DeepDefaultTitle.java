package fenvaro.music.player.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import fenvaro.music.player.R;
import listener.TitleActionListener;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * The library's title bar: back, title, and the search, equalizer, multi-select, add and sort
 * buttons, each shown as its setter says. The sort button opens the sort orders and the grid/list
 * choice that the page acts on (see LibraryActivity.handleMenuAction); every click goes to the
 * TitleActionListener.
 */
public class DeepDefaultTitle extends LinearLayout {
    private final TextView back, title, search, eq, select, add, menu;
    private GiftSwitchView gift;
    private TitleActionListener listener;
    private int sort;
    private int pagerPosition;
    /** The items (0-7 sort orders, 8 grid, 9 list) that each library tab acts on, by position. */
    private static final int[][] TAB_ITEMS = {{8, 9}, {0, 1, 2, 3, 4, 5, 8, 9}, {0, 1, 6, 7}, {0, 1, 3, 5, 6, 8, 9},
            {0, 1, 8, 9}, {8, 9}, {0, 1, 8, 9}, {0, 1, 4, 5, 8, 9}};

    public DeepDefaultTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // These lambdas may call the listener directly because button() only runs them while a
        // listener is set.
        back = button(R.string.lib_back, v -> listener.onBackClick());
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(18);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        search = button(R.string.lib_search, v -> listener.onSearchClick());
        eq = button(R.string.lib_eq, v -> listener.onEqualizerClick());
        select = button(R.string.lib_select, v -> listener.onMultiSelectClick());
        add = button(R.string.add, v -> listener.onTitleClick());
        menu = button(R.string.lib_sort, v -> showSortMenu());
        // Add starts hidden; the other buttons start shown until their setters hide them.
        add.setVisibility(GONE);
    }

    /**
     * Every action is wrapped so a click with no listener, or after release, does nothing.
     */
    private TextView button(int text, OnClickListener click) {
        TextView action = new TextView(getContext());
        action.setText(text);
        action.setTextColor(0xFFFFFFFF);
        // The padding is in pixels, not dp.
        action.setPadding(16, 16, 16, 16);
        action.setOnClickListener(v -> {
            if (listener != null) click.onClick(v);
        });
        addView(action);
        return action;
    }

    private void showSortMenu() {
        // Anchored to the sort button so the menu opens beside it.
        PopupMenu popup = new PopupMenu(getContext(), menu);
        Menu sortMenu = popup.getMenu();
        int[] labels = {R.string.lib_sort_title, R.string.lib_sort_title_desc, R.string.lib_sort_album, R.string.lib_sort_artist,
                R.string.lib_sort_duration, R.string.lib_sort_year, R.string.lib_sort_songs, R.string.lib_sort_tracks,
                R.string.lib_view_grid, R.string.lib_view_list};
        // An artist page (sort 7) acts on the favourites tab's items, a playlist page (10) on the tracks tab's.
        int[] items = sort == 7 ? TAB_ITEMS[7] : sort == 10 ? TAB_ITEMS[1] : TAB_ITEMS[pagerPosition];
        // pagerPosition must be 0..7 unless sort is 7 or 10, or the lookup throws. Id and order
        // are the label index, so the menu keeps 0-9 order and the switch maps the id back.
        for (int i : items) sortMenu.add(0, i, i, labels[i]);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0: listener.onSortTitleAscClick(); break;
                case 1: listener.onSortTitleDescClick(); break;
                case 2: listener.onSortAlbumClick(); break;
                case 3: listener.onSortArtistClick(); break;
                case 4: listener.onSortDurationClick(); break;
                case 5: listener.onSortYearClick(); break;
                case 6: listener.onSortSongCountClick(); break;
                case 7: listener.onSortTrackCountClick(); break;
                case 8: listener.onFilterAllClick(); break;
                // Grid (8) calls onFilterAllClick. List (9), the only other id added, falls to
                // this default.
                default: listener.onFilterNoneClick(); break;
            }
            return true;
        });
        popup.show();
    }

    public void setTitleOnClickListener(TitleActionListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setHomeIcon(boolean show) {
        back.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMultiIcon(boolean show) {
        select.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMenuIcon(boolean show) {
        menu.setVisibility(show ? VISIBLE : GONE);
    }

    /** Lights the equalizer button when on; the button stays, so the equalizer can always be opened. */
    public void setEqIcon(boolean on) {
        eq.setSelected(on);
        // The button stays clickable when off and is only dimmed.
        eq.setAlpha(on ? 1f : 0.7f);
    }

    public void setSearchIcon(boolean show) {
        search.setVisibility(show ? VISIBLE : GONE);
    }

    public void setAddIcon(boolean show) {
        add.setVisibility(show ? VISIBLE : GONE);
    }

    /** Which set of sort orders the page offers (0 library tabs, 7 artist, 10 playlist). */
    public void setSort(int sort) {
        // Any value other than 7 or 10 uses the current tab's items.
        this.sort = sort;
    }

    public void setViewPagerPosition(int position) {
        pagerPosition = position;
    }

    /** The status bar inset is applied by the screen's root, so no extra top padding is added. */
    public void setAddStatusHeight(boolean add) {
        // Padding is cleared on every side whatever add is.
        setPadding(0, 0, 0, 0);
    }

    /** The promotion switch: a plain view (stand-in), shown in the library title only. */
    public void setUpToolbarGift(Activity activity) {
        gift = new GiftSwitchView(activity);
        gift.setOnClickListener(v -> {
            // The null check covers clicks after release.
            if (listener != null) listener.onGiftClick(gift);
        });
        // The layout size is zero by zero, so the switch takes no room and never shifts the other
        // buttons.
        addView(gift, new LayoutParams(0, 0));
    }

    public void setSwitchGiftVisible(boolean visible) {
        // Does nothing before setUpToolbarGift has made the switch.
        if (gift != null) gift.setVisibility(visible ? VISIBLE : GONE);
    }

    public void release() {
        // After this, the wrapped buttons drop every click; the views stay in place.
        listener = null;
    }
}
