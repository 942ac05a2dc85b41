package app.model;

/**
 * Base type of the model builders (DimensionsBuilder); no caller uses any member of it.
 */
public abstract class Builder {
}
