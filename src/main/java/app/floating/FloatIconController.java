/*
 * Shows a floating icon and a one-off notice overlay on the current top activity, but never on a
 * GPlayBaseActivity. A main-thread Handler runs checkRunnable, which calls refreshIcon every 555
 * ms until attaching the icon succeeds. The fields showing and iconView together record whether an
 * icon is on screen. onTopActivityChanged detaches any icon and restarts that polling, so a new
 * icon is built for the new activity. showPendingNotice shows the user's tips as a toast and
 * attaches a notice overlay, which dismissNotice removes when its callback fires.
 */
package app.floating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.example.qi.wan.game.xy_365_base.GPlayBaseActivity;
import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;
import com.example.qiwan.sdk.main.floatview.FloatViewManager;
import com.example.qiwan.sdk.main.floatview.SevenPlayIconFloatView;
import com.example.qiwan.sdk.main.floatview.SevenPlayNoticeFloating;
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity;

import kotlin.Unit;

import app.account.AccountUtils;
import app.account.User;

public class FloatIconController {

    /**
     * Current icon view, or null when none has been built; refreshIcon replaces it each time it
     * builds an icon.
     */
    public SevenPlayIconFloatView iconView;
    public String noticeText = "";
    /**
     * Set only from the result of attach in refreshIcon; while it stays false, checkRunnable keeps
     * rescheduling itself.
     */
    public boolean showing = false;
    /**
     * Bound to the main looper, so checkRunnable and the view work it triggers run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // 执行检查逻辑
            refreshIcon();

            // 如果图标未显示，继续延迟检查
            if (!showing) {
                handler.postDelayed(this, 555);
            } else {
                handler.removeCallbacks(checkRunnable);
            }
        }
    };
    public SevenPlayNoticeFloating noticeView = null;
    /**
     * Gate for showPendingNotice: while false, shouldSkipNotice makes it return at once.
     */
    public boolean enabled = false;

    public FloatIconController() {
    }

    /**
     * The instance is created when this holder class is first initialized, which getInstance
     * triggers on its first call.
     */
    public static final class SingletonHolder {
        public static final FloatIconController instance = new FloatIconController();

        public static FloatIconController get() {
            return instance;
        }
    }

    public static FloatIconController getInstance() {
        return SingletonHolder.get();
    }

    public void showPendingNotice() {
        if (shouldSkipNotice()) return;
        Activity activity = ActivityUtils.getTopActivity();
        final User user = SevenPlaySDK.userEvent().loginUserInfo();
        // Logged out or no user info: no toast and no overlay.
        if (SevenPlaySDK.userEvent().isLogOut() || user == null) return;
        String tips = user.getTips();
        noticeText = user.getNotice();
        final int level = user.getVip();
        final int yz = user.getYz();
        if (level == 0 && yz == 0) {
            ToastUtil.showCenterToast(activity, tips);
        } else {
            ToastUtil.showCenterToast(activity, tips);
        }
        // Closes the gate again, so each notice needs enabled set to true before the next call.
        enabled = false;

        // The overlay is built only when none exists and the text is non-empty; dismissNotice
        // clears both so a later notice can attach again.
        if (noticeView == null && !"".equals(noticeText) && noticeText != null) {
            noticeView = new SevenPlayNoticeFloating(activity);
            noticeView.setContent(noticeText);
            noticeView.setCallback(() -> dismissNotice());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FloatViewManager.getInstance().attach(noticeView, params);
        }
    }

    public final boolean shouldSkipNotice() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) return true;
        if (topActivity instanceof GPlayBaseActivity) return true;
        if (!enabled) return true;
        return SevenPlaySDK.userEvent().isLogOut();
    }

    public void onTopActivityChanged(Activity topActivity) {
        if (topActivity instanceof GPlayBaseActivity) return;
        // No icon exists, so only the polling is restarted.
        if (!showing && iconView == null) {
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 555);
            return;
        }

        // Detach and forget the old icon so the next refresh builds one on the current top
        // activity.
        removeIcon();
        iconView = null;
        showing = false;

        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, 555);
    }

    public void refreshIcon() {
        if (shouldHideIcon()) {
            showing = false;
            // A null argument is not a GPlayBaseActivity, so this detaches any icon and restarts
            // the 555 ms polling.
            onTopActivityChanged(null);
            return;
        }
        if (showing) return;
        removeIcon();
        final User user = AccountUtils.getCurrentUser();
        Activity topActivity = ActivityUtils.getTopActivity();
        iconView = new SevenPlayIconFloatView(topActivity);
        iconView.updateState(user.getVip(), user.getYz(), false, true);
        onIconCreated();
        iconView.setClickFloat(() -> onIconClicked(user));
        // The icon is a 50 dp square centred in its container.
        int measuredSize = SizeUtils.dp2px(50);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(measuredSize, measuredSize);
        iconView.setLayoutParams(layoutParams);
        layoutParams.gravity = Gravity.CENTER;
        // If attach returns false, showing stays false and checkRunnable keeps polling.
        showing = FloatViewManager.getInstance().attach(iconView, layoutParams);
        if (showing) {
            handler.removeCallbacks(checkRunnable);
        }
    }

    public final boolean shouldHideIcon() {
        if (!SevenPlaySDK.getConfigurator().isConfigReady()) return true;
        if (SevenPlaySDK.getConfigurator().getApiEntity() == null) return true;
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) return true;
        if (topActivity instanceof GPlayBaseActivity) return true;
        if (showing) return true;
        return SevenPlaySDK.userEvent().isLogOut();
    }

    public final void onIconCreated() {
    }

    public final void removeIcon() {
        FloatViewManager.getInstance().detach(iconView);
    }

    /**
     * The parameters take yz first, while updateState takes vip first, so they are swapped here.
     */
    public void updateIconState(int yz, int vip) {
        if (iconView != null) iconView.updateState(vip, yz, false, true);
    }

    private void onIconClicked(User user) {
        // The read marker is hidden on every click, before the login state is checked.
        iconView.getReadIcon().setVisibility(View.GONE);
        if (SevenPlaySDK.userEvent().isLogOut()) {
            onTopActivityChanged(null);
        } else {
            iconView.updateState(user.getVip(), user.getYz(), false, true);
            // DebouncingUtils rejects repeat clicks on the same view that come too close together,
            // so the gift bag screen opens once per burst.
            if (DebouncingUtils.isValid(iconView)) {
                Activity topActivity = ActivityUtils.getTopActivity();
                GiftBagV2Activity.entry(topActivity);
            }
        }
    }

    public void openUserPage(Activity activity, String pageName) {
        // Starts the login flow when one is needed, otherwise opens the user centre; pageName is
        // not used.
        if (AccountUtils.needLogin()) {
            SevenPlaySDK.userEvent().onLogin(activity, null);
        } else {
            SevenPlaySDK.userEvent().enterUserCenter(activity);
        }
    }


    /**
     * Detaches the overlay and clears its text and reference. It returns Unit.INSTANCE as the
     * value the overlay callback lambda passes back.
     */
    private Unit dismissNotice() {
        FloatViewManager.getInstance().detach(noticeView);
        noticeText = "";
        noticeView = null;
        return Unit.INSTANCE;
    }
}
