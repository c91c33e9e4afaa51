/*
 * Integer getters for shape attributes. Only getStrokeStyle has a default body, which returns 0,
 * so implementers may omit it.
 */
package app.shape.api;

public interface ShapeAttrs {
    int getShapeType();

    int getSolidColor();

    int getStrokeColor();

    default int getStrokeStyle() {
        return 0;
    }

    int getThickness();

    int getSingleLevel();

    int getInnerRadius();

    int getGradientCenterX();

    int getInnerHeight();

    int getInnerWidth();

    int getCornerRadiusX();

    int getGradientType();

}
