/*
 * Holds one integer dimension resource id, assigned once in a static initializer.
 */
package ads.manager;

public abstract class AdDimenIds {
    public static final int dimenResId;

    static {
        dimenResId = 2131166071;
    }
}
