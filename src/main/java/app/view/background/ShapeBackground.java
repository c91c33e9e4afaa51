/*
 * Reads shape styling attributes from a TypedArray into public fields in the constructor, then
 * turns them into a view background. createDrawable reuses the view's current GradientShape, or
 * the base of its current LayerStateDrawable, and configures it through applyTo. If any per-layer
 * start or end colour was read, that base is wrapped in a new LayerStateDrawable, and each layer
 * gets the same geometry but its own fill or stroke colour. applyBackground is the entry point: it
 * builds the drawable, may switch the view to a software layer, and installs the result.
 */
package app.view.background;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import app.drawable.GradientShape;
import app.drawable.LayerStateDrawable;
import app.shape.api.ShapeStyle;

@SuppressWarnings("all")
public final class ShapeBackground {
  /**
   * The view whose existing background is reused by createDrawable and then replaced by
   * applyBackground.
   */
  public final View view;
  /**
   * Layer start colours stay null when their attribute is absent. A non-null value makes
   * createDrawable build that layer and replaces the layer's fill colours in applyTo.
   */
  public Integer layer1Start;
  public Integer layer2Start;
  public Integer layer3Start;
  public Integer layer4Start;
  public Integer layer5Start;
  public int solidColor;
  public int shape;
  public int width;
  public int height;
  public float paddingLeft;
  public float paddingTop;
  public float paddingRight;
  public float paddingBottom;
  public int gradientType;
  public int radius;
  /**
   * Null unless both gradient start and end are present; otherwise holds two or three colours in
   * start, center, end order.
   */
  public int[] colors;
  public float centerX;
  public float centerY;
  public int strokeWidth;
  public int defaultStrokeColor;
  /**
   * Layer end colours follow the same null rule as the start colours, but they replace the layer's
   * stroke colours instead of its fill.
   */
  public Integer layer1End;
  public Integer layer2End;
  public Integer layer3End;
  public Integer layer4End;
  public Integer layer5End;
  public int angle;
  public int strokeInset;
  public int cornerRadius;
  public int cornerSize;
  public int inset;
  public int strokeColor;
  public int cornerSizeOffset;
  public int cornerRadiusOffset;
  public int gravity;
  /**
   * -1 marks an unset resource offset; applyTo uses it only when elevation is not positive, and
   * blurRes follows the same rule with blur.
   */
  public int elevationRes;
  public float elevation;
  public int blurRes;
  public float blur;
  public int[] strokeColors;

