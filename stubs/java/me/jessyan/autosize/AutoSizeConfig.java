// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSizeConfig), which is not served: the
// screen size (read from the display, so it follows rotation), the system density taken when
// AutoSize starts, and the adaptation settings.
package me.jessyan.autosize;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    private float initDensity;
    private int initDensityDpi;
    private float initScaledDensity;
    private boolean customFragment;
    private boolean excludeFontScale;
    private AutoAdaptStrategy autoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private final UnitsManager unitsManager = new UnitsManager();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Takes the system density before any adaptation changes it. */
    AutoSizeConfig init(Application application) {
        this.application = application;
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        initDensity = appMetrics.density;
        initDensityDpi = appMetrics.densityDpi;
        initScaledDensity = appMetrics.scaledDensity;
        return this;
    }

    boolean isInitialized() {
        return application != null;
    }

    Application getApplication() {
        return application;
    }

    /** Screen width in px, in the current orientation. */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    float getInitDensity() {
        return initDensity > 0 ? initDensity : Resources.getSystem().getDisplayMetrics().density;
    }

    int getInitDensityDpi() {
        return initDensityDpi > 0 ? initDensityDpi : Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    float getInitScaledDensity() {
        return initScaledDensity > 0 ? initScaledDensity : Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    /** Whether fragments are adapted when they are created, as activities are. */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public boolean isCustomFragment() {
        return customFragment;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        this.autoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    public AutoAdaptStrategy getAutoAdaptStrategy() {
        return autoAdaptStrategy;
    }

    /** true: sp follows dp and ignores the system font size. */
    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isExcludeFontScale() {
        return excludeFontScale;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
