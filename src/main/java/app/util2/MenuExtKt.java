/*
 * Menu helpers that hide items, tint the select-all and favorite icons, swap the favorite item's
 * title and icon according to its state, and color two tab titles so one is highlighted. Colors,
 * ids, strings and drawables all come from the res classes, and all tinting goes through
 * DrawableTintKt.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import res.AppColors;
import res.AppDrawables;
import res.AppIds;
import res.AppStrings;

public abstract class MenuExtKt {
    public static final void setItemHidden(@NonNull MenuItem menuItem, boolean isHidden) {
        Intrinsics.checkNotNullParameter(menuItem, "<this>");
        // Inverts the flag because setVisible takes visibility, not hiddenness.
        menuItem.setVisible(!isHidden);
    }


    public static final void tintMenuIcons(@NonNull Menu menu, @NonNull Context context) {
        Intrinsics.checkNotNullParameter(menu, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");

        // One color is resolved once and applied to both icons; items that are absent or have no
        // icon are skipped.
        int tintColor = ContextCompat.getColor(context, AppColors.iconTint);

        MenuItem selectAllMenuItem = menu.findItem(AppIds.selectAll);
        Drawable selectAllIcon = selectAllMenuItem != null ? selectAllMenuItem.getIcon() : null;
        if (selectAllIcon != null) {
            DrawableTintKt.tintDrawable(selectAllIcon, tintColor);
        }

        MenuItem favoriteMenuItem = menu.findItem(AppIds.favorite);
        Drawable favoriteIcon = favoriteMenuItem != null ? favoriteMenuItem.getIcon() : null;
        if (favoriteIcon != null) {
            DrawableTintKt.tintDrawable(favoriteIcon, tintColor);
        }
    }

    public static final void updateFavoriteItem(@NonNull Menu menu, @NonNull Context context, boolean isFavorite) {
        Intrinsics.checkNotNullParameter(menu, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");

        if (isFavorite) {
            // findItem is not null-checked here, so the menu has to contain the favorite item or
            // setTitle throws.
            MenuItem item = menu.findItem(AppIds.favorite);
            item.setTitle(context.getString(AppStrings.favoriteSelected));
            Drawable item_icon = ContextCompat.getDrawable(context, AppDrawables.favoriteSelected);
            if (item_icon != null) {
                // The selected icon takes the favorite color, while the unselected branch below
                // uses the ordinary icon tint.
                DrawableTintKt.tintDrawable(item_icon, ContextCompat.getColor(context, AppColors.favoriteTint));
            }

            item.setIcon(item_icon);
            return;
        }

        MenuItem item2 = menu.findItem(AppIds.favorite);
        item2.setTitle(context.getString(AppStrings.favoriteUnselected));
        Drawable item_icon2 = ContextCompat.getDrawable(context, AppDrawables.favoriteUnselected);
        if (item_icon2 != null) {
            DrawableTintKt.tintDrawable(item_icon2, ContextCompat.getColor(context, AppColors.iconTint));
        }

        item2.setIcon(item_icon2);
    }

    private static final void setTitleColor(final MenuItem menuItem, @ColorInt int i) {
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        // The span runs from 0 to the title length, so the whole title takes the color and is
        // replaced by the styled text.
        spannableString.setSpan(new ForegroundColorSpan(i), 0, spannableString.length(), 0);
        menuItem.setTitle(spannableString);
    }


    public static final void highlightTab(final Menu menu, final Context context, int i) {
        Intrinsics.checkNotNullParameter(menu, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");

        int highlightColor = ContextCompat.getColor(context, AppColors.highlight);
        int defaultColor = ContextCompat.getColor(context, AppColors.normal);

        MenuItem item = menu.findItem(AppIds.videoTab);
        MenuItem item2 = menu.findItem(AppIds.folderTab);

        // Index 0 highlights folderTab and gives videoTab the normal color; any other index does
        // the reverse. For example, i = 1 gives videoTab the highlight color and folderTab the
        // normal color.
        if (i == 0) {
            if (item != null) {
                setTitleColor(item, defaultColor);
            }
            if (item2 != null) {
                setTitleColor(item2, highlightColor);
            }
        } else {
            if (item2 != null) {
                setTitleColor(item2, defaultColor);
            }
            if (item != null) {
                setTitleColor(item, highlightColor);
            }
        }
    }
}
