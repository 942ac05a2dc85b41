package decoration;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/** The divider between the rows of a list. */
public class ListDividerDecoration extends DividerItemDecoration {
    /**
     * orientation is DividerItemDecoration.VERTICAL or HORIZONTAL.
     */
    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
