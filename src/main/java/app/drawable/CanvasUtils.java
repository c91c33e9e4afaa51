/*
 * Static drawing helpers: a saveLayer call chosen by API level, start and end points for a
 * gradient line across a rectangle at a given angle in degrees, and a color with its alpha
 * replaced.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

public final class CanvasUtils {
    public static void saveLayerCompat(Canvas canvas, float l, float t, float r, float b, Paint p) {
        // From Lollipop the flagless overload is used; older levels pass ALL_SAVE_FLAG explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(l, t, r, b, p);
        } else {
            canvas.saveLayer(l, t, r, b, p, Canvas.ALL_SAVE_FLAG);
        }
    }


    /**
     * Returns {x0, y0, x1, y1}. Only the end coordinates are multiplied by ratio, and they are
     * absolute coordinates, not widths: left 10, right 110 and ratio 0.5 give x1 55. Any angle
     * other than the seven listed cases, 315 included, takes the top-left to bottom-right
     * diagonal.
     */
    public static float[] getPointsForAngle(RectF rectF, float ratio, int angle) {
        float x0;
        float y0;
        float x1;
        float y1;
        switch (angle) {
            case 0:
                x0 = rectF.left;
                y0 = rectF.top;
                x1 = rectF.right * ratio;
                y1 = y0;
                break;
            case 45:
                x0 = rectF.left;
                y0 = rectF.bottom;
                x1 = rectF.right * ratio;
                y1 = rectF.top * ratio;
                break;
            case 90:
                x0 = rectF.left;
                y0 = rectF.bottom;
                x1 = x0;
                y1 = rectF.top * ratio;
                break;
            case 135:
                x0 = rectF.right;
                y0 = rectF.bottom;
                x1 = rectF.left * ratio;
                y1 = rectF.top * ratio;
                break;
            case 180:
                x0 = rectF.right;
                y0 = rectF.top;
                x1 = rectF.left * ratio;
                y1 = y0;
                break;
            case 225:
                x0 = rectF.right;
                y0 = rectF.top;
                x1 = rectF.left * ratio;
                y1 = rectF.bottom * ratio;
                break;
            case 270:
                x0 = rectF.left;
                y0 = rectF.top;
                x1 = x0;
                y1 = rectF.bottom * ratio;
                break;
            default:
                x0 = rectF.left;
                y0 = rectF.top;
                x1 = rectF.right * ratio;
                y1 = rectF.bottom * ratio;
                break;
        }

        return new float[]{x0, y0, x1, y1};
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 color bits and puts alpha in the top byte; 0xFF112233 with alpha 128
        // gives 0x80112233.
        return color & 0xFFFFFF | (alpha << 24);
    }

}