  public ShapeBackground(View view, TypedArray typedArray, ShapeStyle attr) {
    this.view = view;
    this.shape = typedArray.getInt(attr.getShape(), 0);
    // Width and height fall back to -1 when unset, so an unset size is distinct from an explicit
    // zero.
    this.width = typedArray.getDimensionPixelSize(attr.getWidth(), -1);
    this.height = typedArray.getDimensionPixelSize(attr.getHeight(), -1);
    this.solidColor = typedArray.getColor(attr.getSolidColor(), 0);
    if (typedArray.hasValue(attr.getLayer1Start())) {
      this.layer1Start = typedArray.getColor(attr.getLayer1Start(), 0);
    }

    // Layer 2 is read only when its attribute index is positive as well as present, unlike the
    // other layers.
    if (attr.getLayer2Start() > 0 && typedArray.hasValue(attr.getLayer2Start())) {
      this.layer2Start = typedArray.getColor(attr.getLayer2Start(), 0);
    }
    if (typedArray.hasValue(attr.getLayer3Start())) {
      this.layer3Start = typedArray.getColor(attr.getLayer3Start(), 0);
    }

    if (typedArray.hasValue(attr.getLayer4Start())) {
      this.layer4Start = typedArray.getColor(attr.getLayer4Start(), 0);
    }

    if (typedArray.hasValue(attr.getLayer5Start())) {
      this.layer5Start = typedArray.getColor(attr.getLayer5Start(), 0);
    }

    // Each side falls back to the shared padding. For example, padding 8px with paddingTop 4px
    // gives left, right and bottom 8 and top 4.
    int paddingDefault = typedArray.getDimensionPixelSize(attr.getPadding(), 0);
    this.paddingLeft = typedArray.getDimensionPixelSize(attr.getPaddingLeft(), paddingDefault);
    this.paddingTop = typedArray.getDimensionPixelSize(attr.getPaddingTop(), paddingDefault);
    this.paddingRight = typedArray.getDimensionPixelSize(attr.getPaddingRight(), paddingDefault);
    this.paddingBottom = typedArray.getDimensionPixelSize(attr.getPaddingBottom(), paddingDefault);

    if (typedArray.hasValue(attr.getGradientStart()) && typedArray.hasValue(attr.getGradientEnd())) {
      // The center colour is included only when present, so the array holds three entries with it
      // and two without.
      this.colors = typedArray.hasValue(attr.getGradientCenter()) ?
          new int[]{typedArray.getColor(attr.getGradientStart(), 0),
              typedArray.getColor(attr.getGradientCenter(), 0),
              typedArray.getColor(attr.getGradientEnd(), 0)} :
          new int[]{typedArray.getColor(attr.getGradientStart(), 0),
              typedArray.getColor(attr.getGradientEnd(), 0)};
    }
    // Radius and angle are read as floats and truncated to int, so 12.7 becomes 12.
    this.radius = (int) typedArray.getFloat(attr.getRadius(), 0);
    this.gradientType = typedArray.getInt(attr.getGradientType(), 0);
    this.centerX = typedArray.getFloat(attr.getCenterX(), .5f);
    this.centerY = typedArray.getFloat(attr.getCenterY(), .5f);

    this.strokeWidth = typedArray.getDimensionPixelSize(attr.getStrokeWidth(), 0);
    this.defaultStrokeColor = typedArray.getColor(attr.getDefaultStrokeColor(), 0);
    if (typedArray.hasValue(attr.getLayer1End())) {
      this.layer1End = typedArray.getColor(attr.getLayer1End(), 0);
    }

    if (attr.getLayer2End() > 0 && typedArray.hasValue(attr.getLayer2End())) {
      this.layer2End = typedArray.getColor(attr.getLayer2End(), 0);
    }
    if (typedArray.hasValue(attr.getLayer3End())) {
      this.layer3End = typedArray.getColor(attr.getLayer3End(), 0);
    }

    if (typedArray.hasValue(attr.getLayer4End())) {
      this.layer4End = typedArray.getColor(attr.getLayer4End(), 0);
    }

    if (typedArray.hasValue(attr.getLayer5End())) {
      this.layer5End = typedArray.getColor(attr.getLayer5End(), 0);
    }

    if (typedArray.hasValue(attr.getStrokeStart()) && typedArray.hasValue(attr.getStrokeEnd())) {
      this.strokeColors = typedArray.hasValue(attr.getStrokeCenter()) ?
          new int[]{typedArray.getColor(attr.getStrokeStart(), 0),
              typedArray.getColor(attr.getStrokeCenter(), 0),
              typedArray.getColor(attr.getStrokeEnd(), 0)} : new int[] {
              typedArray.getColor(attr.getStrokeStart(), 0),
              typedArray.getColor(attr.getStrokeEnd(), 0)
      };
    }

    this.angle = (int) typedArray.getFloat(attr.getAngle(), 0);
    this.strokeInset = typedArray.getDimensionPixelSize(attr.getStrokeInset(), 0);
    this.cornerRadius = typedArray.getDimensionPixelSize(attr.getCornerRadius(), 0);
    this.cornerSize = typedArray.getDimensionPixelSize(attr.getCornerSize(), 0);
    this.inset = typedArray.getDimensionPixelSize(attr.getInset(), 0);
    // Unlike the other colours, strokeColor has a non-zero default, so it is always set to some
    // value.
    this.strokeColor = typedArray.getColor(attr.getStrokeColor(), 0x10000000);
    this.cornerSizeOffset = typedArray.getDimensionPixelOffset(attr.getCornerSizeOffset(), 0);
    this.cornerRadiusOffset = typedArray.getDimensionPixelOffset(attr.getCornerRadiusOffset(), 0);
    this.elevationRes = typedArray.getDimensionPixelOffset(attr.getElevationRes(), -1);
    // Elevation defaults to 3 and blur to 9, so applyTo uses these values unless the attribute
    // sets them to zero or below.
    this.elevation = typedArray.getFloat(attr.getElevation(), 3.f);
    this.blurRes = typedArray.getDimensionPixelOffset(attr.getBlurRes(), -1);
    this.blur = typedArray.getFloat(attr.getBlur(), 9.f);
    this.gravity = typedArray.getInt(attr.getGravity(), Gravity.CENTER);
  }

  /**
   * Only a strictly positive inset counts, and the same rule applies in hasCornerSize.
   */
  public boolean hasInset() {
    return inset > 0;
  }

  public boolean hasColors() {
    return colors != null && colors.length > 0;
  }

