package ads.manager;

public abstract class AdLayoutIds {
    /**
     * Fixed resource id held as a constant and set in the static block.
     */
    public static final int layoutResId;

    static {
        layoutResId = 2131100710;
    }
}
