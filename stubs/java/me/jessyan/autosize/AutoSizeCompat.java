// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSizeCompat), which is not served: adapts
// the density of a Resources object directly, for code that reads its own Resources.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSize.convert(resources.getDisplayMetrics(), sizeInDp, isBaseOnWidth);
    }
}
