/*
 * Copies the ids of the six widget layouts out of the generated R class into static final
 * constants; the private constructor keeps the class from being instantiated.
 */
package resources;

import fenvaro.music.player.R;

/** The layouts of the six widget sizes. */
public final class WidgetLayouts {
    public static final int widget2x2 = R.layout.widget2x2;
    public static final int widget2x2_2 = R.layout.widget2x2_2;
    public static final int widget4x1 = R.layout.widget4x1;
    public static final int widget4x2 = R.layout.widget4x2;
    public static final int widget4x4 = R.layout.widget4x4;
    public static final int widget4x4_2 = R.layout.widget4x4_2;

    private WidgetLayouts() {
    }
}
