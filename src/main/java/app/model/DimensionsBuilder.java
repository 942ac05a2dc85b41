/*
 * Chains setter calls onto one Dimensions created in the constructor, then hands out that same
 * object from build.
 */
package app.model;

public class DimensionsBuilder extends Builder {

    private Dimensions dimensions;

    public DimensionsBuilder() {
        dimensions = new Dimensions();
    }

    public DimensionsBuilder withWidth(int width) {
        dimensions.setWidth(width);
        return this;
    }

    public DimensionsBuilder withHeight(int height) {
        dimensions.setHeight(height);
        return this;
    }

    public DimensionsBuilder withDepth(int depth) {
        dimensions.setDepth(depth);
        return this;
    }

    /**
     * Returns the held instance, not a copy, so later with-calls still change an object already
     * built.
     */
    public Dimensions build() {
        return dimensions;
    }
}
