package app.drawable2;

/**
 * The edge of a TooltipDrawable that carries the arrow, with where along that edge it sits.
 */
public enum ArrowSide {
    LEFT,
    LEFT_CENTER,
    TOP,
    TOP_RIGHT,
    TOP_CENTER,
    RIGHT,
    RIGHT_CENTER,
    BOTTOM,
    BOTTOM_RIGHT,
    BOTTOM_CENTER
}
