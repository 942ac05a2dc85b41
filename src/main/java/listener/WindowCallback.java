package listener;

/** The host of a popup menu: dims its window while the menu is open and hears item clicks. */
public interface WindowCallback {
    /**
     * 1 is fully opaque; PopupHelper passes 0.5 on show and 1 on dismiss.
     */
    void setWindowAlpha(float alpha);

    void onMenuItemClick(int position);
}
