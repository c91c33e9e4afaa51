// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSize), which is not served. It adapts
// screen density to a design size: with a design width of 360 dp, a 1080 px wide screen gets
// density 3, so a layout written for 360 dp fills every screen's width. Activities are adapted
// when they are created (and fragments too, when the config asks for it) through the strategy;
// the rest is done by the calls below.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class AutoSize {

    private AutoSize() {
    }

    /** Starts AutoSize from any process's context (there is only one process here). */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    /** Starts AutoSize once: takes the screen metrics and adapts every activity it creates. */
    public static void checkAndInit(Application application) {
        final AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isInitialized()) {
            return;
        }
        config.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (config.isCustomFragment() && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                              @Nullable Bundle savedInstanceState) {
                                    if (config.getAutoAdaptStrategy() != null) {
                                        config.getAutoAdaptStrategy().applyAdapt(f, f.requireActivity());
                                    }
                                }
                            }, true);
                }
                if (config.getAutoAdaptStrategy() != null) {
                    config.getAutoAdaptStrategy().applyAdapt(activity, activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (config.getAutoAdaptStrategy() != null) {
                    config.getAutoAdaptStrategy().applyAdapt(activity, activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /** Gives the activity (and the application) the density of the design size. */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        convert(activity.getResources().getDisplayMetrics(), sizeInDp, isBaseOnWidth);
        convert(activity.getApplication().getResources().getDisplayMetrics(), sizeInDp, isBaseOnWidth);
    }

    /** Gives the activity back the system density. */
    public static void cancelAdapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        restore(activity.getResources().getDisplayMetrics(), config);
        restore(activity.getApplication().getResources().getDisplayMetrics(), config);
    }

    static void convert(DisplayMetrics metrics, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (sizeInDp <= 0 || screenSize <= 0) {
            return;
        }
        float density = config.getUnitsManager().isSupportDP() ? screenSize / sizeInDp : config.getInitDensity();
        float scaledDensity;
        if (!config.getUnitsManager().isSupportSP()) {
            scaledDensity = config.getInitScaledDensity();
        } else if (config.isExcludeFontScale()) {
            scaledDensity = density;
        } else {
            scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
        }
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = scaledDensity;
    }

    private static void restore(DisplayMetrics metrics, AutoSizeConfig config) {
        metrics.density = config.getInitDensity();
        metrics.densityDpi = config.getInitDensityDpi();
        metrics.scaledDensity = config.getInitScaledDensity();
    }
}
