/*
 * Keeps one immutable style in a static field and registers a single activity-lifecycle callback
 * on the first init; a later init only replaces the stored style, which the callback reads each
 * time an activity starts. Applying a style may turn on edge-to-edge drawing under a transparent
 * status bar, sets bar colours from color resources, sets the status bar icon appearance and gives
 * the content root its fitsSystemWindows value, then asks for insets again.
 */
package statusbar;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.example.qi.wan.game.xy_365_base.SupportActivity;

import app.AppContextHolder;

/**
 * The status and navigation bar style of the SDK's own screens, set once by SDK init through
 * {@link Builder}. Every SDK activity (a SupportActivity) gets it when it starts; the game's own
 * activities are left alone.
 */
public final class StatusBarConfig {

    /**
     * Replaced by each init; screens started after that get the new style, including ones that
     * come back to the front.
     */
    private static StatusBarConfig current;
    /**
     * Keeps the callback single however many times init runs.
     */
    private static boolean registered;

    private final boolean darkFont;
    private final boolean transparent;
    private final boolean fitsSystemWindows;
    /**
     * 0 means unset, and the window's colour is then left unchanged.
     */
    @ColorRes
    private final int statusBarColor;
    @ColorRes
    private final int navigationBarColor;

    private StatusBarConfig(Builder builder) {
        darkFont = builder.darkFont;
        transparent = builder.transparent;
        fitsSystemWindows = builder.fitsSystemWindows;
        statusBarColor = builder.statusBarColor;
        navigationBarColor = builder.navigationBarColor;
    }

    /** The style set by init, or null before. */
    public static StatusBarConfig getCurrent() {
        return current;
    }

    void apply(Activity activity) {
        Window window = activity.getWindow();
        // A transparent bar takes precedence: statusBarColor is then ignored.
        if (transparent) {
            // Lets the content draw behind the system bars.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (statusBarColor != 0) {
            window.setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        }
        if (navigationBarColor != 0) {
            window.setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColor));
        }
        // Set on every apply, so darkFont false switches the icons back to light.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(darkFont);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the activity's layout root; without a content
        // view nothing is changed.
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(fitsSystemWindows);
            // Asks for insets again so the new fitsSystemWindows value takes effect now.
            root.requestApplyInsets();
        }
    }

    /**
     * Synchronized so that concurrent inits still register only one callback.
     */
    private static synchronized void install(StatusBarConfig config) {
        current = config;
        if (registered) {
            return;
        }
        registered = true;
        Application application = (Application) AppContextHolder.getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Runs on every start, not only creation, so a style set after a screen was
                // created reaches it when it starts again.
                if (activity instanceof SupportActivity && current != null) {
                    current.apply(activity);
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

    public static final class Builder {

        private boolean darkFont;
        private boolean transparent;
        private boolean fitsSystemWindows;
        @ColorRes
        private int statusBarColor;
        @ColorRes
        private int navigationBarColor;

        private Builder() {
        }

        /**
         * Returns a new builder on every call, with every flag false and both colours 0 (unset).
         */
        public static Builder getInstance() {
            return new Builder();
        }

        /** Dark status bar icons (for light bars). */
        public Builder darkFont(boolean darkFont) {
            this.darkFont = darkFont;
            return this;
        }

        /** Content draws under a transparent status bar. */
        public Builder transparent(boolean transparent) {
            this.transparent = transparent;
            return this;
        }

        /** The screen's root view keeps clear of the system bars. */
        public Builder fitsSystemWindows(boolean fitsSystemWindows) {
            this.fitsSystemWindows = fitsSystemWindows;
            return this;
        }

        public Builder statusBarColor(@ColorRes int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder navigationBarColor(@ColorRes int navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        /** Makes this the style of the SDK's screens. */
        public void init() {
            // The style copies the builder's values now; changing the builder afterwards has no
            // effect until init runs again.
            install(new StatusBarConfig(this));
        }
    }
}