  /**
   * Returns null when there is no gradient, no stroke gradient, no layer colour, and both
   * solidColor and defaultStrokeColor are 0. A transparent solid colour alone therefore produces
   * no drawable.
   */
  public Drawable createDrawable() {
    boolean multiLayer = layer1Start != null || layer2Start != null ||
        layer3Start != null || layer4Start != null || layer5Start != null;
    boolean multiLayerGradient = layer1End != null || layer2End != null ||
        layer3End != null || layer4End != null || layer5End != null;

    if (hasColors() || hasStrokeColors() || solidColor != 0 ||
        multiLayer || defaultStrokeColor != 0 || multiLayerGradient) {
      // An existing GradientShape, or the base of an existing LayerStateDrawable, is mutated in
      // place; any other background is replaced by a new GradientShape.
      Drawable drawableBG = view.getBackground();
      GradientShape baseDrawable = drawableBG instanceof LayerStateDrawable ?
          asGradientShape(((LayerStateDrawable) drawableBG).getBase()) : asGradientShape(drawableBG);
      // The base gets no overrides, so it uses the gradient or solid fill and the stroke gradient
      // or default stroke colour.
      applyTo(baseDrawable, null, null);

      // With no layer colours, the bare base shape is returned without a LayerStateDrawable
      // wrapper.
      if (!multiLayer && !multiLayerGradient) {
        return baseDrawable;
      } else {
        // A fresh LayerStateDrawable is made on each call, so layers come from its getters and are
        // wrapped by asGradientShape when they are not GradientShapes.
        LayerStateDrawable layerStateDrawable = new LayerStateDrawable();
        // A layer is built if either of its colours is set. The missing side falls back to the
        // shared colours; for example, layer1End alone keeps the gradient or solid fill.
        if (layer1Start != null || layer1End != null) {
          GradientShape drawable = asGradientShape(layerStateDrawable.getLayer1());
          applyTo(drawable, layer1Start, layer1End);
          layerStateDrawable.setLayer1(drawable);
        }

        if (layer2Start != null || layer2End != null) {
          GradientShape drawable = asGradientShape(layerStateDrawable.getLayer2());
          applyTo(drawable, layer2Start, layer2End);
          layerStateDrawable.setLayer2(drawable);
        }
        if (layer3Start != null || layer3End != null) {
          GradientShape drawable = asGradientShape(layerStateDrawable.getLayer3());
          applyTo(drawable, layer3Start, layer3End);
          layerStateDrawable.setLayer3(drawable);
        }
        if (layer4Start != null || layer4End != null) {
          GradientShape drawable = asGradientShape(layerStateDrawable.getLayer4());
          applyTo(drawable, layer4Start, layer4End);
          layerStateDrawable.setLayer4(drawable);
        }
        if (layer5Start != null || layer5End != null) {
          GradientShape drawable = asGradientShape(layerStateDrawable.getLayer5());
          applyTo(drawable, layer5Start, layer5End);
          layerStateDrawable.setLayer5(drawable);
        }

        layerStateDrawable.setBase(baseDrawable);

        return layerStateDrawable;
      }
    }

    // A null result still reaches view.setBackground in applyBackground, which clears the view's
    // background.
    return null;
  }

  public boolean hasStrokeColors() {
    return strokeColors != null && strokeColors.length > 0;
  }

  public boolean hasCornerSize() {
    return cornerSize > 0;
  }

  public void applyBackground() {
    Drawable drawable = createDrawable();

    // Corner size or inset switches the view to software rendering. No shown path switches it
    // back.
    if (hasCornerSize() || hasInset()) {
      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    view.setBackground(drawable);
  }

  /**
   * Copies every field onto the shape through chained setters, then picks fill and stroke colours
   * with the given overrides taking precedence.
   */
  public void applyTo(GradientShape drawable,
                      Integer overrideStart, Integer overrideEnd) {
    drawable
        .setShape(shape)
        .setWidth(width)
        .setHeight(height)
        .setPadding(paddingLeft, paddingTop,
            paddingRight, paddingBottom);
    drawable
        .setGradientType(gradientType)
        .setRadius(radius)
        .setStrokeWidth((float) strokeWidth)
        .setCenterX(centerX)
        .setCenterY(centerY);
    drawable
        .setAngle(angle)
        .setStrokeInset(strokeInset)
        .setCornerRadius((float) cornerRadius)
        .setCornerSize((float) cornerSize);
    drawable
        .setInset(inset)
        .setStrokeColor(strokeColor)
        .setCornerSizeOffset(cornerSizeOffset)
        .setCornerRadiusOffset(cornerRadiusOffset);
    // A positive elevation wins over elevationRes. With the default 3, setElevation(3) runs and
    // the resource offset is ignored.
    if (elevation > 0.f) {
      drawable.setElevation(elevation);
    } else if (elevationRes > -1) {
      drawable.setElevationRes(elevationRes);
    }
    if (blur > 0.f) {
      drawable.setBlur(blur);
    } else if (blurRes > -1) {
      drawable.setBlurRes(blurRes);
    }
    drawable.setGravity(gravity);

    // Fill precedence is override, then gradient colors, then solidColor, each passed as an array;
    // an override of red becomes a one-entry array.
    if (overrideStart != null) {
      drawable.setColors(new int[]{overrideStart});
    } else if (hasColors()) {
      drawable.setColors(colors);
    } else {
      drawable.setColors(new int[]{solidColor});
    }
    // Stroke precedence mirrors the fill: override, then the stroke gradient, then
    // defaultStrokeColor.
    if (overrideEnd != null) {
      drawable.setStrokeColors(new int[]{overrideEnd});
    } else if (hasStrokeColors()) {
      drawable.setStrokeColors(strokeColors);
    } else {
      drawable.setStrokeColors(new int[]{defaultStrokeColor});
    }
  }

  /**
   * A null drawable fails the instanceof check, so a new GradientShape is returned.
   */
  public GradientShape asGradientShape(Drawable drawable) {
    return drawable instanceof GradientShape ?
        (GradientShape) drawable : new GradientShape();
  }
}
