/*
 * Mutable holder for integer width, depth and height, each 0 until set. The protected constructor
 * limits creation to this package, where DimensionsBuilder uses it, and to subclasses.
 */
package app.model;

public class Dimensions {

    private int width;
    private int depth;
    private int height;

    protected Dimensions() {}

    /**
     * Get width
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get height
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get depth
     * @return depth
     */
    public int getDepth() {
        return depth;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
