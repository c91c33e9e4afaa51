/*
 * Declares the integer getters a style source supplies for a shape: colors, gradient, stroke,
 * corners, insets, padding, transforms, size limits, levels and five layer start and end pairs.
 * Only getDefaultTintAlpha and getPositions have bodies, both returning 0, so an implementation
 * may leave out those two.
 */
package app.shape.api;

public interface ShapeStyle {
    int getColors();

    int getSingleColor();

    default int getDefaultTintAlpha() {
        return 0;
    }

    int getOrientation();

    int getAngle();

    int getType();

    int getInsetLeft();

    int getInsetRight();

    int getInsetTop();

    int getInsetBottom();

    int getRadius();

    int getSize();

    int getDashGap();

    int getDashWidth();

    int getStrokeDashArray();

    int getElevation();

    int getMaxLevel();

    int getDefaultLevel();

    int getStartLevel();

    int getCenterRadius();

    int getCenterX();

    int getCenterY();

    int getGravity();

    int getTintMode();

    int getTint();

    int getPaddingBottom();

    int getPaddingEnd();

    int getPaddingStart();

    int getPaddingTop();

    int getTranslationX();

    int getTranslationY();

    int getAlpha();

    int getMinWidthValue();

    int getMinHeightValue();

    int getMaxWidthValue();

    int getMaxHeightValue();

    int getRadiusValue();

    int getRadiusRatio();

    int getRotation();

    int getScaleX();

    int getScaleY();

    int getStrokeLineCap();

    int getStrokeLineJoin();

    /**
     * Positions come back as one int here, not as an array of stops.
     */
    default int getPositions() {
        return 0;
    }

    int getShape();

    int getWidth();

    int getHeight();

    int getSolidColor();

    int getPadding();

    int getPaddingLeft();

    int getPaddingRight();

    /**
     * The gradient start, center and end colors are separate getters rather than one array.
     */
    int getGradientStart();

    int getGradientCenter();

    int getGradientEnd();

    int getGradientType();

    int getStrokeWidth();

    int getStrokeColor();

    int getDefaultStrokeColor();

    int getStrokeStart();

    int getStrokeCenter();

    int getStrokeEnd();

    int getStrokeInset();

    int getCornerRadius();

    int getCornerRadiusOffset();

    int getCornerSize();

    int getCornerSizeOffset();

    int getInset();

    int getElevationRes();

    int getBlur();

    int getBlurRes();

    /**
     * Each of layers one through five has a start and an end getter. Adding a layer means adding a
     * pair here, and every implementation must then supply it.
     */
    int getLayer1Start();

    int getLayer1End();

    int getLayer2Start();

    int getLayer2End();

    int getLayer3Start();

    int getLayer3End();

    int getLayer4Start();

    int getLayer4End();

    int getLayer5Start();

    int getLayer5End();
}
