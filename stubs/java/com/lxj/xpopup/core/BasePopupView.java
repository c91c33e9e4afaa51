// Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView), which is not served. A popup is a
// full-window view that show() adds to the activity's decor view: a shadow background with the
// popup content (the subclass's impl layout in a container sized by max width/height) on it.
// Back (when allowed) and a tap on the shadow (when allowed) dismiss it; dismiss() removes it and
// calls onDismiss() and then the builder's callback. While shown it follows the soft keyboard:
// onKeyboardHeightChange(height) is called when the keyboard opens (height > 0) or closes (0), and
// with moveUpToKeyboard the content is moved above the keyboard.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;

public abstract class BasePopupView extends FrameLayout {

    /** Options from XPopup.Builder; defaults when the popup is shown without one. */
    public PopupInfo popupInfo;

    private FrameLayout popupContentView;
    private View popupImplView;
    private boolean created;
    private boolean showing;
    private int keyboardHeight;
    private ViewGroup decorView;
    private OnBackPressedCallback backCallback;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!showing || decorView == null) {
                return;
            }
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int rootHeight = decorView.getRootView().getHeight();
            int height = rootHeight - visible.bottom;
            // Anything smaller than a fifth of the window is a system bar, not a keyboard.
            if (height < rootHeight / 5) {
                height = 0;
            }
            if (height != keyboardHeight) {
                keyboardHeight = height;
                if (popupInfo.moveUpToKeyboard) {
                    XPopupUtils.moveUpToKeyboard(height, BasePopupView.this);
                }
                onKeyboardHeightChange(height);
            }
        }
    };

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout of the popup's content. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** The content's largest width in px; 0 means no limit. */
    protected int getMaxWidth() {
        return popupInfo == null ? 0 : popupInfo.maxWidth;
    }

    /** The content's largest height in px; 0 means no limit. */
    protected int getMaxHeight() {
        return popupInfo == null ? 0 : popupInfo.maxHeight;
    }

    /** Where the content sits in the window. */
    int getPopupGravity() {
        return Gravity.CENTER;
    }

    /** The content's layout width before the limits apply. */
    int getPopupWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    /** Builds the content; by default it inflates getImplLayoutId(). */
    protected View onCreateImplView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, false);
    }

    /** Called once, after the content exists and before the popup is first shown. */
    protected void onCreate() {
    }

    /** Called after the popup has been removed, before the builder's callback. */
    protected void onDismiss() {
    }

    /** The soft keyboard's height changed; 0 means it closed. */
    protected void onKeyboardHeightChange(int height) {
    }

    public View getPopupContentView() {
        return popupContentView;
    }

    public View getPopupImplView() {
        return popupImplView;
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        if (!created) {
            createContent();
            created = true;
            onCreate();
        }
        setBackgroundColor(popupInfo.shadowBgColor);
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        keyboardHeight = 0;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo.dismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            // Bound to the activity's lifecycle, like the activity's own callbacks, so it stays
            // ahead of them after the activity restarts.
            ComponentActivity owner = (ComponentActivity) activity;
            owner.getOnBackPressedDispatcher().addCallback(owner, backCallback);
        } else {
            setFocusableInTouchMode(true);
            requestFocus();
        }
        if (popupInfo.autoOpenSoftInput) {
            post(new Runnable() {
                @Override
                public void run() {
                    openSoftInput();
                }
            });
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            decorView.removeView(this);
            decorView = null;
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only reached when the popup itself holds focus (hosts without a back dispatcher).
        if (backCallback == null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && showing) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void createContent() {
        popupContentView = new ContentFrame(getContext());
        // The content takes its own taps so that only taps on the shadow count as outside.
        popupContentView.setClickable(true);
        popupImplView = onCreateImplView(popupContentView);
        if (popupImplView != null) {
            popupContentView.addView(popupImplView);
        }
        addView(popupContentView, new LayoutParams(getPopupWidth(), LayoutParams.WRAP_CONTENT, getPopupGravity()));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo.dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    private void openSoftInput() {
        ArrayList<EditText> editTexts = new ArrayList<>();
        XPopupUtils.findAllEditText(editTexts, this);
        if (editTexts.isEmpty()) {
            return;
        }
        EditText editText = editTexts.get(0);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Holds the content within the popup's max width, max height and fixed height. */
    private final class ContentFrame extends FrameLayout {

        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(limit(widthMeasureSpec, getMaxWidth(), 0), limit(heightMeasureSpec, getMaxHeight(), popupInfo.popupHeight));
        }

        private int limit(int spec, int max, int fixed) {
            int size = MeasureSpec.getSize(spec);
            int mode = MeasureSpec.getMode(spec);
            if (fixed > 0) {
                return MeasureSpec.makeMeasureSpec(mode == MeasureSpec.UNSPECIFIED ? fixed : Math.min(size, fixed), MeasureSpec.EXACTLY);
            }
            if (max > 0) {
                int limited = mode == MeasureSpec.UNSPECIFIED ? max : Math.min(size, max);
                return MeasureSpec.makeMeasureSpec(limited, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            return spec;
        }
    }
}
