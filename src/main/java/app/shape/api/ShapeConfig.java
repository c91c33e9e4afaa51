/*
 * Integer size limits, density and scale that implementations supply.
 */
package app.shape.api;

public interface ShapeConfig {
    int getMinWidth();

    int getMinHeight();

    int getMaxWidth();

    int getMaxHeight();

    int getDensity();

    int getScale();

}
