// Stand-in for XPopup (com.lxj.xpopup.impl.ConfirmPopupView), which is not served: a centred
// dialog with a title, a message and a cancel and a confirm button, built in code. Cancel
// dismisses; confirm calls the listener and dismisses. isHideCancel hides the cancel button.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    public boolean isHideCancel = false;

    private CharSequence title;
    private CharSequence content;
    private CharSequence cancelText = "Cancel";
    private CharSequence confirmText = "OK";
    private OnConfirmListener confirmListener;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;

    public ConfirmPopupView(Context context) {
        super(context);
    }

    public void setTitleContent(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
    }

    /**
     * Takes only a confirm listener; XPopup's setListener also takes an OnCancelListener for the
     * cancel button, which this stub gives no way to register.
     */
    public void setListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * Builds the dialog in code, whereas XPopup's ConfirmPopupView inflates it from a layout
     * resource, so the library's look and layout do not carry over to this stub.
     */
    @Override
    protected View onCreateImplView(ViewGroup container) {
        Context context = getContext();
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(tvTitle);

        tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setPadding(0, dp(12), 0, dp(12));
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        tvCancel = button(context, Color.GRAY);
        tvConfirm = button(context, Color.rgb(0x1E, 0x88, 0xE5));
        buttons.addView(tvCancel);
        buttons.addView(tvConfirm);
        root.addView(buttons);
        return root;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle.setText(title);
        tvTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        tvContent.setText(content);
        tvCancel.setText(cancelText);
        tvConfirm.setText(confirmText);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public ConfirmPopupView show() {
        super.show();
        if (tvCancel != null) {
            tvCancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == tvConfirm && confirmListener != null) {
            confirmListener.onConfirm();
        }
        dismiss();
    }

    private TextView button(Context context, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(color);
        tv.setPadding(dp(16), dp(10), dp(16), dp(10));
        return tv;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
