/*
 * Hooks the app's activity lifecycle through a lazily created singleton and routes each event to
 * payment, login tracking, initialization and the floating icon. Creation forces landscape,
 * attaches the activity to PayHelper and starts game init once config is ready, retrying on the
 * main-thread handler until then. Resume starts login tracking, notifies PayHelper after login and
 * shows the floating icon. Pause, stop and destroy each hand the activity to the floating icon
 * controller.
 */
package dradavan;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.example.qiwan.sdk.chanel.paying.PayHelper;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;

import app.account.AccountUtils;
import app.init.InitServiceStarter;
import app.login.LoginTracker;
import app.floating.FloatIconController;

/**
 * Watches the activity lifecycle to drive payment, initialization and the floating icon.
 */
public class ActivityMonitor {
    /**
     * Bound to the main looper, so delayed config checks run on the main thread.
     */
    public final Handler handler;
    /**
     * Once true, start returns early, so callbacks are registered at most once per instance.
     */
    public boolean started;

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which gives lazy
     * one-time creation through class initialization.
     */
    public static final class InstanceHolder {
        public static final ActivityMonitor INSTANCE = new ActivityMonitor();

        public static ActivityMonitor getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }
    public static ActivityMonitor getInstance() {
        return InstanceHolder.getInstance();
    }

    public ActivityMonitor() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        registerLifecycleCallbacks();
    }


    /**
     * Registers lifecycle callbacks on the SDK's application context.
     */
    public final void registerLifecycleCallbacks() {
        // Application lifecycle callbacks fire for every activity in the process, not only the
        // SDK's own screens.
        SevenPlaySDK.getContext()
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Log.d("AppMonitor", "onActivityCreated: " + activity.getClass().getSimpleName());

                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // landscape, either way round

                        PayHelper.getInstance().onActivityAttached(activity);
                        // The init check runs on every creation. When config is not ready it falls
                        // through to the delayed retry in scheduleCheck.
                        scheduleCheck(activity);
                    }
                    @Override
                    public void onActivityStarted(Activity activity) {
                        Log.d("AppMonitor", "onActivityStarted: " + activity.getClass().getSimpleName());

                    }
                    @Override
                    public void onActivityResumed(Activity activity) {
                        Log.d("AppMonitor", "onActivityResumed: " + activity.getClass().getSimpleName());

                        LoginTracker.getInstance().start();

                        notifyPayHelper(activity);

                        showFloating(activity);
                    }
                    @Override
                    public void onActivityPaused(Activity activity) {
                        Log.d("AppMonitor", "onActivityPaused: " + activity.getClass().getSimpleName());
                        releaseFloating(activity);
                    }
                    @Override
                    public void onActivityStopped(Activity activity) {
                        Log.d("AppMonitor", "onActivityStopped: " + activity.getClass().getSimpleName());
                        releaseFloating(activity);
                    }
                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Log.d("AppMonitor", "onActivityDestroyed: " + activity.getClass().getSimpleName());
                        releaseFloating(activity);
                    }
                });
    }


    public final void notifyPayHelper(Activity activity) {
        String name = activity.getClass().getSimpleName();
        // While a login is still needed, both the config sync and the payment notification are
        // skipped.
        if (AccountUtils.needLogin()) {
            return;
        }
        InitServiceStarter.startConfigSync(activity);

        // The second argument flags the login screen by its simple class name, so renaming that
        // class changes this flag.
        PayHelper.getInstance().onActivityChanged(activity, name.equals("UserLoginActivity"));
    }




    /**
     * 配置就绪时启动初始化服务，否则延迟后以顶层Activity重试
     */
    public final void scheduleCheck(final Activity activity) {
        if (SevenPlaySDK.getConfigurator().isConfigReady()) {
            InitServiceStarter.startGameInit(activity);
            return;
        }
        // Retries after 555 ms with whatever activity is then on top, not the one passed in. It
        // keeps retrying with no limit until config is ready.
        handler.postDelayed(this::checkTopActivity, 555);
    }
    public final void releaseFloating(Activity activity) {
        // Pause, stop and destroy all pass the leaving activity here, so the icon controller
        // learns that the top activity changed.
        FloatIconController.getInstance().onTopActivityChanged(activity);
    }

    public final void showFloating(Activity activity) {

        Log.d("AppMonitor", "onShowFloating: logInUser11= " + SevenPlaySDK.userEvent().loginUserInfo());


        FloatIconController.getInstance().refreshIcon();
        FloatIconController.getInstance().showPendingNotice();

        // Also asks the update event to show its dialog on every resume.
        SevenPlaySDK.updateEvent().showDialog();
    }



    private void checkTopActivity() {
        Activity topActivity = ActivityUtils.getTopActivity();
        scheduleCheck(topActivity);
    }

}
