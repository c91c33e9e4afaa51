/*
 * Holds the copyable state of a gradient shape drawable: colors, levels, stops, corner radii,
 * sizes, insets and a valid flag derived from them. newDrawable builds a GradientShape from this
 * state. The color, level and shape-level setters recompute valid through updateValid. setAngle,
 * setCornerRadius and setCornerRadii do not, so valid reflects new corners only after the next
 * updateValid call.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class GradientState extends Drawable.ConstantState {
    public int[] colors;
    public float[] positions;
    public int level = 0;

    public Rect padding;

    public int changingConfigurations;
    public boolean opaque;
    public boolean useLevel;
    public int shapeType;
    public int shapeWidth;
    public int shapeHeight;

    public boolean hasSingleColor;
    public boolean hasSingleLevel;
    public float strokeWidth;
    public float innerRadiusRatio;
    public float thicknessRatio;

    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float gradientRadiusRatio = 0.5f;

    public int singleColor;         // if only one color is in the gradient

    public int[] gradientLevels;
    public int[] solidColors;

    public int angle = 0;
    public int startLevel = 270;

    public int shapeLevel = -1;


    public int singleLevel;          // if only one level is in the gradient

    public float cornerRadius;
    public float dashWidth;
    public float[] cornerRadii;

    public int endAngle = 270;
    public int sweepLevel = -1;

    public int minLevel = -1;
    public int innerWidth = -1;
    public int thickness = -1;
    public int maxLevel;
    public int getChangingConfigurations() {
        return changingConfigurations;
    }

    public void setShapeLevel(int level) {
        this.shapeLevel = level;
        updateValid();
    }

    public void setLevel(int level) {
        this.level = level;
        updateValid();
    }

    /**
     * A null array counts as the single color 0. A single entry becomes singleColor. Two or more
     * entries are kept as solidColors, and the caller's array is stored as it is.
     */
    public void setColors(int ... colors) {
        if (colors == null) {
            this.singleColor = 0;
            this.hasSingleColor = true;
            updateValid();
            return;
        }
        if (colors.length == 1) {
            this.hasSingleColor = true;
            this.singleColor = colors[0];
            this.solidColors = null;
        } else {
            this.hasSingleColor = false;
            this.singleColor = 0;
            this.solidColors = colors;
        }
        updateValid();
    }

    /**
     * Both overloads ignore resources and pass this state object itself to GradientShape.
     */
    public Drawable newDrawable() {
        return new GradientShape(this);
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public Drawable newDrawable(Resources res) {
        return new GradientShape(this);
    }

    public GradientState() {
    }

    /**
     * Mirrors setColors for levels: null means single level 0, one entry becomes singleLevel, and
     * longer arrays are stored as gradientLevels.
     */
    public void setGradientLevels(int ... levels) {
        if (levels == null) {
            this.singleLevel = 0;
            this.hasSingleLevel = true;
            updateValid();
            return;
        }
        if (levels.length == 1) {
            this.hasSingleLevel = true;
            this.singleLevel = levels[0];
            this.gradientLevels = null;
        } else {
            this.hasSingleLevel = false;
            this.singleLevel = 0;
            this.gradientLevels = levels;
        }
        updateValid();
    }

    // Valid only without level, corner rounding or max level, and with fully opaque colors.
    public final void updateValid() {
        if (level != 0) {
            this.valid = false;
            return;
        }
        // Corners block validity whether they are set as one radius or per corner.
        if (cornerRadius > 0 || cornerRadii != null) {
            this.valid = false;
            return;
        }
        if (maxLevel > 0) {
            this.valid = false;
            return;
        }
        // A positive shapeLevel requires singleLevel itself to have alpha 255.
        if (shapeLevel > 0 && !isOpaqueColor(singleLevel)) {
            this.valid = false;
            return;
        }
        // A single color settles the result here, so solidColors and the level fields are not
        // examined. For example, singleColor 0x80FFFFFF makes valid false.
        if (hasSingleColor) {
            this.valid = isOpaqueColor(singleColor);
            return;
        }
        if (solidColors != null) {
            for (int color : solidColors) {
                if (!isOpaqueColor(color)) {
                    this.valid = false;
                    return;
                }
            }
        }
        // Level checks run only once the colors passed, and a single level again settles the
        // result on its own.
        if (hasSingleLevel) {
            this.valid = isOpaqueColor(singleLevel);
            return;
        }
        if (gradientLevels != null) {
            for (int i : gradientLevels) {
                if (!isOpaqueColor(i)) {
                    this.valid = false;
                    return;
                }
            }
        }
        // Reached only when every color and level present has alpha 255, or when none are set.
        this.valid = true;
    }

    /**
     * Arrays are cloned and padding is copied into a new Rect, so later edits to one state's
     * arrays leave the other untouched. valid is copied rather than recomputed.
     */
    public GradientState(GradientState orig) {
        changingConfigurations = orig.changingConfigurations;
        level = orig.level;
        angle = orig.angle;
        startLevel = orig.startLevel;
        if (orig.solidColors != null) {
            solidColors = orig.solidColors.clone();
        }
        if (orig.gradientLevels != null) {
            gradientLevels = orig.gradientLevels.clone();
        }
        if (orig.gradientStops != null) {
            gradientStops = orig.gradientStops.clone();
        }
        hasSingleColor = orig.hasSingleColor;
        hasSingleLevel = orig.hasSingleLevel;
        singleColor = orig.singleColor;
        shapeLevel = orig.shapeLevel;
        singleLevel = orig.singleLevel;
        strokeWidth = orig.strokeWidth;
        dashWidth = orig.dashWidth;
        cornerRadius = orig.cornerRadius;
        if (orig.cornerRadii != null) {
            cornerRadii = orig.cornerRadii.clone();
        }
        if (orig.padding != null) {
            padding = new Rect(orig.padding);
        }
        sweepLevel = orig.sweepLevel;
        minLevel = orig.minLevel;
        innerRadiusRatio = orig.innerRadiusRatio;
        thicknessRatio = orig.thicknessRatio;
        innerWidth = orig.innerWidth;
        thickness = orig.thickness;
        centerX = orig.centerX;
        centerY = orig.centerY;
        gradientRadiusRatio = orig.gradientRadiusRatio;
        useLevel = orig.useLevel;
        opaque = orig.opaque;
        valid = orig.valid;
        maxLevel = orig.maxLevel;
        shapeWidth = orig.shapeWidth;
        shapeHeight = orig.shapeHeight;
        shapeType = orig.shapeType;
        gravity = orig.gravity;
    }

    /**
     * Negative radii clamp to 0, and a uniform radius clears any per-corner radii.
     */
    public void setCornerRadius(float r) {
        if (r < 0) {
            r = 0;
        }
        cornerRadius = r;
        cornerRadii = null;
    }

    /**
     * Clearing the per-corner radii also zeroes the uniform radius. A non-null array leaves
     * cornerRadius unchanged.
     */
    public void setCornerRadii(float[] radii) {
        cornerRadii = radii;
        if (radii == null) {
            cornerRadius = 0.0f;
        }
    }
    public int gravity = Gravity.CENTER;
    /**
     * Tests only the top byte; the 0xff mask undoes the sign extension of >>, so 0xFF000000 is
     * opaque and 0x7F000000 is not.
     */
    public static boolean isOpaqueColor(int color) {
        return ((color >> 24) & 0xff) == 255;
    }

    public float[] gradientStops;
    public boolean valid;

}
