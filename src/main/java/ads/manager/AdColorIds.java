/*
 * Holds one integer color resource id, assigned once in a static initializer.
 */
package ads.manager;

public abstract class AdColorIds {
    public static final int colorResId;

    static {
        colorResId = 2131100710;
    }
}
