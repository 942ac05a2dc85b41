package app.model;

/**
 * Base type of the model builders (DimensionsBuilder); missing from the first commit, and no
 * caller uses any member of it.
 */
public abstract class Builder {
}
